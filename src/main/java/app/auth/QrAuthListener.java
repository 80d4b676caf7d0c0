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
    public final void onAuthFinish(OAuthErrCode oAuthErrCode, String str) {
        AgreementDialog agreementDialog = this.agreementDialog;
        agreementDialog.errCode = oAuthErrCode;
        agreementDialog.wxCode = str;
        agreementDialog.dialog.dismiss();
    }

    @Override
    public final void onAuthGotQrcode(String str, byte[] bArr) {
        if (bArr != null) {
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bArr, 0, bArr.length);
            AgreementDialog agreementDialog = this.agreementDialog;
            Bitmap loadScaledBitmap = AppUtils.loadScaledBitmap(agreementDialog.context, R.drawable.ic_wechatg, 400, 400);
            Bitmap createBitmap = decodeByteArray;
            if (decodeByteArray != null) {
                if (loadScaledBitmap != null) {
                    // Draw the WeChat logo at 20% size in the centre of the QR code
                    int width = decodeByteArray.getWidth();
                    int height = decodeByteArray.getHeight();
                    int width2 = loadScaledBitmap.getWidth();
                    int height2 = loadScaledBitmap.getHeight();
                    float f = width;
                    float f2 = height;
                    createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(createBitmap);
                    canvas.drawBitmap(decodeByteArray, 0.0f, 0.0f, null);
                    canvas.scale((f * 0.2f) / width2, (0.2f * f2) / height2, f / 2.0f, f2 / 2.0f);
                    canvas.drawBitmap(loadScaledBitmap, (width / 2) - (width2 / 2), (height / 2) - (height2 / 2), null);
                }
            }
            if (createBitmap != decodeByteArray) decodeByteArray.recycle();
            if (loadScaledBitmap != null) loadScaledBitmap.recycle();
            AgreementDialog agreementDialog2 = this.agreementDialog;
            agreementDialog2.qrImage.setImageBitmap(createBitmap);
            agreementDialog2.loadingView.setVisibility(View.GONE);
            agreementDialog2.tipView.setText("扫码完成前请勿退出此页面");
        }
    }

    @Override
    public final void onQrcodeScanned() {
        Toast.makeText(this.agreementDialog.context, "请同意微信授权。", Toast.LENGTH_SHORT).show();
    }
}
