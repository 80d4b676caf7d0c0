package com.brineria.xxyydctbx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.brineria.xxyydctbx.Main.MainActivity;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.util.AppUtils;
import state.AppState;
import stub.StubState;

/** The start: WelcomeActivity through the login chain to the main screen (issue 3). */
public class StartJobTest extends AppTestBase {

    /** Runs the splash until it has started the main screen, and opens that screen. */
    static MainActivity runToMain(WelcomeActivity welcome) throws Exception {
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertTrue(welcome.isFinishing());
        return (MainActivity) launchNext(welcome);
    }

    static String wordShown(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvWordEn)).getText().toString();
    }

    @Test
    public void freshInstallAgreeOpensMainOnTheCurrentUnitsFirstWord() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> showingDialog() != null);
        assertTrue(requested("/v3/Serve/appinfo"));
        assertFalse(requested("/v3/Serve/userlogin3"));

        showingDialog().findViewById(R.id.btAgree).performClick();
        // a new user's start shows the ad with its 8-second skip timer, then the main screen
        waitFor(() -> welcome.adCountdown != null);
        assertNull(showingDialog()); // the waiting dialog leaves the ad and its skip button free
        assertTrue(new File(welcome.getFilesDir(), "adv/adv1.png").length() > 32);
        assertTrue(welcome.closeText.isShown());
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        // the main screen opens once the current word's video is on disk
        assertTrue(new File(welcome.getFilesDir(), "book1/video/w1001.mp4").length() > 32);
        MainActivity main = (MainActivity) launchNext(welcome);

        assertEquals("ruler", wordShown(main));
        assertEquals("人教PEP英语 三年级上册（未激活）",
                ((TextView) main.findViewById(R.id.tvTitleBook)).getText().toString());
        assertTrue(prefs().getBoolean("AlreadyLogin", false));
        assertEquals(server.state.users.keySet().iterator().next().intValue(), prefs().getInt("UserID", 0));
    }

    @Test
    public void secondStartLogsStraightInAndKeepsTheUser() throws Exception {
        StubState.User user = server.state.newUser(AppUtils.getDeviceInfo(), 0);
        user.vip = 1;
        prefs().edit().putInt("UserID", user.id).putBoolean("AlreadyLogin", true).putInt("BookID", 1)
                .putInt("UnitID", 102).commit();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        MainActivity main = runToMain(welcome);

        assertFalse(requested("/v3/Serve/appinfo"));
        assertTrue(requested("/v3/Serve/userlogin3"));
        // a VIP user gets no ad
        assertEquals(null, welcome.adCountdown);
        assertEquals(1, server.state.users.size());
        assertEquals(user.id, AppState.userId);
        assertEquals("red", wordShown(main));
    }

    /** A VIP of this device on unit 102 of book 1: the start that follows opens the main screen. */
    private static String unitTitleAfterTheStart() throws Exception {
        StubState.User user = server.state.newUser(AppUtils.getDeviceInfo(), 0);
        user.vip = 1;
        prefs().edit().putInt("UserID", user.id).putBoolean("AlreadyLogin", true).putInt("BookID", 1)
                .putInt("UnitID", 102).commit();
        MainActivity main = runToMain(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        return ((TextView) main.findViewById(R.id.tvTitleUnit)).getText().toString();
    }

    @Test
    public void aCurrentUnitWithNoWordsOpensMainSayingSo() throws Exception {
        server.state.unit(102)[0].put("words", new JSONArray());
        assertEquals("单元没有单词数据", unitTitleAfterTheStart());
    }

    @Test
    public void aBookWithNoUnitsOpensMainSayingSo() throws Exception {
        server.state.book(1).put("units", new JSONArray());
        assertEquals("单元没有单词数据", unitTitleAfterTheStart());
    }

    @Test
    public void loginFromAnotherDeviceAsksAndCancelExits() throws Exception {
        StubState.User user = server.state.newUser("another phone", 0);
        prefs().edit().putInt("UserID", user.id).putBoolean("AlreadyLogin", true).commit();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> showingDialog() != null, 0);
        Dialog dialog = showingDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("重要提示"));
        Button ok = dialog.findViewById(R.id.btOk);
        assertFalse(ok.isEnabled());
        idleFor(8500);
        assertTrue(ok.isEnabled());
        assertFalse(requested("/v3/bookdata/bookinfo2"));

        dialog.findViewById(R.id.btCancel).performClick();
        assertTrue(welcome.isFinishing());
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
    }

    @Test
    public void theDeviceChangeNoticeComesOnceAndOkLogsIn() throws Exception {
        StubState.User user = server.state.newUser("another phone", 0);
        user.vip = 1;
        prefs().edit().putInt("UserID", user.id).putBoolean("AlreadyLogin", true).commit();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> showingDialog() != null, 0);
        idleFor(8500);
        showingDialog().findViewById(R.id.btOk).performClick();
        MainActivity main = runToMain(welcome);
        assertEquals(user.id, AppState.userId);
        assertEquals("ruler", wordShown(main));
    }

    @Test
    public void appInfoWithoutDataToastsAndExits() throws Exception {
        server.state.catalogue.remove("appinfo");

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(welcome::isFinishing, 0);

        assertEquals("App信息出错，退出后请重试。", ShadowToast.getTextOfLatestToast());
        assertFalse(requested("/v3/Serve/userlogin3"));
    }
}
