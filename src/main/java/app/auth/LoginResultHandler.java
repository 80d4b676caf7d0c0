/*
 * Receives the result of an activity launched from LoginActivity and accepts it only when the code
 * is RESULT_OK, data is present and result_key is -1. Anything else is ignored and the login
 * screen stays open. On success in find-user mode it forwards the credentials to
 * SelectUserActivity and closes; otherwise it returns a successful login result to its own caller.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.brineria.xxyydctbx.login.LoginActivity;
import com.brineria.xxyydctbx.login.SelectUserActivity;

public final class LoginResultHandler implements ActivityResultCallback {
    public final LoginActivity activity;

    public LoginResultHandler(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null && activityResult.getData().getIntExtra("result_key", 0) == -1) {
            LoginActivity loginActivity = this.activity;
            if (loginActivity.isFindUser) {
                String stringExtra = activityResult.getData().getStringExtra("wxcode");
                String stringExtra2 = activityResult.getData().getStringExtra("aliuserid");
                String stringExtra3 = activityResult.getData().getStringExtra("alicode");
                Intent intent = new Intent(loginActivity, SelectUserActivity.class);
                // A wxcode takes priority. The two ali extras are passed only when both are
                // non-empty; if neither set is present, SelectUserActivity still starts, with no
                // credentials.
                if (!TextUtils.isEmpty(stringExtra)) {
                    intent.putExtra("wxcode", stringExtra);
                } else if (!TextUtils.isEmpty(stringExtra2) && !TextUtils.isEmpty(stringExtra3)) {
                    intent.putExtra("aliuserid", stringExtra2);
                    intent.putExtra("alicode", stringExtra3);
                }
                loginActivity.startActivity(intent);
                loginActivity.finish();
                return;
            }
            Intent intent2 = new Intent();
            intent2.putExtra("result_key", -1);
            loginActivity.setResult(Activity.RESULT_OK, intent2);
            loginActivity.finish();
        }
    }
}
