package api;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.brineria.xxyydctbx.WelcomeActivity;
import com.brineria.xxyydctbx.utilities.FileCallback;

import java.io.File;

import welcome.PaymentCountdownTimer;

/**
 * The start ad's image is in files/adv/: WelcomeActivity shows it, a tap on it opens the ad's
 * address, and the 8-second timer with its skip button (PaymentCountdownTimer mode 1) starts.
 */
public final class AdCallback implements FileCallback {
    public final WelcomeActivity activity;
    public final int adOption;
    public final String adUrl;

    public AdCallback(WelcomeActivity activity, int adOption, String adUrl) {
        this.activity = activity;
        this.adOption = adOption;
        this.adUrl = adUrl;
    }

    @Override
    public void onFileReady(File file) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
        activity.mainImage.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        if (!TextUtils.isEmpty(adUrl)) {
            activity.mainImage.setOnClickListener(
                    v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl))));
        }
        activity.adCountdown = new PaymentCountdownTimer(activity, 1);
        activity.adCountdown.start();
    }
}
