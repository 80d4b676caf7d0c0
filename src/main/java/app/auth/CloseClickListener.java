/*
 * Closes the login screen when its close control is clicked. In find-user mode it just finishes;
 * otherwise it first reports a cancelled result with result_key 0 to the caller.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brineria.xxyydctbx.login.LoginActivity;

public final class CloseClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final int type;

    public CloseClickListener(LoginActivity loginActivity, int i) {
        this.type = i;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        // Every type value takes the same path, so the type passed to the constructor does not
        // change the outcome.
        switch (this.type) {
            case 0:
                LoginActivity loginActivity = this.activity;
                if (loginActivity.isFindUser) {
                    loginActivity.finish();
                    return;
                }
                // result_key 0 is not the success value; LoginResultHandler accepts only -1 as a
                // completed login.
                Intent intent = new Intent();
                intent.putExtra("result_key", 0);
                loginActivity.setResult(Activity.RESULT_CANCELED, intent);
                loginActivity.finish();
                return;
            default:
                LoginActivity loginActivity2 = this.activity;
                if (loginActivity2.isFindUser) {
                    loginActivity2.finish();
                    return;
                }
                Intent intent2 = new Intent();
                intent2.putExtra("result_key", 0);
                loginActivity2.setResult(Activity.RESULT_CANCELED, intent2);
                loginActivity2.finish();
                return;
        }
    }
}
