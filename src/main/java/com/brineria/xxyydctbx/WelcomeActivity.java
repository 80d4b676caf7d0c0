/*
 * Runs the launch screen, which chains server requests in a fixed order before opening the main
 * screen. onResume starts either a guest query (API_GUEST) or a login query (API_USER). Each
 * answer arrives in onResponse, whose branch for the request id parses a JSONArray by position.
 * Those branches fill shared AppState, queue file downloads and issue the next request: API_USER,
 * then API_NEXT, then API_MAXUNIT, then API_UNITWORD. Three public flags (adReady, dataReady,
 * configReady) record progress, and goToMainIfReady leaves for MainActivity only once all three
 * are true.
 */
package com.brineria.xxyydctbx;

import app.fetchtask.FetchTask;

import androidx.work.WorkManager;

import api.AdCallback;
import request.ApiRequest;

import dialogs.ConfirmDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import welcome.AgreementCancelListener;
import androidx.activity.result.contract.ActivityResultContracts;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.Main.MainActivity;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.bases.BaseActivity;
import com.brineria.xxyydctbx.utilities.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppUtils;

import app.api.ApiClient;
import common.OrderItem;

import org.json.JSONArray;

import welcome.WelcomeResultCallbacks;
import welcome.PaymentCountdownTimer;
import welcome.ButtonCountdownTimer;

import listener.ApiResponseListener;

import state.AppState;

import callback.TaskCallback;

import download.DownloadManager;

import usersession.BookInfo;

import wordmodels.SpellItem;
import wordmodels.UnitItem;

/**
 * Receives every server answer through ApiResponseListener. The public fields are shared with
 * helper objects (WelcomeResultCallbacks, AdCallback, the countdown timers) that are handed this
 * activity, so renaming or retyping them affects those helpers too.
 */
public class WelcomeActivity extends BaseActivity implements ApiResponseListener {
    /**
     * Request ids, sent as strings with each query; onResponse gets the same number back as
     * requestId and branches on it.
     */
    static final int API_GUEST = 91;
    static final int API_USER = 97;
    static final int API_NEXT = 101;
    static final int API_MAXUNIT = 121;
    static final int API_UNITWORD = 122;

    /**
     * Value of the "Restart" intent extra, 0 when the extra is absent; only 0 counts as a fresh
     * start, which measures the screen and allows the launch ad.
     */
    public int restartFlag;
    /**
     * Makes the login chain start on the first onResume only, so returning from another activity
     * does not repeat the requests.
     */
    public boolean firstResume = true;
    public TextView closeText;
    public ImageView mainImage;
    public Dialog loadingDialog;
    /**
     * Gates for goToMainIfReady; this class's own methods set adReady and configReady but never
     * dataReady.
     */
    public boolean adReady = false;
    public boolean dataReady = false;
    public boolean configReady = false;
    public boolean hasPendingStart = false;
    /**
     * Book built in the API_NEXT branch; the API_MAXUNIT branch does nothing while it is still
     * null.
     */
    public BookInfo appConfig;
    public PaymentCountdownTimer adCountdown;
    /**
     * Assigned in the API_NEXT branch and used by the unit and word branches to queue downloads,
     * so API_NEXT must be answered first.
     */
    public DownloadManager downloadManager;
    /**
     * Unit picked in the API_MAXUNIT branch, whose word list the API_UNITWORD branch fills.
     */
    public UnitItem currentUnit;

    /**
     * Checks that name resolves to a path strictly below folder, after both are made canonical.
     * getCanonicalFile drops the trailing slash, so base "/files/adv/" becomes "/files/adv" and
     * the prefix tested is "/files/adv/". "a.mp4" gives "/files/adv/a.mp4" and passes. "../x"
     * gives "/files/x" and fails. An empty name gives the folder itself, which lacks the trailing
     * separator, so it fails too. An IOException while resolving also returns false.
     */
    private static boolean isInsideFolder(String folder, String name) {
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called after each flag is set; it does nothing until all three are true. finish() comes
     * before startActivity, so this screen is removed from the back stack.
     */
    public static void goToMainIfReady(WelcomeActivity activity) {
        if (activity.adReady && activity.dataReady && activity.configReady) {
            activity.finish();
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.init();
        // Sets the shared app state to 0 at launch; that value is read outside this class.
        AppState.setState(0);
        restartFlag = getIntent().getIntExtra("Restart", 0);
        mainImage = findViewById(R.id.imgMain);
        closeText = findViewById(R.id.tvClose);
        // A fresh start measures the screen into AppState for later layout. A restart skips that
        // and shows a waiting dialog and a loading image instead.
        if (restartFlag == 0) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(outMetrics);
                AppState.screenWidth = outMetrics.widthPixels;
            } else {
                // Falls back to 720 px when no WindowManager is available. The guest agreement
                // dialog is then 648 px wide (0.9 × 720).
                AppState.screenWidth = 720;
            }
            // 获取状态栏高度
            WindowManager windowManager;
            int statusBarHeight;
            // On Android R and later, the status bar inset comes from the current window metrics.
            // Older versions read the resource id of the platform dimen status_bar_height by
            // reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && (windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE)) != null) {
                statusBarHeight = windowManager.getCurrentWindowMetrics().getWindowInsets()
                        .getInsets(WindowInsets.Type.statusBars()).top;
            } else {
                int status_height = 0;
                try {
                    Class<?> clazz = null;
                    clazz = Class.forName("com.android.internal.R$dimen");
                    Object object = clazz.newInstance();
                    String height = clazz.getField("status_bar_height").get(object).toString();
                    int resId = Integer.parseInt(height);
                    status_height = getResources().getDimensionPixelSize(resId);
                } catch (Exception e) {
                    // If the reflection fails, status_height stays 0, so closeText gets only the
                    // 12 dp margin below.
                    e.printStackTrace();
                }
                statusBarHeight = status_height;
            }
            AppState.statusBarHeight = statusBarHeight;
            // 设置closeText上边距
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) closeText.getLayoutParams();
            // Moves the close text below the transparent status bar. For example, an 80 px status
            // bar plus 12 dp at density 3 (36 px) gives a 116 px top margin.
            layoutParams.topMargin = AppState.statusBarHeight + AppUtils.dpToPx(this, 12.0F);
            closeText.setLayoutParams(layoutParams);
        } else {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = BaseActivity.showWaitingDialog(this, "重新载入...");
            }
            mainImage.setImageResource(R.drawable.img_loading);
        }
        // Registers the launcher during onCreate, because the activity result API rejects
        // registration once the activity has started.
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new WelcomeResultCallbacks(this));
        new PaymentCountdownTimer(this, 0).start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps it from outliving its window when the activity is
        // destroyed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            // Resets pay status and copies the saved user, book, unit and word positions from the
            // "YSMJFiles" preferences into AppState. The later branches compare server data
            // against these values.
            AppState.setPayStatus(0);
            Context appContext = MainApp.getInstance();
            SharedPreferences appPrefs = appContext.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
            AppState.userId = appPrefs.getInt("UserID", 0);
            AppState.userIndex = appPrefs.getInt("UserIndex", 0);
            AppState.bookId = appPrefs.getInt("BookID", 0);
            AppState.unitId = appPrefs.getInt("UnitID", 0);
            AppState.wordId = appPrefs.getInt("WordID", 0);
            appPrefs.getBoolean("AlreadyLogin", false);
            AppState.soundEffects = appPrefs.getBoolean("SoundEffects", true);
            appContext = MainApp.getInstance();
            // A saved AlreadyLogin flag chooses the login query; without it the guest query runs,
            // whose answer shows the agreement dialog.
            if (!appContext.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).getBoolean("AlreadyLogin", false)) {
                new ApiClient().queryAppInfo(String.valueOf(API_GUEST), this);
            } else {
                new ApiClient().queryUserLogin(String.valueOf(API_USER), this);
            }
        }
    }

    @Override
    public final void onResponse(final int requestId, String result, JSONArray data) {
        JSONArray item;
        // Row 0 of the guest answer holds the agreement text at index 0 and the token at index 5.
        // The token is stored before the dialog opens.
        if (requestId == API_GUEST) {                                          //初始化信息
            if (data != null) {
                item = data.optJSONArray(0);
                String message = item.optString(0);
                item.optString(4, "");
                String token = item.optString(5, "");
                item.optString(6, "");
                AppState.token = token;
                OrderItem termsDialog = new OrderItem(this, message, new WelcomeResultCallbacks(this));
                Dialog agreementDialog = termsDialog.dialog;
                if (agreementDialog != null && agreementDialog.getWindow() != null) {
                    agreementDialog.getWindow().setContentView(termsDialog.view);
                    // The dialog is 90% of the screen width (1080 px → 972 px) and cannot be
                    // dismissed with back; the cancel listener is still attached to it.
                    agreementDialog.getWindow().setLayout((int) (AppState.screenWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    agreementDialog.setCancelable(false);
                    agreementDialog.setOnCancelListener(new AgreementCancelListener(termsDialog, 1));
                    agreementDialog.getWindow().setDimAmount(0.7f);
                    agreementDialog.show();
                }
                return;
            }
            // A null guest answer cannot be recovered from: the app shows a toast and exits.
            Toast.makeText(MainApp.getInstance(), "App信息出错，退出后请重试。", Toast.LENGTH_SHORT).show();
            MainApp.exitApp();
            return;
        } else if (requestId == API_USER) {
            if (data != null) {
                // Index 12 equal to 2 means the account is signed in on another device. The
                // warning dialog stops the chain here, and none of the ready flags get set.
                int errorType = data.optInt(12, 0);
                if (errorType == 2) {
                    ConfirmDialog dialog = new ConfirmDialog(this, "重要提示", "系统检测到您的设备信息变化，可能您已从其他设备登录。您可在个人中心选择“重新登录”，以取回您的账号。\r\n\r\n点击取消按钮直接退出。", 4, new WelcomeResultCallbacks(this), false, false);
                    Button button = dialog.getButton(1);
                    String msg = "确定(8秒)";
                    button.setText(msg);
                    // The confirm button starts disabled, labelled with its countdown, and
                    // ButtonCountdownTimer is started on that button.
                    button.setEnabled(false);
                    dialog.show();
                    ButtonCountdownTimer clickListeners = new ButtonCountdownTimer(button, 0);
                    clickListeners.start();
                } else {
                    // Fields are read by position, and only indexes 0, 5, 6, 9 and 11 are kept.
                    // The other opt calls read values that are never used.
                    int userId = data.optInt(0, 0);
                    data.optInt(1, 0);
                    data.optInt(2, 0);
                    data.optString(3, "");
                    data.optString(4, "");
                    int isVip = data.optInt(5, 0);
                    JSONArray adItem = data.optJSONArray(6);
                    data.optJSONArray(7);
                    data.optString(8, "");
                    String token = data.optString(9, "");
                    data.optString(10, "");
                    int defaultBookId = data.optInt(11, 0);
                    data.optInt(12, 0);
                    AppState.defaultBookId = defaultBookId;
                    AppState.isVip = isVip > 0;
                    AppState.token = token;
                    // The server's default book is used only when no book is saved. With a saved 0
                    // and a default of 12, the book becomes 12; with a saved 5, it stays 5.
                    if (AppState.getBookId() <= 0 && defaultBookId > 0) {
                        AppState.setBookId(defaultBookId);
                    }
                    // A server user id of 0 keeps the saved id. A new id is adopted only when none
                    // is saved: saved 0 and server 42 gives 42. Saved 17 and server 42 shows an
                    // error toast and stops the chain, so the welcome screen stays open.
                    if (userId > 0 && AppState.userId != userId) {
                        if (AppState.userId > 0) {
                            Context context = MainApp.getInstance();
                            Toast.makeText(context, "用户信息出错，请退出后重试。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        AppState.setUserId(userId);
                    }
                    if (AppState.userId > 0) {
                        if (restartFlag == 0) {
                            // A launch ad is considered only on a fresh start, for a non-VIP user,
                            // and only the first entry of the ad list is used.
                            if (!AppState.isVip && adItem != null && adItem.length() > 0) {
                                item = adItem.optJSONArray(0);
                                String adName = item.optString(0, "");
                                String adUrl = item.optString(1, "");
                                int adStyle = item.optInt(2, 0);
                                int adOption = item.optInt(3, 0);
                                String adPath = item.optString(4, "");
                                // For option 0, a link containing "wxlink?" gets "&source=" plus
                                // the package name appended after its existing query.
                                if (adOption == 0 && adUrl.contains("wxlink?")) {
                                    adUrl += "&source=com.brineria.xxyydctbx";
                                }
                                // When the ad qualifies, the book query is still sent, but
                                // configReady stays false. AdCallback then takes over after the ad
                                // file downloads into files/adv.
                                if (adStyle == 1 && (adOption == 0 || adOption == 2)
                                        && isInsideFolder(getFilesDir() + "/adv/", adName)) {
                                    new ApiClient().queryBookInfo(String.valueOf(API_NEXT), this);
                                    FileDownloader.downloadFile(adPath, getFilesDir() + "/adv/", adName, new AdCallback(this, adOption, adUrl));
                                    return;
                                }
                            }
                        }
                        // Without an ad, configReady is set at once, so only adReady and dataReady
                        // are left for goToMainIfReady.
                        configReady = true;
                        new ApiClient().queryBookInfo(String.valueOf(API_NEXT), this);
                        return;
                    } else {
                        Toast.makeText(this, "用户信息出错", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        } else if (requestId == API_NEXT) {//初始化信息
            // The book answer is a flat array: the title, full title, zip file name and zip URL
            // sit at indexes 22 to 25, and index 33 above 0 marks the book purchased.
            if (data != null) {
                data.optInt(0, 0);
                data.optInt(1, 0);
                data.optInt(2, 0);
                data.optInt(3, 0);
                data.optInt(4, 0);
                data.optInt(5, 0);
                data.optInt(6, 0);
                data.optInt(7, 0);
                data.optInt(8, 0);
                data.optInt(9, 0);
                data.optInt(10, 0);
                data.optInt(11, 0);
                data.optInt(12, 0);
                data.optInt(13, 0);
                data.optInt(14, 0);
                data.optInt(15, 0);
                data.optInt(16, 0);
                data.optInt(17, 0);
                data.optInt(18, 0);
                data.optInt(19, 0);
                data.optInt(20, 0);
                data.optInt(21, 0);
                String bookName = data.optString(22, "");
                String bookFullName = data.optString(23, "");
                String bookFile = data.optString(24, "");
                String bookPath = data.optString(25, "");
                data.optInt(26, 0);
                data.optInt(27, 0);
                data.optString(28, "");
                data.optString(29, "");
                data.optInt(30, 0);
                data.optString(31, "");
                data.optString(32, "");
                int numValue = data.optInt(33, 0);
                appConfig = new BookInfo();
                appConfig.zipName = bookFile;
                appConfig.zipUrl = bookPath;
                appConfig.title = bookName;
                appConfig.subtitle = bookFullName;
                appConfig.purchased = numValue > 0;
                AppState.bookInfo = appConfig;

                // The book zip is queued only when its name stays inside files/app, per
                // isInsideFolder.
                if (isInsideFolder(getFilesDir() + "/app/", bookFile)) {
                    FileDownloader.downloadFile(bookPath, getFilesDir() + "/app/", bookFile, new TaskCallback(22));
                }
                // 线程池已关闭时重新创建
                if (((ExecutorService) (downloadManager = DownloadManager.getInstance(this)).executor).isShutdown()) {
                    DownloadManager holder = downloadManager;
                    if (((ExecutorService) holder.executor).isShutdown()) {
                        holder.executor = Executors.newFixedThreadPool(3);
                    }
                }

                ApiClient apiClient = new ApiClient();
                String funcId = String.valueOf(API_MAXUNIT);
                // The unit-list request is built by hand instead of through an ApiClient query
                // method. It sends funcid 121 and the current book id as signed parameters and
                // runs as a FetchTask on ApiClient's secondary executor; its answer comes back as
                // API_MAXUNIT.
                HashMap map = new HashMap<>();
                map.put("funcid", funcId);
                map.put("bookid", String.valueOf(AppState.getBookId()));
                String params = apiClient.encodeSignedParams(map, this);
                ApiRequest apiRequest = new ApiRequest(params, 3, false);
                FetchTask fetchTask = new FetchTask("https://api.example/v3/bookdata/smallunit",
                        apiRequest, this, 4);
                ((ExecutorService) apiClient.secondary).submit(fetchTask);
                return;
            }
        } else if (requestId == API_MAXUNIT) {
            // Each row is one unit. Only rows with a state above 0 are kept, and these are
            // appended to the book in server order, together with any units already there.
            if (data != null && appConfig != null) {
                currentUnit = null;
                String folderPath = getFilesDir() + "/book" + AppState.getBookId() + "/unit/";
                File bookFile = new File(folderPath);
                if (bookFile.exists() || bookFile.mkdirs()) {
                    for (int i = 0; i < data.length(); i++) {
                        item = data.optJSONArray(i);
                        int unit_id = item.optInt(0, 0);
                        String unit_name = item.optString(1, "");
                        String unit_file = item.optString(2, "");
                        String unit_url = item.optString(3, "");
                        int unit_state = item.optInt(4, 0);
                        item.optInt(5, 0);
                        int sort_order = item.optInt(6, 0);
                        String cover_url = item.optString(7, "");
                        String cover_path = item.optString(8, "");
                        if (unit_state > 0) {
                            UnitItem unitItem = new UnitItem();
                            unitItem.spells = new ArrayList<>();
                            unitItem.coverUrl = "";
                            unitItem.coverPath = "";
                            unitItem.spellCount = 0;
                            unitItem.sortOrder = 0;
                            unitItem.id = unit_id;
                            unitItem.title = unit_name;
                            unitItem.fileName = unit_file;
                            unitItem.url = unit_url;
                            appConfig.units.size();
                            unitItem.sortOrder = sort_order;
                            unitItem.coverUrl = cover_url;
                            unitItem.coverPath = cover_path;
                            appConfig.units.add(unitItem);
                            // Picks the unit matching the saved UnitID. With saved id 7 and kept
                            // units 5 and 7, unit 7 is chosen. With a saved id of 9 that is not
                            // present, the fallback below picks the first kept unit, 5.
                            if (AppState.unitId == unit_id) {
                                currentUnit = unitItem;
                            }
                            // A unit file is downloaded into files/book<id>/unit only when it has
                            // both a name and a URL, and the name stays inside that folder.
                            if (!TextUtils.isEmpty(unitItem.fileName) && !TextUtils.isEmpty(unitItem.url)
                                    && isInsideFolder(folderPath, unitItem.fileName)) {
                                downloadManager.download(unitItem.url, folderPath, unitItem.fileName);
                            }
                        }
                    }
                    if (currentUnit == null && !appConfig.units.isEmpty()) {
                        currentUnit = appConfig.units.get(0);
                    }
                    appConfig.currentUnit = currentUnit;
                    if (currentUnit != null) {
                        ApiClient apiClient = new ApiClient();
                        String bnId = String.valueOf(currentUnit.id);
                        apiClient.queryWordVideoList(String.valueOf(API_UNITWORD), bnId, this);
                    } else {
                        // no unit, so no word's video to wait for: the main screen says so
                        adReady = true;
                        goToMainIfReady(this);
                    }
                }
            }
        } else if (requestId == API_UNITWORD) {
            // Each row is one word of the current unit. Every row becomes a SpellItem whose index
            // is its row position, whatever its other fields hold.
            if (data != null && currentUnit != null) {
                String folderPath = getFilesDir() + "/book" + AppState.getBookId() + "/video/";
                File bookFile = new File(folderPath);
                if (bookFile.exists() || bookFile.mkdirs()) {
                    int ii = 0;
                    int wordId = 0;
                    for (int i = 0; i < data.length(); i++) {
                        item = data.optJSONArray(i);
                        int word_id = item.optInt(0, 0);
                        String word_en = item.optString(1, "");
                        String word_cn = item.optString(2, "");
                        item.optString(3, "");
                        item.optString(4, "");
                        item.optString(5, "");

                        String video_name = item.optString(6, "");
                        String video_url = item.optString(7, "");
                        String audio_name = item.optString(8, "");
                        String audio_url = item.optString(9, "");
                        SpellItem spell = new SpellItem();
                        spell.id = word_id;
                        spell.text = word_en;
                        // A "|" in the Chinese meaning becomes a line break, so "a|b" is shown on
                        // two lines.
                        spell.chinese = word_cn.replace("\u007C", "\r\n");
                        spell.videoName = video_name;
                        spell.videoUrl = video_url;
                        spell.audioName = audio_name;
                        spell.audioUrl = audio_url;
                        spell.index = i;
                        currentUnit.spells.add(spell);
                        // Records the row position of the saved WordID. With rows 30, 31, 32 and a
                        // saved 31, position 1 is chosen; when nothing matches, position 0 is
                        // used.
                        if (AppState.wordId == word_id) {
                            wordId = i;
                        }
                        if (!TextUtils.isEmpty(spell.videoName) && !TextUtils.isEmpty(spell.videoUrl)
                                && isInsideFolder(folderPath, spell.videoName)) {
                            downloadManager.download(spell.videoUrl, folderPath, spell.videoName);
                        }
                        // Counts every row, since none are skipped, so spellCount equals the
                        // number of rows in the answer.
                        ii++;
                    }
                    // With an empty word list nothing is watched, so adReady is set here to let
                    // the main screen open.
                    if (currentUnit.spells.isEmpty()) {
                        // no word's video to wait for: the main screen says the unit has no words
                        adReady = true;
                        goToMainIfReady(this);
                        return;
                    }
                    currentUnit.currentSpell = currentUnit.spells.get(wordId);
                    String audioUrl = currentUnit.currentSpell.videoUrl;
                    // Watches the WorkManager jobs tagged with the current word's video URL.
                    // WelcomeResultCallbacks gets each status change for that download.
                    WorkManager.getInstance(this).getWorkInfosByTagLiveData(audioUrl).observe(this, new WelcomeResultCallbacks(this));
                    currentUnit.spellCount = ii;
                }
            }
        }
    }

    @Override
    public final void onError(String message) {
        Context context = this;
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
