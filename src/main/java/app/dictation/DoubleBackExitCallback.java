package app.dictation;

import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.brineria.xxyydctbx.Main.MainActivity;
import com.brineria.xxyydctbx.application.MainApp;

/**
 * Back on the main screen: the first press only tells how to leave (its time is kept in
 * MainActivity.lastClickTime); a second press within 2 seconds leaves the app.
 */
public final class DoubleBackExitCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public DoubleBackExitCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        long now = System.currentTimeMillis();
        if (now - activity.lastClickTime > 2000) {
            activity.lastClickTime = now;
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            return;
        }
        MainApp.exitApp();
    }
}
