/*
 * Receives callbacks from a WeChat QR-code OAuth session for an AgreementDialog. When the QR image
 * arrives, it stamps the logo in the middle and shows it in place of the loading view. A scan only
 * prompts the user to approve. When auth ends, it stores the error code and auth code on the
 * dialog before dismissing it, so the dismiss handling can read them.
 */
package app.auth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.brineria.xxyydctbx.R;

import app.util.AppUtils;

public final class QrAuthListener implements OAuthListener {
    public final AgreementDialog agreementDialog;

    public QrAuthListener(AgreementDialog agreementDialog) {
        this.agreementDialog = agreementDialog;
    }

    @Override
    public final void onAuthFinish(OAuthErrCode oAuthErrCode, String authCode) {
        AgreementDialog agreementDialog = this.agreementDialog;
        agreementDialog.errCode = oAuthErrCode;
        agreementDialog.wxCode = authCode;
        agreementDialog.dialog.dismiss();
    }

    @Override
    public final void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf) {
        // A null buffer leaves the dialog in its loading state.
        if (imgBuf != null) {
            Bitmap qrBitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
            AgreementDialog agreementDialog = this.agreementDialog;
            Bitmap logo = AppUtils.loadScaledBitmap(agreementDialog.context, R.drawable.ic_wechatg, 400, 400);
            Bitmap result = qrBitmap;
            if (qrBitmap != null) {
                if (logo != null) {
                    // Draw the WeChat logo at 20% size in the centre of the QR code
                    int width = qrBitmap.getWidth();
                    int height = qrBitmap.getHeight();
                    int logoWidth = logo.getWidth();
                    int logoHeight = logo.getHeight();
                    float f = width;
                    float f2 = height;
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.drawBitmap(qrBitmap, 0.0f, 0.0f, null);
                    // Scales around the centre so the logo spans 20% of each side. Example: a
                    // 400-pixel QR code and a 400-pixel logo give a factor of 0.2 and an 80-pixel
                    // logo.
                    canvas.scale((f * 0.2f) / logoWidth, (0.2f * f2) / logoHeight, f / 2.0f, f2 / 2.0f);
                    canvas.drawBitmap(logo, (width / 2) - (logoWidth / 2), (height / 2) - (logoHeight / 2), null);
                }
            }
            // The original is recycled only once a composite has replaced it. If decoding fails,
            // result is null and the image view is cleared.
            if (result != qrBitmap) qrBitmap.recycle();
            if (logo != null) logo.recycle();
            agreementDialog.qrImage.setImageBitmap(result);
            agreementDialog.loadingView.setVisibility(View.GONE);
            agreementDialog.tipView.setText("扫码完成前请勿退出此页面");
        }
    }

    @Override
    public final void onQrcodeScanned() {
        Toast.makeText(this.agreementDialog.context, "请同意微信授权。", Toast.LENGTH_SHORT).show();
    }
}
