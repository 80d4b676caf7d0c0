package com.brineria.xxyydctbx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.brineria.xxyydctbx.application.MainApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stub.StubServer;

/**
 * Base of the app's tests: the stand-in API server (stubs/server, started once) with the
 * "api.base.url" setting pointing every request at it, media info for ShadowMediaPlayer, the
 * test WorkManager (work runs at once on the thread that enqueues it), and the app's global
 * state and the server's state back to a fresh install before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Classes whose static fields hold the app's global state between screens. */
    private static final String[] STATE_CLASSES = {
            "state.AppState",
            "download.DownloadManager",
            "com.brineria.xxyydctbx.Main.WordDictationActivity",
            "com.brineria.xxyydctbx.wxapi.WXEntryActivity",
    };
    private static final Map<Field, Object> initialStatics = new HashMap<>();
    protected static StubServer server;

    @Before
    public final void setUpAppTestBase() throws Exception {
        synchronized (AppTestBase.class) {
            if (server == null) {
                server = StubServer.start();
                Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
                for (String name : STATE_CLASSES) {
                    for (Field f : Class.forName(name).getDeclaredFields()) {
                        int m = f.getModifiers();
                        if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                            f.setAccessible(true);
                            initialStatics.put(f, f.get(null));
                        }
                    }
                }
            }
        }
        System.setProperty("api.base.url", server.baseUrl());
        server.state.reset();
        synchronized (server.log) {
            server.log.clear();
        }
        resetAppState();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (useTestWorkManager()) {
            WorkManagerTestInitHelper.initializeTestWorkManager(context(),
                    new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        }
    }

    /** Whether work runs on the test WorkManager (at once, on the enqueuing thread) instead of the app's own. */
    protected boolean useTestWorkManager() {
        return true;
    }

    /** The app's static state as it was before any test ran; no open activities on record. */
    protected static void resetAppState() throws IllegalAccessException {
        for (Map.Entry<Field, Object> e : initialStatics.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        if (MainApp.activityStack != null) {
            MainApp.activityStack.clear();
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own preferences ("YSMJFiles"). */
    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
    }

    /**
     * Runs the main looper and lets the request and download threads work until cond holds
     * (at most 20 s). Each round moves the clock 100 ms, so the app's timers run too.
     */
    protected static void waitFor(BooleanSupplier cond) {
        waitFor(cond, 100);
    }

    /** As {@link #waitFor(BooleanSupplier)}, moving the clock clockStepMs per round (0: not at all). */
    protected static void waitFor(BooleanSupplier cond, long clockStepMs) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            if (clockStepMs > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStepMs));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 20 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for ms of clock time (the request threads get the same time). */
    protected static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end, 100);
    }

    /** Whether any request to this path ("/v3/Group/call") has reached the server. */
    protected static boolean requested(String path) {
        synchronized (server.log) {
            for (String line : server.log) {
                if (line.startsWith(path + " ")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does what Android does with the activity this one started last: creates, starts and
     * resumes it from its intent. Returns null when it started none.
     */
    protected static Activity launchNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of the TextViews (buttons too) under view that are shown, in tree order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }

    /** The shown view under root whose text is exactly text, or null. */
    protected static View findByText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog shown last, if it is still showing. */
    protected static Dialog showingDialog() {
        Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }
}
