/*
 * Reacts to the result of an activity launched for a result, and to dialog and update callbacks,
 * all by acting on the shared MainActivity. When the result is OK and its "result_key" extra is
 * "NewUnit", it reloads the units, rebinds the pager adapter to the activity's list and brings the
 * pager to the current unit. Cancelling the dialog or clicking any of its buttons clears the
 * activity's dialog and exits the app. Update errors show as a toast, and success and progress are
 * ignored.
 */
package app.dictation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.brineria.xxyydctbx.Main.MainActivity;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.utilities.UpdateListener;

import dialogs.DialogCallback;

import app.util.AppUtils;

import java.util.ArrayList;

/**
 * 新建单元结果处理类
 */
public final class NewUnitResultHandler implements UpdateListener,
        ActivityResultCallback,
        DialogCallback {
    public final MainActivity activity;

    public NewUnitResultHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel(Dialog dialog) {
        // The dialog reference is cleared before exiting, the same as in onButtonClick.
        activity.dialog = null;
        MainApp.exitApp();
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onButtonClick(Dialog dialog, int which) {
        activity.dialog = null;
        // The value of which is ignored, so every button exits the app.
        MainApp.exitApp();
    }

    @Override
    public void onActivityResult(Object result) {
        // The cast assumes the launcher delivers an ActivityResult, and any other type throws
        // ClassCastException.
        getmResult((ActivityResult) result);
    }

    @Override
    public void onError(Throwable throwable) {
        // A toast needs a living context, so errors arriving after the activity is finished are
        // dropped.
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }

        Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void getmResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            final Intent intent = result.getData();
            if (intent != null) {
                // Calling equals on the constant means a missing extra (null) fails the test
                // instead of throwing.
                if ("NewUnit".equals(intent.getStringExtra("result_key"))) {
                    if (activity.loadUnits()) {
                        //重新绑定数据
                        VideoPagerAdapter adapter = activity.pagerAdapter;
                        ArrayList units = activity.spells;
                        // A null list is replaced by an empty one, so the adapter's items are
                        // never null after this.
                        if (units != null) {
                            adapter.items = units;
                        } else {
                            adapter.items = new ArrayList<>();
                        }
                        adapter.notifyDataSetChanged();
                        int currentUnit = activity.currentUnit.currentSpell.index;
                        // If the pager is on page 1 and the current unit is 3, it jumps to 3
                        // without animating. If it is already on 3, the page is unchanged, so the
                        // word is shown and the list scrolled here instead.
                        if (activity.viewPager.getCurrentItem() != currentUnit) {
                            activity.viewPager.setCurrentItem(currentUnit, false);
                        } else {
                            activity.showWord(currentUnit);
                            VideoPagerAdapter currentAdapter = activity.pagerAdapter;
                            if (currentAdapter != null) {
                                View view = currentAdapter.recyclerView;
                                if (view != null) {
                                    // Posting defers the scroll until after this callback returns,
                                    // so it runs once the data change above has been dispatched.
                                    view.post(() -> currentAdapter.recyclerView.scrollToPosition(currentUnit));
                                }
                            }
                        }
                    } else {
                        // Loading failed, but the adapter is still rebound so stale pages
                        // disappear before the word views are blanked.
                        VideoPagerAdapter adapter = activity.pagerAdapter;
                        ArrayList units = activity.spells;
                        if (units != null) {
                            adapter.items = units;
                        } else {
                            adapter.items = new ArrayList<>();
                        }
                        adapter.notifyDataSetChanged();
                        Toast.makeText(activity, "单元没有单词数据。", Toast.LENGTH_LONG).show();
                        activity.unitTitleView.setText("单元没有单词数据");
                        activity.wordEnView.setText("");
                        activity.wordZhView.setText("");
                    }
                }
            }
        }
    }
}
