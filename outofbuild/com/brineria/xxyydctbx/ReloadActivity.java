/*
 * Runs the reload sequence: a chain of numbered server requests that rebuild the user session, the
 * current book, its sections and its videos before moving on to the main screen. On the first
 * resume, request 97 is sent, and onResponse dispatches on the returned code. Each handled
 * response issues the next request (97, then 101, then 121, then 122), so every step relies on
 * state stored by the one before. That state is the bookInfo and currentSection fields and the
 * static UserSession values. File names from the server are checked with isWithinDir before their
 * downloads are queued under getFilesDir().
 */
package com.brineria.xxyydctbx;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.exoplayer2.util.osi7f53iy4l_2;
import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.Main.MainActivity;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.bases.BaseActivity;
import com.brineria.xxyydctbx.utilities.FileDownloader;

import java.io.File;
import java.io.IOException;

import book.BookInfo;
import callbacks.CountdownTimer;
import callbacks.DownloadListener;
import dialogs.ConfirmDialog;
import loader.loadThread;
import network.ApiClient;
import network.DownloadQueue;
import network.RequestClient;
import network.ResponseCallback;
import session.UserSession;

import org.json.JSONArray;

public class ReloadActivity extends BaseActivity implements ResponseCallback {

    public Dialog loadingDialog;
    public boolean firstResume = true;


    // 两项均完成后进入主界面
    public boolean dataLoaded = false;
    public boolean userLoaded = false;


    /**
     * Resolves both paths canonically, so "..", "." and symbolic links are applied before
     * comparing. The target must begin with the base path plus a separator. With dir ".../app/",
     * the name "v/a.mp4" passes, "../x" resolves outside and fails, and "." resolves to the base
     * itself and also fails. An IOException counts as outside.
     */
    private static boolean isWithinDir(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does nothing until both flags are true. It clears them before starting MainActivity, so a
     * repeated call cannot launch it twice, and then finishes this activity.
     */
    public static void checkAndGoMain(ReloadActivity activity) {
        if (activity.dataLoaded && activity.userLoaded) {
            activity.dataLoaded = false;
            activity.userLoaded = false;
            activity.startActivity(new Intent(MainApp.context, MainActivity.class));
            activity.finish();
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reload);

        // 初始化 ImmersionBar
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // Library setup calls on the ImmersionBar instance, used as they stand.
        immersionBar.〇OoOO〇O();
        immersionBar.銱傿();

        // Resets the session's tab index to 0 before the reload starts.
        UserSession.setTabIndex(0);

        // Creates the dialog only if none is showing, so a second onCreate on the same instance
        // does not stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = BaseActivity.createLoadingDialog(this, "重新载入...");
        }
        new loadThread(this).start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // 关闭加载对话框
        if (loadingDialog != null) {
            // Dismissing here stops the dialog from outliving the activity. Nulling the field lets
            // the onCreate check build a fresh one.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The flag limits the login request to the first resume of this instance. Coming back to
        // the foreground later does not restart the chain.
        if (firstResume) {
            firstResume = false;

            //登录判断
            RequestClient client = ApiClient.instance;
            client.clear();
            client.request(String.valueOf(97), this);
        }
    }

    /**
     * Replaced on every 101 response. The 121 handler needs it to be non-null before it adds
     * sections.
     */
    public BookInfo bookInfo;
    /**
     * Set in the 121 handler, either to the session's section or the first enabled one. The 122
     * handler fills it with videos.
     */
    public course.Section currentSection;

    @Override
    public final void onResponse(int code, String token, JSONArray params) {
        if (code == 97) {
            if (params != null) {
                // Element 12 set to 2 stops the chain before any session field is written. The
                // only result is the blocking confirm dialog.
                int error = params.optInt(12, 0);
                if (error == 2) {
                    //显示确认框
                    ConfirmDialog confirmDialog = new ConfirmDialog(this, "重要提示", "系统检测到您的设备信息变化，可能您已从其他设备登录。您可在个人中心选择“重新登录”，以取回您的账号。\r\n\r\n点击取消按钮直接退出。", 4, new DownloadListener(this), false, false
                    );

                    //设置8秒后允许点击
                    Button btnConfirm = confirmDialog.getButton(1);
                    // The confirm button starts disabled with its 8-second label, and the dialog
                    // is shown before the button is passed to CountdownTimer.
                    btnConfirm.setText("确定(8秒)");
                    btnConfirm.setEnabled(false);
                    confirmDialog.show();
                    new CountdownTimer(btnConfirm, 0).start();

                    return;
                }
                int user_id = params.optInt(0, 0);
                int vip_days = params.optInt(1, 0);
                int reading_days = params.optInt(2, 0);
                String user_name = params.optString(3, "");
                String user_phone = params.optString(4, "");
                int vip_count = params.optInt(5, 0);
                JSONArray vip_type = params.optJSONArray(6);
                JSONArray reading_type = params.optJSONArray(7);
                String grade_text = params.optString(8, "");
                String avatar_url = params.optString(9,"");
                String wxapp_openid = params.optString(10, "");
                int book_id = params.optInt(11, 0);
                int user_state = params.optInt(12, 0);

                UserSession.lastBookId = book_id;
                UserSession.isVip = vip_count > 0;
                UserSession.avatar = avatar_url;
                // A positive local book id wins over the server's. For example, local 0 with
                // server 5 becomes 5, while local 3 with server 5 stays 3.
                if (UserSession.getBookId() <= 0 && book_id > 0) {
                    UserSession.setBookId(book_id);
                }

                // A positive server id that differs from the stored one is adopted only when no
                // user is stored yet. For example, local 0 with server 42 sets 42. If a different
                // positive id is already stored, a toast is shown and the chain stops here.
                if (user_id > 0 && UserSession.userId != user_id) {
                    if (UserSession.userId > 0) {
                        Toast.makeText(MainApp.getAppContext(), "用户信息出错，请退出后重试。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    UserSession.setUserId(user_id);
                }

                // Request 101 goes out only with a positive user id. A server id of 0 on a fresh
                // session ends at the error toast, and no further requests are sent.
                if (UserSession.userId > 0) {
                    RequestClient client = ApiClient.instance;
                    client.clear();
                    client.requestAsync(String.valueOf(101), this);
                }
                else {
                    Toast.makeText(MainApp.context, "用户信息出错", Toast.LENGTH_SHORT).show();
                }
            }

        }
        else if (code == 101) {

            if (params != null) {
                int vip_days = params.optInt(0, 0);
                int vip_enabled = params.optInt(1, 0);
                int vip_id = params.optInt(2, 0);
                int book_id = params.optInt(3, 0);
                int section_id = params.optInt(4, 0);
                int video_id = params.optInt(5, 0);
                int etc_disabled = params.optInt(6, 0);
                int reading_days = params.optInt(7, 0);
                int reading_enabled = params.optInt(8, 0);
                int reading_id = params.optInt(9, 0);
                int takephoto_days = params.optInt(10, 0);
                int takephoto_enabled = params.optInt(11, 0);
                int takephoto_id = params.optInt(12, 0);
                int takephoto_count = params.optInt(13, 0);
                int guide_days = params.optInt(14, 0);
                int guide_enabled = params.optInt(15, 0);
                int guide_id = params.optInt(16, 0);
                int disabled_count = params.optInt(17, 0);
                int disabled_days = params.optInt(18, 0);
                int disabled_enabled = params.optInt(19, 0);
                int disabled_id = params.optInt(20, 0);
                int wallet_num = params.optInt(21, 0);
                String book_name = params.optString(22, "");
                String book_description = params.optString(23, "");
                String book_fileName = params.optString(24, "");
                String book_url = params.optString(25, "");
                int book_unit = params.optInt(26, 0);
                int book_payed = params.optInt(27, 0);
                String vip_begin = params.optString(28, "");
                String vip_end = params.optString(29, "");
                int vip_etc_enabled = params.optInt(30,0);
                String vip_share = params.optString(31, "");
                String vip_urls = params.optString(32, "");
                int book_finished = params.optInt(33, 0);

                // The new BookInfo also becomes UserSession.currentBookInfo, so later steps and
                // other screens see the same object.
                bookInfo = new BookInfo();
                bookInfo.fileName = book_fileName;
                bookInfo.url = book_url;
                bookInfo.name = book_name;
                bookInfo.description = book_description;
                bookInfo.finished = book_finished > 0;
                UserSession.currentBookInfo = bookInfo;

                String appDir = getFilesDir() + "/app/";
                // The book file is queued only if its name stays inside files/app/. Request 121 is
                // sent either way.
                if (isWithinDir(appDir, book_fileName)) {
                    FileDownloader.download(book_url, appDir, book_fileName, new osi7f53iy4l_2(22));
                }

                RequestClient client = ApiClient.instance;
                client.clear();
                client.requestExtra(String.valueOf(121), this);
            }

        }
        else if (code == 121) {

            // Needs the bookInfo from the 101 step. If creating the unit directory fails, the
            // handler returns without sending request 122.
            if (params != null &&bookInfo != null) {
                //更新Section
                currentSection = null;
                String path = getFilesDir() + "/book" + UserSession.getBookId() + "/unit/";
                File fPath = new File(path);
                if (!fPath.exists()) {
                    if (fPath.mkdirs() == false) {
                        return;
                    }
                }
                RequestClient downloadQueue = DownloadQueue.instance;
                downloadQueue.clear();

                // Each element is read as a nested array with fields at fixed positions. Only
                // units with enabled > 0 become sections and are appended to bookInfo.sections in
                // response order.
                for (int i = 0; i < params.length(); i++) {
                    JSONArray unit_params = params.optJSONArray(i);
                    int id = unit_params.optInt(0, 0);
                    String name = unit_params.optString(1, "");
                    String fileName = unit_params.optString(2, "");
                    String url = unit_params.optString(3, "");
                    int enabled = unit_params.optInt(4, 0);
                    int bookId = unit_params.optInt(5, 0);
                    int freeCount = unit_params.optInt(6, 0);
                    String unit_type = unit_params.optString(7, "");
                    String cover_url = unit_params.optString(8,"");

                    if (enabled > 0) {
                        course.Section section = new course.Section();
                        section.id = id;
                        section.name = name;
                        section.fileName = fileName;
                        section.url = url;
                        int index = bookInfo.sections.size();
                        section.freeCount = freeCount;
                        section.type = unit_type;
                        section.coverUrl = cover_url;
                        bookInfo.sections.add(section);
                        //更新当前的 Section
                        if (UserSession.sectionId == id) {
                            currentSection = section;
                        }


                        // A download is queued only when both the file name and the url are
                        // non-empty and the name resolves inside the unit directory.
                        if (!TextUtils.isEmpty(section.fileName) && !TextUtils.isEmpty(section.url)
                                && isWithinDir(path, section.fileName)) {
                            downloadQueue.download(section.url, path, section.fileName, null);
                        }
                    }
                }
                // With no match, the first enabled section is used. With no enabled sections,
                // currentSection stays null and request 122 is not sent.
                if (currentSection == null && !bookInfo.sections.isEmpty()) {
                    currentSection = bookInfo.sections.get(0);
                }
                bookInfo.currentSection = currentSection;

                if (currentSection != null) {
                    //初始化Video
                    RequestClient client = ApiClient.instance;
                    client.clear();
                    // The chosen section's id is sent as the parameter, so the 122 response lists
                    // that section's videos.
                    client.requestWithParam(String.valueOf(122), String.valueOf(currentSection.id), this);
                }
            }
        }
        else if (code == 122) {

            // The video directory uses the book id stored in UserSession, not the book id returned
            // in the 101 response.
            if (params != null && currentSection != null) {
                int index = 0;
                String path = getFilesDir() + "/book" + UserSession.getBookId() + "/video/";
                File fPath = new File(path);

                if (!fPath.exists()) {
                    if (fPath.mkdirs() == false) {
                        return;
                    }
                }

                RequestClient downloadQueue = DownloadQueue.instance;
                downloadQueue.clear();
                int count = 0;
                for (int i = 0; i < params.length(); i++) {
                    JSONArray seg_param = params.optJSONArray(i);
                    int id = seg_param.optInt(0, 0);
                    String name = seg_param.optString(1, "");
                    String description = seg_param.optString(2, "");
                    String cover_file = seg_param.optString(3, "");
                    String cover_id = seg_param.optString(4, "");
                    String cover_url = seg_param.optString(5, "");

                    String fileName = seg_param.optString(6, "");
                    String url = seg_param.optString(7, "");
                    String coverUrl = seg_param.optString(8, "");
                    String duration = seg_param.optString(9, "");

                    course.Video video = new course.Video();
                    video.id = id;
                    video.name = name;
                    // Pipe characters in the description become CRLF line breaks.
                    video.description = description.replace("|", "\r\n");
                    video.url = url;
                    video.fileName = fileName;
                    video.coverUrl = coverUrl;
                    video.duration = duration;
                    video.index = i;
                    currentSection.videos.add(video);
                    //定位当前视频
                    if (UserSession.videoId == id) {
                        index = i;
                    }
                    //只有第一个视频的下载带回调
                    if (isWithinDir(path, video.fileName)) {
                        // Only position 0 gets a DownloadListener bound to this activity. Every
                        // other video is queued with a null listener, and a first video whose name
                        // fails the directory check gets no listener at all.
                        if (i == 0) {
                            downloadQueue.download(video.url, path, video.fileName, new DownloadListener(this));
                        } else {
                            downloadQueue.download(video.url, path, video.fileName, null);
                        }
                    }
                    // Counted even when the download was skipped, so count equals params.length().
                    // For example, with three videos and the session's video id matching the
                    // second, currentVideo is videos.get(1) and videoCount is 3.
                    count++;
                }
                if (count > 0) {
                    currentSection.currentVideo = currentSection.videos.get(index);
                }
                currentSection.videoCount = count;
            }
        }
    }

    @Override
    public final void showToast(String title) {
        // Uses the application context and a long duration, so the toast does not depend on this
        // activity staying alive.
        Toast.makeText(MainApp.context, title, Toast.LENGTH_LONG).show();
    }

}
