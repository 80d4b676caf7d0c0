/*
 * Reacts to a dialog closing in one of two ways, chosen by type. Type 0 treats the target as an
 * AgreementDialog whose QR login has just ended. It tears down the OAuth session, then reads the
 * error code and auth code that QrAuthListener stored before dismissing. It then opens user
 * selection, returns an OK result, or shows a retry toast. Any other type forwards the dismissal
 * to the DialogFragment's own onDismiss.
 */
package app.auth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.brineria.xxyydctbx.login.LoginActivity;
import com.brineria.xxyydctbx.login.SelectUserActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final int type;

    public DialogDismissListener(Object target, int i) {
        this.type = i;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.type) {
            case 0:
                AgreementDialog agreementDialog = (AgreementDialog) this.target;
                // Release the QR login session before handling the result
                agreementDialog.diffDevOAuth.removeAllListeners();
                IDiffDevOAuth diffDevOAuth = agreementDialog.diffDevOAuth;
                diffDevOAuth.stopAuth();
                diffDevOAuth.detach();
                LoginResultHandler resultHandler = agreementDialog.resultHandler;
                OAuthErrCode oAuthErrCode = agreementDialog.errCode;
                String str = agreementDialog.wxCode;
                LoginActivity loginActivity = resultHandler.activity;
                // Only a success code continues. In find-user mode the auth code goes to
                // SelectUserActivity and the login screen is not finished; otherwise result_key -1
                // with RESULT_OK signals a completed login.
                if (oAuthErrCode == OAuthErrCode.WechatAuth_Err_OK) {
                    if (loginActivity.isFindUser) {
                        Intent intent = new Intent(loginActivity, SelectUserActivity.class);
                        intent.putExtra("wxcode", str);
                        loginActivity.startActivity(intent);
                        return;
                    }
                    Intent intent2 = new Intent();
                    intent2.putExtra("result_key", -1);
                    loginActivity.setResult(Activity.RESULT_OK, intent2);
                    loginActivity.finish();
                    return;
                }
                Toast.makeText(loginActivity, "未正常扫码授权，请重试。", Toast.LENGTH_SHORT).show();
                return;
            default:
                DialogFragment dialogFragment = (DialogFragment) this.target;
                Dialog dialog = dialogFragment.getDialog();
                // getDialog may return null, and the forward is skipped in that case.
                if (dialog != null) {
                    dialogFragment.onDismiss(dialog);
                    return;
                }
                return;
        }
    }
}
