/*
 * Base for the app's activities: each one registers itself in MainApp.activityStack and loads five
 * feedback sounds on create, then unregisters itself and releases them on destroy. Static helpers
 * show a blocking waiting popup or dialog that the caller must dismiss. Permission results are
 * split into granted and denied lists. A denial that can no longer be requested opens the app
 * settings dialog, and a result where every permission was granted runs, by reflection, the
 * methods annotated with AfterPermissionGranted for that request code.
 */
package com.brineria.xxyydctbx.bases;

import state.AppState;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.application.MainApp;

import media.PlayerErrorListener;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Stack;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import androidx.core.os.BuildCompat;

import androidx.core.app.ActivityCompat;

import androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;

public class BaseActivity extends AppCompatActivity implements OnRequestPermissionsResultCallback {

    public MediaPlayer clickSound;
    public MediaPlayer wrongSound;
    public MediaPlayer rightSound;
    public MediaPlayer successSound;
    public MediaPlayer failSound;
    public InputMethodManager inputMethodManager;

    /**
     * ctx must be an Activity, since it is cast to get the decor view used as the anchor. The
     * popup is neither focusable nor closed by outside touches, so it stays until the returned
     * PopupWindow is dismissed.
     */
    public static PopupWindow showWaitingPopup(Context ctx, String msg) {
        PopupWindow popup = new PopupWindow();
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(false);
        popup.setOutsideTouchable(false);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        View content = View.inflate(ctx, R.layout.popwindow_waiting, null);
        content.setBackgroundResource(R.drawable.shape_button_halfblack);
        TextView textView = content.findViewById(R.id.tvProgress);
        textView.setText(msg);
        popup.setContentView(content);
        View anchor = ((Activity) ctx).getWindow().getDecorView();
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        return popup;
    }

    /**
     * ctx must be an Activity. Neither back nor an outside touch can cancel the dialog, so the
     * caller has to dismiss the returned Dialog.
     */
    public static Dialog showWaitingDialog(Context ctx, String msg) {
        Dialog dialog = new Dialog(ctx, R.style.DialogWaiting);
        dialog.setOwnerActivity((Activity) ctx);
        View content = View.inflate(ctx, R.layout.popwindow_waiting, null);
        TextView textView = content.findViewById(R.id.tvProgress);
        textView.setText(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(content);
        dialog.show();
        return dialog;
    }

    public final void playClickSound() {
        if (clickSound != null) {
            if (AppState.soundEffects) {
                // Rewinding first makes each tap replay the sound from its start, whether the
                // previous play is still running or has ended.
                clickSound.seekTo(0);
                clickSound.start();
            }
        }
    }

    @Override
    public final void finish() {
        super.finish();
        View focusView = this.getCurrentFocus();
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        if (focusView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ensures MainApp.instance is set before the shared activity stack is used.
        MainApp.getInstance();
        // The first activity created in the process creates the stack.
        if (MainApp.activityStack == null) {
            MainApp.activityStack = new Stack();
        }
        MainApp.activityStack.add(this);
        clickSound = new MediaPlayer();
        // Each player gets its own error listener, with a distinct index from 0 to 4 in the order
        // click, wrong, right, success, fail.
        clickSound.setOnErrorListener(new PlayerErrorListener(this, 0));
        wrongSound = new MediaPlayer();
        wrongSound.setOnErrorListener(new PlayerErrorListener(this, 1));
        rightSound = new MediaPlayer();
        rightSound.setOnErrorListener(new PlayerErrorListener(this, 2));
        successSound = new MediaPlayer();
        successSound.setOnErrorListener(new PlayerErrorListener(this, 3));
        failSound = new MediaPlayer();
        failSound.setOnErrorListener(new PlayerErrorListener(this, 4));
        // All five sounds load in one try block: an IOException at any step skips the sounds after
        // it and is only logged, which leaves those players unprepared.
        try {
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.click);
            if (afd != null) {
                clickSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor is closed once the player has been given its data source.
                afd.close();
            }
            clickSound.prepare();
            clickSound.setVolume(0.3f, 0.3f);
            AssetFileDescriptor afd2 = getResources().openRawResourceFd(R.raw.wrong);
            if (afd2 != null) {
                wrongSound.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
                afd2.close();
            }
            wrongSound.prepare();
            // wrongSound plays at 0.1 volume, the other four at 0.3.
            wrongSound.setVolume(0.1f, 0.1f);
            AssetFileDescriptor afd3 = getResources().openRawResourceFd(R.raw.right);
            if (afd3 != null) {
                rightSound.setDataSource(afd3.getFileDescriptor(), afd3.getStartOffset(), afd3.getLength());
                afd3.close();
            }
            rightSound.prepare();
            rightSound.setVolume(0.3f, 0.3f);
            AssetFileDescriptor afd4 = getResources().openRawResourceFd(R.raw.sucess);
            if (afd4 != null) {
                successSound.setDataSource(afd4.getFileDescriptor(), afd4.getStartOffset(), afd4.getLength());
                afd4.close();
            }
            successSound.prepare();
            successSound.setVolume(0.3f, 0.3f);
            AssetFileDescriptor afd5 = getResources().openRawResourceFd(R.raw.fail);
            if (afd5 != null) {
                failSound.setDataSource(afd5.getFileDescriptor(), afd5.getStartOffset(), afd5.getLength());
                afd5.close();
            }
            failSound.prepare();
            failSound.setVolume(0.3f, 0.3f);
        } catch (IOException e) {
            Log.e("BaseActivity", "Audio setDataSource Error", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        inputMethodManager = null;
        // Removing this activity keeps exitApp from finishing it again.
        MainApp.activityStack.remove(this);
        for (MediaPlayer player : new MediaPlayer[]{clickSound, wrongSound, rightSound, successSound, failSound}) {
            if (player != null) {
                player.release();
            }
        }
        // Nulling the players makes playClickSound skip playback after destroy instead of touching
        // a released player.
        clickSound = wrongSound = rightSound = successSound = failSound = null;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Object object = this;
        ArrayList allowed = new ArrayList();
        ArrayList denied = new ArrayList();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                allowed.add(perm);
            } else {
                denied.add(perm);
            }
        }
        Object host = object;
        if (!allowed.isEmpty() && (host instanceof OnRequestPermissionsResultCallback)) {
            // granted permissions need no extra handling here
        }
        if (!denied.isEmpty() && (host instanceof OnRequestPermissionsResultCallback)) {
            // host is always this activity, which implements the callback interface, so the
            // instanceof checks pass and this cast holds.
            BaseActivity activity = (BaseActivity) host;
            // the result of this check is not used
            for (int j = 0; j < denied.size(); j++) {
                ((String) denied.get(j)).contains("REQUEST_INSTALL_PACKAGES");
            }
            // Scans the denied permissions and stops at the first one that can no longer be
            // requested.
            boolean hasPermanentDeny = false;
            int i = 0;
            while (true) {
                if (i >= denied.size()) {
                    break;
                }
                String perm = (String) denied.get(i);
                // On Android 13 and later, or for any permission other than POST_NOTIFICATIONS, a
                // denial counts as permanent when no rationale should be shown; before 13 a denied
                // POST_NOTIFICATIONS counts as permanent at once. Example: on Android 12 with a
                // denied CAMERA whose rationale can still be shown, followed by
                // POST_NOTIFICATIONS, the first gives false and the second true, which ends the
                // loop.
                hasPermanentDeny = BuildCompat.isAtLeastT() || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", perm)
                        ? !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm) : true;
                i++;
                if (hasPermanentDeny) {
                    break;
                }
            }

            // the settings dialog is only offered when a permission can no longer be requested
            if (hasPermanentDeny) {
                // Each literal is non-empty, so the dialog always uses these texts and the string
                // resources serve only as fallbacks.
                String rationaleAsk = TextUtils.isEmpty("存在已永久拒绝的权限 , 需要手动前往设置界面为应用进行授权") ? activity.getString(R.string.rationale_ask_again) : "存在已永久拒绝的权限 , 需要手动前往设置界面为应用进行授权";
                String title = TextUtils.isEmpty("需要手动设置权限") ? activity.getString(R.string.title_settings_dialog) : "需要手动设置权限";
                String positive = TextUtils.isEmpty("前往设置界面") ? activity.getString(android.R.string.ok) : "前往设置界面";
                String negative = TextUtils.isEmpty("不使用该功能") ? activity.getString(android.R.string.cancel) : "不使用该功能";
                // The library's default settings request code marks the return from the settings
                // screen.
                AppSettingsDialog config = new AppSettingsDialog.Builder(activity).setRationale(rationaleAsk).setTitle(title)
                        .setPositiveButton(positive).setNegativeButton(negative).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build();
                config.show();
            }
        }
        // Annotated methods run only when at least one permission was granted and none was denied.
        if (!allowed.isEmpty() && denied.isEmpty()) {
            Class<?> clazz = object.getClass();
            Class<?> search = null;
            boolean isView = false;
            // Objects whose class name ends in an underscore and that implement the
            // AndroidAnnotations HasViews interface start the search at their superclass.
            if (object.getClass().getSimpleName().endsWith("_")) {
                try {
                    Class<?> viewsClass = Class.forName("org.androidannotations.api.view.HasViews");
                    isView = viewsClass.isInstance(object);
                } catch (ClassNotFoundException e) {
                    // If that library is absent, the object is treated as a plain class.
                    isView = false;
                }
            }
            search = isView ? clazz.getSuperclass() : clazz;
            // Walks every class up to Object, so annotated methods in superclasses also run, and a
            // matching method declared in several classes runs once per class.
            for (Class cls = search; cls != null; cls = cls.getSuperclass()) {
                Method[] methods = cls.getDeclaredMethods();
                for (Method m : methods) {
                    AfterPermissionGranted ac = m.getAnnotation(AfterPermissionGranted.class);
                    if (ac != null && ac.value() == requestCode) {
                        Class<?>[] params = m.getParameterTypes();
                        // A matching method that takes parameters throws instead of being skipped.
                        if (params.length > 0) {
                            throw new RuntimeException("Cannot execute method " + m.getName() + " because it is non-void method and/or has input parameters.");
                        }
                        try {
                            // Makes private annotated methods callable.
                            if (!m.isAccessible()) {
                                m.setAccessible(true);
                            }
                            // Access errors and exceptions thrown inside the method are logged and
                            // do not stop the search.
                            m.invoke(object);
                        } catch (IllegalAccessException e) {
                            Log.e("EasyPermissions", "runDefaultMethod:IllegalAccessException", e);
                        } catch (InvocationTargetException e) {
                            Log.e("EasyPermissions", "runDefaultMethod:InvocationTargetException", e);
                        }
                    }
                }
            }
        }
    }
}
