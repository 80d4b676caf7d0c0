package com.brineria.xxyydctbx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.brineria.xxyydctbx.Main.MainActivity;
import com.brineria.xxyydctbx.Main.WordDictationActivity;
import com.brineria.xxyydctbx.Main.WordUnitActivity;
import com.brineria.xxyydctbx.mine.SelectBookActivity;
import com.brineria.xxyydctbx.mine.UserCenterActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import com.google.android.exoplayer2.Player;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import app.api.ApiClient;
import app.dictation.PlaybackStateListener;
import app.dictation.PlayerViewHolder;
import app.util.AppUtils;
import listener.ApiResponseListener;
import state.AppState;
import stub.StubState;
import usersession.BookInfo;
import wordmodels.UnitItem;

/** The main screen: word pager, menu, update check and device check (issue 4). */
public class MainScreenTest extends AppTestBase {
    private StubState.User user;

    /** A saved VIP user of this device (no ad) started through the splash; the main screen it opens. */
    private MainActivity startMain() throws Exception {
        return startMain(() -> { });
    }

    /** As {@link #startMain()}, running beforeMain once the splash is done and before the main screen opens. */
    private MainActivity startMain(Runnable beforeMain) throws Exception {
        user = server.state.newUser(AppUtils.getDeviceInfo(), 0);
        user.vip = 1;
        prefs().edit().putInt("UserID", user.id).putBoolean("AlreadyLogin", true).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        beforeMain.run();
        return (MainActivity) launchNext(welcome);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pageChangeShowsTheNextWordAndSavesIt() throws Exception {
        MainActivity main = startMain();
        assertEquals("ruler", text(main, R.id.tvWordEn));
        assertEquals("Unit 1 Hello!（1/4）", text(main, R.id.tvTitleUnit));

        main.viewPager.setCurrentItem(1, false);
        waitFor(() -> true, 0);

        assertEquals("pencil", text(main, R.id.tvWordEn));
        assertEquals("铅笔", text(main, R.id.tvWordZh));
        assertEquals("Unit 1 Hello!（2/4）", text(main, R.id.tvTitleUnit));
        assertEquals(1002, prefs().getInt("WordID", 0));
    }

    @Test
    public void videoEndMovesToTheNextWordAndSubmitsTheWord() throws Exception {
        MainActivity main = startMain();
        PlayerViewHolder page = (PlayerViewHolder) main.pagerAdapter.recyclerView.findViewHolderForAdapterPosition(0);
        assertNotNull(page.player);

        // what the page's player tells its listener when the word's video has played to the end
        new PlaybackStateListener(main.pagerAdapter, page, 0, page.player, main.spells.get(0))
                .onPlaybackStateChanged(Player.STATE_ENDED);
        waitFor(() -> !server.state.submittedWords.isEmpty(), 0);

        assertEquals("pencil", text(main, R.id.tvWordEn));
        StubState.WordResult sent = server.state.submittedWords.get(0);
        assertEquals(1001, sent.wordId);
        assertEquals(101, sent.unitId);
        assertEquals(4, sent.allCount);
        assertEquals(user.id, sent.userId);
    }

    @Test
    public void menuStartsEachScreenAndANewUnitReloadsThePager() throws Exception {
        MainActivity main = startMain();
        int[] menus = {R.id.ll_changebook, R.id.ll_mine, R.id.ll_dictation, R.id.ll_unit};
        Class<?>[] screens = {SelectBookActivity.class, UserCenterActivity.class, WordDictationActivity.class,
                WordUnitActivity.class};
        Intent unitIntent = null;
        for (int i = 0; i < menus.length; i++) {
            main.findViewById(menus[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            unitIntent = started;
        }

        // the unit picker: a tap on Unit 2 loads its words (122) and answers "NewUnit"
        WordUnitActivity picker = Robolectric.buildActivity(WordUnitActivity.class, unitIntent).setup().get();
        GridView grid = picker.findViewById(R.id.gvUnitlist);
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        waitFor(picker::isFinishing, 0);
        shadowOf(main).receiveResult(unitIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> true, 0);

        assertEquals("red", text(main, R.id.tvWordEn));
        assertEquals("Unit 2 Colours（1/4）", text(main, R.id.tvTitleUnit));
        assertEquals(4, main.pagerAdapter.getItemCount());
    }

    @Test
    public void updateDownloadedLocallyEndsInTheInstaller() throws Exception {
        server.state.appVersion = 10700100;
        MainActivity main = startMain();
        waitFor(() -> showingDialog() != null, 0);
        Dialog dialog = showingDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("发现更新。"));

        dialog.findViewById(R.id.btCancel).performClick(); // "本地下载"
        assertNotNull(main.updateManager);
        long id = main.updateManager.downloadId;

        // the system download manager fetches the file and reports it done
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        Uri apkUrl = shadowOf(sdm.getRequest(id)).getUri();
        byte[] apk = fetch(apkUrl.toString());
        shadowOf(sdm.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(main.getContentResolver()).registerInputStream(
                ContentUris.withAppendedId(Uri.parse("content://downloads/all_downloads"), id), new ByteArrayInputStream(apk));
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> true, 0);

        Intent install = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.brineria.xxyydctbx.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void forcedUpdateExitsWhenClosed() throws Exception {
        server.state.appVersion = 10700100;
        server.state.catalogue.optJSONObject("appversion").put("status", 2);
        MainActivity main = startMain();
        waitFor(() -> showingDialog() != null, 0);
        Dialog dialog = showingDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.ivClose).performClick();
        waitFor(main::isFinishing, 0);
    }

    @Test
    public void sameDeviceGetsNoCheckDialog() throws Exception {
        MainActivity main = startMain();
        waitFor(() -> requested("/v3/Serve/getlastdevice2"), 0);
        idleFor(300);
        assertEquals(null, main.dialog);
    }

    @Test
    public void loginOnAnotherDeviceShowsTheCheckAndAnyAnswerExits() throws Exception {
        // meanwhile the account logs in from another phone
        MainActivity main = startMain(() -> {
            AppState.deviceInfo = "another phone";
            new ApiClient().queryUserLogin("97", new ApiResponseListener() {
                public void onResponse(int funcId, String msg, JSONArray data) { }

                public void onError(String msg) { }
            });
            waitFor(() -> "another phone".equals(user.lastDevice), 0);
        });
        waitFor(() -> main.dialog != null, 0);
        assertTrue(texts(main.dialog.dialog.getWindow().getDecorView()).contains("重要提示"));
        Button ok = main.dialog.getButton(1);
        assertFalse(ok.isEnabled());
        idleFor(8500);
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void unitWithoutWordsSaysSo() throws Exception {
        BookInfo book = new BookInfo();
        book.title = "人教PEP英语";
        book.subtitle = "三年级上册";
        UnitItem unit = new UnitItem();
        unit.id = 101;
        unit.title = "Unit 1 Hello!";
        book.units.add(unit);
        AppState.bookInfo = book;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("单元没有单词数据", text(main, R.id.tvTitleUnit));
        assertEquals("单元没有单词数据。", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main, R.id.tvWordEn));
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
