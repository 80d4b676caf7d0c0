package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.login.LoginActivity;

import state.AppState;

/**
 * The WeChat QR-code login dialog: WeChat on another device scans the code. The server's 115
 * answer gives the nonce, timestamp and signature for the SDK's diff-device authorisation;
 * QrAuthListener shows the code and takes WeChat's answer (granted, refused or the code
 * expired), which closes the dialog; DialogDismissListener kind 0 then acts on it.
 * LoginActivity sets the window up and shows it.
 */
public final class AgreementDialog {
    public final Context context;
    public final LoginResultHandler resultHandler;
    public final Dialog dialog;
    public final View contentView;
    public final ImageView qrImage;
    public final View loadingView;
    public final TextView tipView;
    public final IDiffDevOAuth diffDevOAuth;
    public OAuthErrCode errCode;
    public String wxCode;

    public AgreementDialog(LoginActivity activity, String nonceStr, String timeStamp, String signature, LoginResultHandler handler) {
        context = activity;
        resultHandler = handler;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_wxqrcode, null);
        qrImage = contentView.findViewById(R.id.ivQrcode);
        loadingView = contentView.findViewById(R.id.pbLoading);
        tipView = contentView.findViewById(R.id.tvTip);
        tipView.setText("正在获取二维码......");
        dialog.setOnDismissListener(new DialogDismissListener(this, 0));
        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        diffDevOAuth.auth(AppState.App_ID, "snsapi_userinfo", nonceStr, timeStamp, signature, new QrAuthListener(this));
    }
}
