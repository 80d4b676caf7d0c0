/*
 * Routes clicks for three screens, chosen by type. Types 0 and 1 belong to the login screen: both
 * require the agreement box to be ticked when it is shown. Both then set AppState.wxState to a
 * mode prefix plus eight random characters. Type 0 opens the chosen login activity through the
 * screen's result launcher, and type 1 requests a QR code over the network. Other types show a
 * tapped image enlarged in a popup on the app market screen.
 */
package app.auth;

import app.fetchtask.FetchTask;

import viewtasks.PayStatusTask;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.aliapi.AlifindActivity;
import com.brineria.xxyydctbx.login.LoginActivity;
import com.brineria.xxyydctbx.mine.AppMarketActivity;
import com.brineria.xxyydctbx.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import app.api.ApiClient;
import state.AppState;
import request.ApiRequest;
import app.list.ListAdapter;
import app.util.AppUtils;

public final class LoginClickHandler implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object data;

    public LoginClickHandler(Object target, int type, Object data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                CheckBox checkBox = (CheckBox) this.data;
                LoginActivity loginActivity = (LoginActivity) this.target;
                // A hidden checkbox does not block login; only a visible, unticked one does.
                if (checkBox.getVisibility() == View.VISIBLE && !checkBox.isChecked()) {
                    Toast.makeText(loginActivity, "请先阅读《隐私政策》和《许可协议》，并勾选“同意”。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (loginActivity.isFindUser) {
                    // The prefix records whether the flow is finding a user or logging in; eight
                    // random characters are appended on each attempt.
                    AppState.wxState = "Login_Finduser" + AppUtils.randomString(8);
                } else {
                    AppState.wxState = "Login_Login" + AppUtils.randomString(8);
                }
                if (loginActivity.loginTypeGroup.getCheckedRadioButtonId() == R.id.rbWX) {
                    // The launched activity's result comes back through resultLauncher's callback,
                    // not through this listener.
                    ActivityResultLauncher<Intent> activityResultLauncher = loginActivity.resultLauncher;
                    Intent intent = new Intent(loginActivity, WXEntryActivity.class);
                    activityResultLauncher.launch(intent);
                    return;
                }
                if (loginActivity.loginTypeGroup.getCheckedRadioButtonId() == R.id.rbALI) {
                    ActivityResultLauncher<Intent> activityResultLauncher2 = loginActivity.resultLauncher;
                    Intent intent2 = new Intent(loginActivity, AlifindActivity.class);
                    activityResultLauncher2.launch(intent2);
                    return;
                }
                // Reached when neither rbWX nor rbALI is checked.
                Toast.makeText(loginActivity, "请选择登录方式。", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                CheckBox checkBox2 = (CheckBox) this.data;
                LoginActivity loginActivity2 = (LoginActivity) this.target;
                if (checkBox2.getVisibility() == View.VISIBLE && !checkBox2.isChecked()) {
                    Toast.makeText(loginActivity2, "请先阅读《隐私政策》和《许可协议》，并勾选“同意”。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (loginActivity2.isFindUser) {
                    AppState.wxState = "Login_Finduser" + AppUtils.randomString(8);
                } else {
                    AppState.wxState = "Login_Login" + AppUtils.randomString(8);
                }
                // Only rbWX is accepted for the QR flow; any other choice, including rbALI, shows
                // an error toast.
                if (loginActivity2.loginTypeGroup.getCheckedRadioButtonId() == R.id.rbWX) {
                    ApiClient apiClient = new ApiClient();
                    String str = String.valueOf(115);
                    HashMap hashMap = new HashMap<>();
                    hashMap.put("funcid", str);
                    // The signed parameters carry only funcid 115. FetchTask is given the login
                    // screen and code 4 and runs on the client's secondary executor, so the
                    // request does not block this click.
                    String params = apiClient.encodeSignedParams(hashMap, loginActivity2);
                    ApiRequest apiRequest = new ApiRequest(params, 3, false);
                    FetchTask fetchTask = new FetchTask("https://api.example/v3/WXpay/qrcode", apiRequest, loginActivity2, 4);
                    ((ExecutorService) apiClient.secondary).submit(fetchTask);
                    return;
                }
                Toast.makeText(loginActivity2, "请选择正确的登录方式。", Toast.LENGTH_SHORT).show();
                return;
            default:
                // Here target is a PayStatusTask whose own target is the market list adapter, and
                // data is the image to show.
                PayStatusTask payStatusTask = (PayStatusTask) this.target;
                ListAdapter listAdapter = (ListAdapter) payStatusTask.target;
                ((AppMarketActivity) listAdapter.activity).playClickSound();
                // The layout must contain ivBigimg; otherwise findViewById returns null and
                // setting the drawable fails.
                Dialog dialog = new Dialog((AppMarketActivity) listAdapter.activity, R.style.DialogTools);
                dialog.setContentView(R.layout.popwindow_bigimg);
                Window window = dialog.getWindow();
                if (window != null) {
                    // Square popup at 90% of the screen width
                    int i = (int) (AppState.screenWidth * 0.9);
                    window.setLayout(i, i);
                    window.setGravity(Gravity.CENTER);
                    window.setDimAmount(0.7f);
                }
                // Touching outside or pressing back closes the popup.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                ((ImageView) dialog.findViewById(R.id.ivBigimg)).setImageDrawable((BitmapDrawable) this.data);
                dialog.show();
                return;
        }
    }
}
