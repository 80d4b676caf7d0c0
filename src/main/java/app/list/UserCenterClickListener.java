/*
 * Handles taps on the user center screen according to the action set at construction. Action 0
 * closes the screen, 1 counts taps toward opening the app market screen, 2 asks for confirmation
 * to quit the app, and any other value asks for confirmation to delete the account.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import dialogs.ConfirmDialog;
import callback.TaskCallback;

import com.brineria.xxyydctbx.mine.AppMarketActivity;
import com.brineria.xxyydctbx.mine.UserCenterActivity;

public final class UserCenterClickListener implements View.OnClickListener {
    public final int action;
    public final UserCenterActivity activity;

    public UserCenterClickListener(UserCenterActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (action) {
			case 0 :
                activity.finish();
				break;
            case 1 :
                // Seven taps open the app market screen.
                UserCenterActivity activity = this.activity;
                activity.versionTapCount++;
                if (activity.versionTapCount >= 7) {
                	activity.startActivity(new Intent(activity, AppMarketActivity.class));
                	// The count is kept on the activity and reset after the launch, so the tap
                	// that takes it from 6 to 7 opens the screen and the next launch needs seven
                	// more taps.
                	activity.versionTapCount = 0;
				}
				break;
			case 2 :
				TaskCallback callback = new TaskCallback(13);
				UserCenterActivity activity1 = this.activity;
				new ConfirmDialog(activity1, "退出App", "确定要退出吗", 4, callback, true, true).show();
				break;
			default :
				callback = new TaskCallback(14);
				activity1 = this.activity;
				new ConfirmDialog(activity1, "注销账号", "将删除用户所有信息及学习激活记录等，并退出应用，确定要注销账号吗", 4, callback, true, true).show();
				break;
		}
	}
}
