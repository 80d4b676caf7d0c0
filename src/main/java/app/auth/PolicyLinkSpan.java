package app.auth;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brineria.xxyydctbx.login.LoginActivity;
import com.brineria.xxyydctbx.popview.PolicyDetailActivity;

/** The "用户协议" (1) / "隐私政策" (2) links of the login screen: open the text in PolicyDetailActivity. */
public final class PolicyLinkSpan extends ClickableSpan {
    public final int which;
    public final int mode;
    public final LoginActivity activity;

    public PolicyLinkSpan(int which, int showMode, LoginActivity act) {
        this.which = which;
        this.mode = showMode;
        this.activity = act;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, PolicyDetailActivity.class);
        if (which == 1) {
            intent.putExtra("type", "agreement");
        } else {
            intent.putExtra("type", "privacy");
        }
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.BLUE);
        ds.setUnderlineText(true);
    }
}
