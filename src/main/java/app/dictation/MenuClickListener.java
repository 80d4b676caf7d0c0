/*
 * Turns a tap on one of the main screen's menu entries into a screen launch. Each listener is
 * bound to a fixed tab index at construction, and onClick maps that index to a target activity and
 * starts it through the MainActivity's activityLauncher rather than a plain startActivity call.
 */
package app.dictation;

import android.content.Intent;
import android.view.View;

import com.brineria.xxyydctbx.Main.MainActivity;
import com.brineria.xxyydctbx.Main.WordDictationActivity;
import com.brineria.xxyydctbx.Main.WordUnitActivity;
import com.brineria.xxyydctbx.mine.SelectBookActivity;
import com.brineria.xxyydctbx.mine.UserCenterActivity;

public final class MenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int tabIndex;

    public MenuClickListener(final MainActivity mainActivity, final int position) {
        tabIndex = position;
        activity = mainActivity;
    }

    @Override
    public final void onClick(final View view) {
        // Indices 0, 1 and 2 open the book selection, user center and word unit screens; any other
        // value, negatives included, falls to the default and opens the dictation screen.
        switch (tabIndex) {
            case 0: {
                final Intent intent = new Intent(activity, SelectBookActivity.class);
                activity.activityLauncher.launch(intent);
                break;
            }
            case 1: {
                final Intent intent = new Intent(activity, UserCenterActivity.class);
                activity.activityLauncher.launch(intent);
                break;
            }
            case 2: {
                final Intent intent = new Intent(activity, WordUnitActivity.class);
                activity.activityLauncher.launch(intent);
                break;
            }
            default: {
                final Intent intent = new Intent(activity, WordDictationActivity.class);
                activity.activityLauncher.launch(intent);
            }
        }
    }
}
