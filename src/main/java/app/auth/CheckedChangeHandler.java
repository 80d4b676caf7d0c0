package app.auth;

import android.view.View;
import android.widget.RadioGroup;

import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.login.LoginActivity;

/** The login-way radio group: QR-code login (another device scans) exists only for WeChat. */
public final class CheckedChangeHandler implements RadioGroup.OnCheckedChangeListener {
    public final LoginActivity activity;

    public CheckedChangeHandler(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.rbWX) {
            activity.codeLoginView.setVisibility(View.VISIBLE);
        } else {
            activity.codeLoginView.setVisibility(View.INVISIBLE);
        }
    }
}
