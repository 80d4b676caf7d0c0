package com.brineria.xxyydctbx;

import app.fetchtask.FetchTask;

import ViewTasks.ViewTaskHelper;

import records.CourseRecord;

import api.AdCallback;
import api.ApiRequest;

import dialogs.ConfirmDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.iu4e28I1u4e28II_2;
import androidx.fragment.app.u3007Ou30078o_2;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.v8s2_2;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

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

import util.AppUtils;

import common.ApiClient;
import common.CourseUtils;
import common.OrderItem;
import common.QueryCallable;
import common.RoomDb;
import common.WorkManagerHolder;
import common.WorkTaskExecutor;

import maps.SourceMap;

import observers.SourceWrapper;

import org.json.JSONArray;

import callbacks.ActivityCallback;
import callbacks.AppItemTag;
import callbacks.ClickListeners;

import listener.ApiResponseListener;

import database.ListItemHolder;
import database.SOQLDatagBase;
import database.TrackingLiveData;

import state.AppState;

import tasks.TaskCallback;

import threadpool.ThreadPoolHolder;

import usersession.BookInfo;

import wordmodels.SpellItem;
import wordmodels.UnitItem;

public class WelcomeActivity extends BaseActivity implements ApiResponseListener {
    static final int API_GUEST = 91;
    static final int API_USER = 97;
    static final int API_NEXT = 101;
    static final int API_MAXUNIT = 121;
    static final int API_UNITWORD = 122;

    public int restartFlag;
    public boolean firstResume = true;
    public TextView closeText;
    public ImageView mainImage;
    public Dialog loadingDialog;
    public boolean adReady = false;
    public boolean dataReady = false;
    public boolean configReady = false;
    public boolean hasPendingStart = false;
    public BookInfo appConfig;
    public AppItemTag loaderThread;
    public ThreadPoolHolder threadPoolHolder;
    public UnitItem currentBook;

    private static boolean isInsideFolder(String folder, String name) {
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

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
        immersionBar.〇OoOO〇O();
        immersionBar.銱傿();
        AppState.setState(0);
        restartFlag = getIntent().getIntExtra("Restart", 0);
        mainImage = (ImageView) findViewById(R.id.imgMain);
        closeText = (TextView) findViewById(R.id.tvClose);
        if (restartFlag == 0) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(outMetrics);
                AppState.screenWidth = outMetrics.widthPixels;
            } else {
                AppState.screenWidth = 720;
            }
            // 获取状态栏高度
            WindowManager windowManager;
            int statusBarHeight;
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
                    e.printStackTrace();
                }
                statusBarHeight = status_height;
            }
            AppState.statusBarHeight = statusBarHeight;
            // 设置closeText上边距
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) closeText.getLayoutParams();
            layoutParams.topMargin = AppState.statusBarHeight + AppUtils.dp2px(this, 12.0F);
            closeText.setLayoutParams(layoutParams);
        } else {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = BaseActivity.showLoadingDialog(this, "重新载入...");
            }
            mainImage.setImageResource(R.drawable.img_loading);
        }
        registerForActivityResult(new u3007Ou30078o_2(2), new ActivityCallback(this));
        new AppItemTag(this, 0).start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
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
            if (!appContext.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).getBoolean("AlreadyLogin", false)) {
                ApiClient ApiClient = new ApiClient();
                ApiClient.fetchGuest(String.valueOf(API_GUEST), this);
            } else {
                ApiClient ApiClient = new ApiClient();
                ApiClient.fetchUser(String.valueOf(API_USER), this);
            }
        }
    }

    @Override
    public final void onRequestResult(final int requestId, String result, JSONArray data) {
        JSONArray item;
        if (requestId == API_GUEST) {                                          //初始化信息
            if (data != null) {
                item = data.optJSONArray(0);
                String message = item.optString(0);
                item.optString(4, "");
                String token = item.optString(5, "");
                item.optString(6, "");
                AppState.token = token;
                OrderItem orderItem = new OrderItem(this, message, new ActivityCallback(this));
                Dialog wxDialog = (Dialog) orderItem.dialog;
                if (wxDialog != null && wxDialog.getWindow() != null) {
                    wxDialog.getWindow().setContentView((View) orderItem.view);
                    wxDialog.getWindow().setLayout((int) (AppState.screenWidth * 0.9), -2);
                    wxDialog.setCancelable(false);
                    wxDialog.setOnCancelListener(new iu4e28I1u4e28II_2(orderItem, 1));
                    wxDialog.getWindow().setDimAmount(0.7f);
                    wxDialog.show();
                }
                return;
            }
            Toast.makeText(MainApp.getInstance(), "App信息出错，退出后请重试。", Toast.LENGTH_SHORT).show();
            MainApp.exitApp();
            return;
        } else if (requestId == API_USER) {
            if (data != null) {
                int errorType = data.optInt(12, 0);
                if (errorType == 2) {
                    ConfirmDialog dialog = new ConfirmDialog(this, "重要提示", "系统检测到您的设备信息变化，可能您已从其他设备登录。您可在个人中心选择“重新登录”，以取回您的账号。\r\n\r\n点击取消按钮直接退出。", 4, new ActivityCallback(this), false, false);
                    Button button = dialog.getButton(1);
                    String msg = "确定(8秒)";
                    button.setText(msg);
                    button.setEnabled(false);
                    dialog.show();
                    ClickListeners clickListeners = new ClickListeners(button, 0);
                    clickListeners.start();
                } else {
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
                    int memberLevel = data.optInt(11, 0);
                    data.optInt(12, 0);
                    AppState.memberLevel = memberLevel;
                    AppState.isVip = isVip > 0;
                    AppState.token = token;
                    if (AppState.getBookId() <= 0 && memberLevel > 0) {
                        AppState.setBookId(memberLevel);
                    }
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
                            if (!AppState.isVip && adItem != null && adItem.length() > 0) {
                                item = adItem.optJSONArray(0);
                                String adName = item.optString(0, "");
                                String adUrl = item.optString(1, "");
                                int adStyle = item.optInt(2, 0);
                                int adOption = item.optInt(3, 0);
                                String adPath = item.optString(4, "");
                                if (adOption == 0 && adUrl.contains("wxlink?")) {
                                    adUrl += "&source=com.brineria.xxyydctbx";
                                }
                                if (adStyle == 1 && (adOption == 0 || adOption == 2)
                                        && isInsideFolder(getFilesDir() + "/adv/", adName)) {
                                    ApiClient ApiClient = new ApiClient();
                                    ApiClient.fetchNext(String.valueOf(API_NEXT), this);
                                    FileDownloader.downloadFile(adPath, getFilesDir() + "/adv/", adName, new AdCallback(this, adOption, adUrl));
                                    return;
                                }
                            }
                        }
                        configReady = true;
                        ApiClient ApiClient = new ApiClient();
                        ApiClient.fetchNext(String.valueOf(API_NEXT), this);
                        return;
                    } else {
                        Toast.makeText(this, "用户信息出错", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        } else if (requestId == API_NEXT) {//初始化信息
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
                appConfig.hasAudio = numValue > 0;
                AppState.bookInfo = appConfig;

                if (isInsideFolder(getFilesDir() + "/app/", bookFile)) {
                    FileDownloader.downloadFile(bookPath, getFilesDir() + "/app/", bookFile, new TaskCallback(22));
                }
                // 线程池已关闭时重新创建
                if (((ExecutorService) (threadPoolHolder = ThreadPoolHolder.obtain(this)).executor).isShutdown()) {
                    ThreadPoolHolder holder = threadPoolHolder;
                    if (((ExecutorService) holder.executor).isShutdown()) {
                        holder.executor = Executors.newFixedThreadPool(3);
                    }
                }

                ApiClient ApiClient = new ApiClient();
                String funcId = String.valueOf(API_MAXUNIT);
                HashMap map = new HashMap<>();
                map.put("funcid", funcId);
                map.put("bookid", String.valueOf(AppState.getBookId()));
                String params = ApiClient.buildParams(map, this);
                ApiRequest apiRequest = new ApiRequest(params, 3, false);
                FetchTask fetchTask = new FetchTask("https://api.example/v3/bookdata/smallunit",
                        apiRequest, this, 4);
                ((ExecutorService) ApiClient.executor).submit(fetchTask);
                return;
            }
        } else if (requestId == API_MAXUNIT) {
            if (data != null && appConfig != null) {
                currentBook = null;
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
                            unitItem.name = unit_name;
                            unitItem.fileName = unit_file;
                            unitItem.url = unit_url;
                            ((ArrayList) appConfig.units).size();
                            unitItem.sortOrder = sort_order;
                            unitItem.coverUrl = cover_url;
                            unitItem.coverPath = cover_path;
                            ((ArrayList) appConfig.units).add(unitItem);
                            if (AppState.unitId == unit_id) {
                                currentBook = unitItem;
                            }
                            if (!TextUtils.isEmpty(unitItem.fileName) && !TextUtils.isEmpty(unitItem.url)
                                    && isInsideFolder(folderPath, unitItem.fileName)) {
                                threadPoolHolder.download(unitItem.url, folderPath, unitItem.fileName);
                            }
                        }
                    }
                    if (currentBook == null && !((ArrayList) appConfig.units).isEmpty()) {
                        currentBook = (UnitItem) ((ArrayList) appConfig.units).get(0);
                    }
                    appConfig.currentUnit = currentBook;
                    if (currentBook != null) {
                        ApiClient ApiClient = new ApiClient();
                        String bnId = String.valueOf(currentBook.id);
                        ApiClient.fetchWithArg(String.valueOf(API_UNITWORD), bnId, this);
                    }
                }
            }
        } else if (requestId == API_UNITWORD) {
            if (data != null && currentBook != null) {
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

                        String word_audio = item.optString(6, "");
                        String word_url = item.optString(7, "");
                        String pic_url = item.optString(8, "");
                        String pic_name = item.optString(9, "");
                        SpellItem spell = new SpellItem();
                        spell.id = word_id;
                        spell.english = word_en;
                        spell.chinese = word_cn.replace("\u007C", "\r\n");
                        spell.audioName = word_audio;
                        spell.audioUrl = word_url;
                        spell.pictureUrl = pic_url;
                        spell.pictureName = pic_name;
                        spell.index = i;
                        currentBook.spells.add(spell);
                        if (AppState.wordId == word_id) {
                            wordId = i;
                        }
                        if (!TextUtils.isEmpty(spell.audioName) && !TextUtils.isEmpty(spell.audioUrl)
                                && isInsideFolder(folderPath, spell.audioName)) {
                            threadPoolHolder.download(spell.audioUrl, folderPath, spell.audioName);
                        }
                        ii++;
                    }
                    currentBook.currentSpell = (SpellItem) currentBook.spells.get(wordId);
                    String audioUrl = currentBook.currentSpell.audioUrl;
                    ViewTaskHelper workManager = ViewTaskHelper.getInstance(this);
                    WorkManagerHolder wmHolder = workManager.workDatabase.workSpecDao();
                    String sql = "SELECT id, state, output, run_attempt_count, generation FROM workspec WHERE id IN\n            (SELECT work_spec_id FROM worktag WHERE tag=?)";
                    SOQLDatagBase statement = SOQLDatagBase.acquire(1, sql);
                    if (audioUrl == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindString(1, audioUrl);
                    }
                    WorkDatabase db = wmHolder.database;
                    String[] tableNames = {"WorkTag", "WorkProgress", "workspec", "worktag"};
                    QueryCallable queryCallable = new QueryCallable(wmHolder, statement);
                    ListItemHolder listItemHolder = db.p1lo7ix4h1;
                    String[] resolvedTableNames = listItemHolder.resolveViews(tableNames);
                    for (String tableName : resolvedTableNames) {
                        Map observerMap = listItemHolder.tableIdLookup;
                        String lowercase = tableName.toLowerCase(Locale.US);
                        if (!observerMap.containsKey(lowercase)) {
                            throw new IllegalArgumentException("There is no table with name ".concat(tableName).toString());
                        }
                    }
                    RoomDb roomDb = listItemHolder.liveDataContainer;
                    TrackingLiveData trackingLiveData
                            = new TrackingLiveData((WorkDatabase_Impl) roomDb.database, roomDb, queryCallable,
                            resolvedTableNames);
                    CourseRecord dispatcher = CourseUtils.courseRecord;
                    WorkTaskExecutor taskExecutor = workManager.taskExecutor;
                    Object key = new Object();
                    MediatorLiveData mediatorLiveData = new MediatorLiveData();
                    SourceMap sourceMap = mediatorLiveData.mSources = new SourceMap();
                    SourceWrapper sourceWrapper = new SourceWrapper(taskExecutor, key, dispatcher, mediatorLiveData);
                    v8s2_2 newSource = new v8s2_2(trackingLiveData, sourceWrapper);
                    v8s2_2 existing = (v8s2_2) sourceMap.putIfAbsent(trackingLiveData, newSource);
                    if (existing != null && existing.mObserver != sourceWrapper) {
                        throw new IllegalArgumentException(
                                "This source was already added with the different observer");
                    }
                    if (existing == null && mediatorLiveData.mActiveCount > 0) {
                        trackingLiveData.observeForever(newSource);
                    }
                    mediatorLiveData.observe(this, new ActivityCallback(this));
                    currentBook.spellCount = ii;
                }
            }
        }
    }

    @Override
    public final void showToast(String message) {
        Context context = this;
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
