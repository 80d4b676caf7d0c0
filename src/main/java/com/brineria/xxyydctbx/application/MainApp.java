/*
 * Holds the process-wide application object, its context, and a stack of live activities that
 * BaseActivity fills and empties. exitApp finishes every registered activity and then kills the
 * process. onTerminate shuts down the DownloadManager executor.
 */
package com.brineria.xxyydctbx.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Stack;
import java.util.concurrent.ExecutorService;

import download.DownloadManager;

public class MainApp extends Application {

    public static MainApp instance;
    public static Context appContext;
    public static Stack activityStack;

    /**
     * Expects activityStack to exist, which holds once any BaseActivity has been created; null
     * entries are skipped.
     */
    public static void exitApp() {
        int count = activityStack.size();
        for (int i = 0; i < count; i++) {
            if (activityStack.get(i) != null) {
                Activity a = (Activity) activityStack.get(i);
                a.finish();
            }
        }
        activityStack.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns the instance stored in onCreate; if called before that, it constructs a MainApp that
     * the system never attached.
     */
    public static MainApp getInstance() {
        if (instance == null) {
            instance = new MainApp();
        }
        return instance;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.d("MainApp", "MainApp onCreate");
        appContext = getApplicationContext();
        instance = this;
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        DownloadManager holder = DownloadManager.getInstance(this);
        // The isShutdown check ensures shutdown is requested only once.
        if (!((ExecutorService) holder.executor).isShutdown())
            ((ExecutorService) holder.executor).shutdown();
    }
}
