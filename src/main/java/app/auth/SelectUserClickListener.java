package app.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.brineria.xxyydctbx.WelcomeActivity;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.login.SelectUserActivity;

import state.AppState;

/** SelectUserActivity's buttons: back (0) and cancel (2) close it; "登录" (1) logs in as the chosen record's user. */
public final class SelectUserClickListener implements View.OnClickListener {
    public final SelectUserActivity activity;
    public final int type;

    public SelectUserClickListener(SelectUserActivity selectUserActivity, int i) {
        this.activity = selectUserActivity;
        this.type = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 1:
                PayBookItem item = activity.selectedItem;
                if (item == null) {
                    Toast.makeText(activity, "请先选择您要登录的用户。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // the chosen user becomes this device's user, counted from its first index, on the
                // user's own book (the start takes it from 97 when BookID is 0)
                AppState.setUserId(item.userId);
                AppState.userIndex = 0;
                AppState.setBookId(0);
                SharedPreferences.Editor editor = MainApp.getInstance().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                editor.putInt("UserIndex", 0);
                editor.commit();
                // start again from the welcome screen, which logs the user in
                Intent intent = new Intent(activity.getApplicationContext(), WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("Restart", 1);
                activity.startActivity(intent);
                activity.finish();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
