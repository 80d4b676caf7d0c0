package com.brineria.xxyydctbx.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.brineria.xxyydctbx.AppTestBase;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.login.LoginActivity;
import com.brineria.xxyydctbx.popview.PolicyDetailActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import state.AppState;
import usersession.BookInfo;

/** User centre, settings and the policy pages (issue 7). */
public class UserCenterJobTest extends AppTestBase {

    private static ActivityController<UserCenterActivity> build() {
        AppState.userId = 10001;
        AppState.bookInfo = new BookInfo();
        AppState.bookInfo.title = "人教PEP英语";
        AppState.bookInfo.subtitle = "三年级上册";
        return Robolectric.buildActivity(UserCenterActivity.class).setup();
    }

    /** The menu row whose title is action. */
    private static View row(UserCenterActivity a, String action) {
        View title = findByText(a.findViewById(R.id.container_menu), action);
        return title == null ? null : (View) title.getParent().getParent();
    }

    private static void pressOk() {
        showingDialog().findViewById(R.id.btOk).performClick();
    }

    @Test
    public void menuRowsOpenTheirScreensWithTheirExtras() {
        UserCenterActivity a = build().get();
        assertTrue(texts(a.findViewById(R.id.tv_user_id)).contains("用户ID：A10001-B0"));
        assertTrue(texts(row(a, "更换课本")).containsAll(List.of("人教PEP英语", "三年级上册")));

        row(a, "用户服务协议").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PolicyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("agreement", next.getStringExtra("type"));
        row(a, "重新登录").performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("finduser", next.getStringExtra("type"));
        // the share row sends its WeChat request (no WeChat here: the SDK declines it)
        row(a, "推荐给朋友").performClick();
        assertTrue(AppState.wxState.startsWith("Share"));

        // the rows the activated state hides
        AppState.isActivated = true;
        UserCenterActivity b = build().get();
        for (String hidden : List.of("APP激活", "我的订单", "重新登录", "下载更新", "推荐给朋友")) {
            assertNull(hidden, row(b, hidden));
        }
        assertNotNull(row(b, "使用设置"));
    }

    @Test
    public void clearCacheRemovesTheDownloadedFiles() throws Exception {
        UserCenterActivity a = build().get();
        File files = a.getFilesDir();
        String[] kept = {"book1/unit/u101.png", "book1/video/w1001.mp4", "app/book1.png", "adv/adv1.png"};
        for (String name : kept) {
            File f = new File(files, name);
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        row(a, "清除缓存").performClick();
        pressOk();
        for (String name : new String[]{"book1", "app", "adv"}) {
            assertFalse(name, new File(files, name).exists());
        }
    }

    @Test
    public void updateSaysLatestOrDownloadsTheNewVersionIntoTheRow() {
        UserCenterActivity a = build().get();
        View update = row(a, "下载更新");
        update.performClick();
        waitFor(() -> "当前已经是最新版本。".equals(ShadowToast.getTextOfLatestToast()));

        server.state.appVersion = 10700100;
        update.performClick();
        waitFor(() -> showingDialog() != null);
        Dialog dialog = showingDialog();
        assertEquals("本地下载", ((TextView) dialog.findViewById(R.id.btCancel)).getText().toString());
        dialog.findViewById(R.id.btCancel).performClick();

        LinearLayout rowLayout = (LinearLayout) update;
        ProgressBar bar = (ProgressBar) rowLayout.getChildAt(rowLayout.getChildCount() - 1);
        assertTrue(bar == a.progressBar);
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(a.updateManager.downloadId));
        assertEquals(server.baseUrl() + "/files/xxyydctbx-10700100.apk", request.getUri().toString());
        // the system download manager's progress reaches the row's bar
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(1000);
        request.setBytesSoFar(400);
        idleFor(700);
        assertEquals(40, bar.getProgress());
    }

    @Test
    public void anUpdateReplyWithoutDataIsAnError() {
        server.state.appVersion = 10700100;
        server.state.catalogue.remove("appversion");
        UserCenterActivity a = build().get();
        row(a, "下载更新").performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取更新信息出错。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sevenTapsOnTheVersionOpenTheMarket() {
        ActivityController<UserCenterActivity> c = build();
        UserCenterActivity a = c.get();
        View version = a.findViewById(R.id.tv_version);
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        c.pause().resume();
        version.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        assertEquals(AppMarketActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitLeavesTheAppAndLogOutForgetsTheUser() {
        prefs().edit().putInt("UserID", 10001).putBoolean("AlreadyLogin", true).putInt("BookID", 1)
                .putBoolean("SoundEffects", false).commit();
        UserCenterActivity a = build().get();
        a.findViewById(R.id.btn_exit_app).performClick();
        pressOk();
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(10001, prefs().getInt("UserID", 0));

        ShadowProcess.clearKilledProcesses();
        UserCenterActivity b = build().get();
        b.findViewById(R.id.btn_logout).performClick();
        pressOk();
        assertTrue(b.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(prefs().contains("UserID"));
        assertFalse(prefs().contains("BookID"));
        assertFalse(prefs().getBoolean("AlreadyLogin", false));
        assertFalse(prefs().getBoolean("SoundEffects", true));
    }

    @Test
    public void theSoundSwitchIsSavedAndApplied() {
        prefs().edit().putBoolean("SoundEffects", false).commit();
        AppState.soundEffects = false;
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat sw = a.findViewById(R.id.sw);
        assertFalse(sw.isChecked());

        sw.performClick();
        assertTrue(prefs().getBoolean("SoundEffects", false));
        assertTrue(AppState.soundEffects);
        assertTrue(a.clickSound.isPlaying());

        sw.performClick();
        assertFalse(prefs().getBoolean("SoundEffects", true));
        assertFalse(AppState.soundEffects);
        a.findViewById(R.id.llLeft).performClick();
        assertTrue(a.isFinishing());
    }

    private static PolicyDetailActivity policy(String type) {
        Intent intent = new Intent(context(), PolicyDetailActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(PolicyDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aPolicyPageShowsTheServersHtmlWithLinks() {
        PolicyDetailActivity a = policy("agreement");
        TextView title = a.findViewById(R.id.tvTitle);
        assertEquals("用户协议", title.getText().toString());
        waitFor(() -> a.policyText.getText().toString().contains("本应用为小学生提供英语单词听写练习"));
        URLSpan[] links = ((Spanned) a.policyText.getText()).getSpans(0, a.policyText.length(), URLSpan.class);
        assertEquals("policy.html", links[0].getURL());
        a.findViewById(R.id.llLeft).performClick();
        assertTrue(a.isFinishing());
    }
}
