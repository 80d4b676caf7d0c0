package com.brineria.xxyydctbx;
import android.app.Activity;
import org.junit.Test;
import org.robolectric.Robolectric;
import static org.junit.Assert.*;
public class ZzThrowawayServerTest extends AppTestBase {
    private Activity run() throws Exception {
        Activity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final Activity[] main = {null};
        waitFor(() -> { android.app.Dialog d = showingDialog(); if (d != null) { android.view.View a = findByText(d.getWindow().getDecorView(), "同意"); if (a != null) a.performClick(); }
            try { Activity n = launchNext(w); if (n != null) main[0] = n; } catch (Exception e) { throw new RuntimeException(e);} return main[0] != null; });
        return main[0];
    }
    @Test public void first() throws Exception { Activity m = run(); System.out.println("T1 " + texts(m.getWindow().getDecorView()) + " users=" + server.state.users.keySet() + " log=" + server.log.size());
        for (org.robolectric.shadows.ShadowLog.LogItem li : org.robolectric.shadows.ShadowLog.getLogs()) if (li.tag.contains("Download") || li.tag.contains("WM-") || li.tag.contains("Welcome")) System.out.println("LOG " + li.tag + " " + li.msg + " " + li.throwable);
        System.out.println("files: " + java.util.Arrays.toString(new java.io.File(context().getFilesDir(), "book1/video").list()));
        System.out.println("unit: " + java.util.Arrays.toString(new java.io.File(context().getFilesDir(), "book1/unit").list()));
        System.out.println("adv: " + java.util.Arrays.toString(new java.io.File(context().getFilesDir(), "adv").list()) + " app: " + java.util.Arrays.toString(new java.io.File(context().getFilesDir(), "app").list()));
        for (String l : server.log) System.out.println("  " + l.substring(0, Math.min(120, l.length())));
    }
    public void second() throws Exception { Activity m = run(); System.out.println("T2 " + texts(m.getWindow().getDecorView()) + " users=" + server.state.users.keySet() + " prefs=" + prefs().getAll()); }
}
