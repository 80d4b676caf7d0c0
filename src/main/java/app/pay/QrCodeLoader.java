/*
 * Renders a payment URL as a QR code on the QR payment screen, with payType picking the target: 0
 * fills the wx image and label, any other value fills the ali ones. Being a Runnable that sets
 * views directly, it must run on the main thread, and only after layout gives the images a size.
 */
package app.pay;

import android.graphics.Bitmap;
import android.view.View;

import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.pay.QcodepayActivity;

import app.util.AppUtils;

import qrcode.QrEncoder;

public final class QrCodeLoader implements Runnable {
    public final int payType;
    public final QcodepayActivity activity;
    public final String url;

    public QrCodeLoader(final QcodepayActivity activity, final String url, final int payType) {
        this.payType = payType;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (this.payType) {
            case 0:
                final QcodepayActivity wechatAliActivity = this.activity;
                final int size;
                // The code is square and sized to the shorter side so it fits: a 600x480 image
                // view gives 480, while an unlaid view gives 0.
                size = Math.min(wechatAliActivity.wxCodeImage.getWidth(), wechatAliActivity.wxCodeImage.getHeight());
                // The logo is scaled to the same square size before going to QrEncoder together
                // with the URL.
                final Bitmap wechatQr = AppUtils.loadScaledBitmap(wechatAliActivity, R.drawable.ic_wechatg, size, size);
                final Bitmap wechatCode = QrEncoder.encode(url, size, wechatQr);
                wechatAliActivity.wxCodeImage.setImageBitmap(wechatCode);
                wechatAliActivity.wxCodeImage.setVisibility(View.VISIBLE);
                wechatAliActivity.wxCodeText.setText("微信扫码付款");
                break;
            default:
                final QcodepayActivity wechatAliActivity2 = this.activity;
                final int aliSize = Math.min(wechatAliActivity2.aliCodeImage.getWidth(), wechatAliActivity2.aliCodeImage.getHeight());
                final Bitmap aliLogo = AppUtils.loadScaledBitmap(wechatAliActivity2, R.drawable.ic_alig, aliSize, aliSize);
                final Bitmap aliCode = QrEncoder.encode(url, aliSize, aliLogo);
                wechatAliActivity2.aliCodeImage.setImageBitmap(aliCode);
                wechatAliActivity2.aliCodeImage.setVisibility(View.VISIBLE);
                wechatAliActivity2.aliCodeText.setText("支付宝扫码付款");
                break;
        }
    }
}
