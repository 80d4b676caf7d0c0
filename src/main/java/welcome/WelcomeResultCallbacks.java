/*
 * Handles welcome-screen outcomes from three sources: a dialog's click and cancel events, the
 * result of a launched activity, and updates to a list of WorkManager WorkInfo objects. Dialog
 * result 1 resets the login state and the stored user index to 0, then requests a login, while
 * result 0 or a cancel exits the app. Every activity result ends in a login request after a toast,
 * and only result code -1 with extra result_key equal to -1 marks authorization. The work observer
 * sets adReady once the first work item succeeds or fails and then calls goToMainIfReady.
 */
package welcome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import app.api.ApiClient;
import dialogs.DialogCallback;
import state.AppState;
import androidx.work.WorkInfo;

import com.brineria.xxyydctbx.WelcomeActivity;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.bases.BaseActivity;

import java.util.List;

public final class WelcomeResultCallbacks implements ActivityResultCallback, DialogCallback, Observer {
    public final WelcomeActivity activity;

    public WelcomeResultCallbacks(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(Dialog dialog, int result) {
        // Any result other than 1 or 0 does nothing.
        if (result == 1) {
            AppState.setLoginState(0);
            AppState.userIndex = 0;

            // 保存用户序号
            SharedPreferences prefs = MainApp.getInstance().getSharedPreferences("", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("UserIndex", 0);
            // commit writes synchronously, so the index is saved before the login request starts.
            editor.commit();

            // 启动登录接口
            if (activity.loadingDialog == null || !activity.loadingDialog.isShowing()) {
                activity.loadingDialog = BaseActivity.showWaitingDialog(activity, "");
            }
            new ApiClient().queryUserLogin(String.valueOf(97), activity);
        } else if (result == 0) {
            MainApp.exitApp();
        }
    }

    @Override
    public void onActivityResult(Object value) {
        ActivityResult result = (ActivityResult) value;
        // -1 is Activity.RESULT_OK.
        if (result.getResultCode() == -1) {
            Intent intent = result.getData();
            if (intent != null) {
                // A missing extra defaults to 0, which falls to the guest branch.
                if (intent.getIntExtra("result_key", 0) == -1) {
                    AppState.onAuthorized();
                    Toast.makeText(activity.getApplicationContext(), "授权登录成功。", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "未能正常登录，您将以访客（Guest）身份使用App。", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, "未能正常登录，您将以访客（Guest）身份使用App。", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, "未能正常登录，您将以访客（Guest）身份使用App。", Toast.LENGTH_LONG).show();
        }

        // 启动登录接口
        if (activity.loadingDialog == null || !activity.loadingDialog.isShowing()) {
            activity.loadingDialog = BaseActivity.showWaitingDialog(activity, "");
        }
        new ApiClient().queryUserLogin(String.valueOf(97), activity);
    }

    @Override
    public void onCancel(Dialog dialog) {
        MainApp.exitApp();
    }

    @Override
    public void onChanged(Object value) {
        List<WorkInfo> infos = (List<WorkInfo>) value;
        // A null or empty list is ignored, which can occur before any work is enqueued.
        if(infos == null || infos.isEmpty()) {
            return;
        }
        // Only the first WorkInfo is inspected, and any others in the list are ignored.
        WorkInfo info = infos.get(0);
        // Other states such as ENQUEUED or RUNNING leave adReady unchanged, so the welcome flow
        // keeps waiting.
        if(info.getState() == WorkInfo.State.SUCCEEDED) {
            Log.i("WelcomeActivity", "Download completed: " + info.getOutputData().getString("output_path"));
            activity.adReady = true;
            WelcomeActivity.goToMainIfReady(activity);
        } else if(info.getState() == WorkInfo.State.FAILED) {
            Log.i("WelcomeActivity", "Download failed: ");
            activity.adReady = true;
            WelcomeActivity.goToMainIfReady(activity);
        }
    }
}
