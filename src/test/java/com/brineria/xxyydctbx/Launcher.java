package com.brineria.xxyydctbx;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn -q test-compile exec:exec@start): the host's part of starting the app
 * under Robolectric against the stand-in server. It starts WelcomeActivity, agrees to the
 * first-run dialog as a person would, lets the main looper and the background work run until
 * MainActivity shows, prints the text of each screen and dialog, and writes
 * target/main-screen.png of the last screen. Not a test (surefire skips it by its name).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher extends AppTestBase {
    /** Why there is no screenshot, or null when graphics are native. */
    private static final String NO_PNG;

    static {
        // Native graphics (needed to draw a screenshot) exist only where Robolectric ships its
        // native runtime; elsewhere (e.g. Linux on Arm) the app runs with legacy graphics.
        String os = System.getProperty("os.name").toLowerCase().startsWith("mac") ? "mac" : "linux";
        String arch = System.getProperty("os.arch").matches("amd64|x86_64") ? "x86_64" : "aarch64";
        String lib = "native/" + os + "/" + arch + "/librobolectric-nativeruntime." + (os.equals("mac") ? "dylib" : "so");
        if (Launcher.class.getClassLoader().getResource(lib) != null) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
            NO_PNG = null;
        } else {
            System.setProperty("robolectric.graphicsMode", "LEGACY");
            NO_PNG = "Robolectric has no native runtime for " + os + "/" + arch
                    + " (" + lib + "), so graphics are legacy and draw nothing: no screenshot.";
        }
    }

    /**
     * A real WorkManager does the downloads, started as the manifest's InitializationProvider
     * starts it on a device (Robolectric does not run androidx.startup's initializers).
     */
    @Override
    protected boolean useTestWorkManager() {
        return false;
    }

    @Before
    public void startWorkManager() {
        WorkManager.initialize(context(), new Configuration.Builder().build());
    }

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in API server: " + server.baseUrl());
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(screen);
        Dialog answered = null;
        long end = System.currentTimeMillis() + 60_000;
        while (!(screen instanceof com.brineria.xxyydctbx.Main.MainActivity)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("MainActivity did not show within 60 s; last screen: " + screen);
            }
            final Activity current = screen;
            waitFor(() -> showingDialog() != null || org.robolectric.Shadows.shadowOf(current).peekNextStartedActivity() != null
                    || current.isFinishing());
            Dialog dialog = showingDialog();
            if (dialog != null && dialog != answered) {
                View root = dialog.getWindow().getDecorView();
                System.out.println("== Dialog: " + String.join(" | ", texts(root)));
                View agree = findByText(root, "同意");
                if (agree != null) {
                    System.out.println("-> 同意");
                    agree.performClick();
                }
                answered = dialog;
            }
            Activity next = launchNext(current);
            if (next != null) {
                print(current);
                screen = next;
                print(screen);
            } else if (current.isFinishing()) {
                throw new AssertionError(current.getClass().getSimpleName() + " closed without starting another screen");
            }
        }
        Activity main = screen;
        idleFor(1000);
        print(main);
        screenshot(main, new File("target/main-screen.png"));
    }

    private static String lastPrinted;

    /** Prints what the screen shows, unless it shows the same as when printed last. */
    private static void print(Activity a) {
        String line = "== " + a.getClass().getSimpleName() + ": " + String.join(" | ", texts(a.getWindow().getDecorView()));
        if (!line.equals(lastPrinted)) {
            System.out.println(line);
            lastPrinted = line;
        }
    }

    private static void screenshot(Activity a, File file) {
        if (NO_PNG != null) {
            System.out.println(NO_PNG);
            return;
        }
        try {
            View root = a.getWindow().getDecorView().getRootView();
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                DisplayMetrics dm = a.getResources().getDisplayMetrics();
                root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, dm.widthPixels, dm.heightPixels);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No screenshot: " + e);
        }
    }
}
