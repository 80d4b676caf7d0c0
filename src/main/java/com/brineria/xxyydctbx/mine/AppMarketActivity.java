/*
 * Loads an app catalogue through a signed network request and shows it in a list, fetching one
 * icon per entry into a private directory. onCreate shows a waiting dialog, submits the request
 * and prepares the icon directory. The fetch task reports back through onResponse or onError.
 * onResponse turns each returned row into a WordItem, keeps only rows whose icon can be stored
 * inside that directory, starts their icon downloads and binds the list. onError only drops the
 * waiting dialog, and onDestroy releases the dialog and stops the download executor.
 */
package com.brineria.xxyydctbx.mine;

import app.auth.ClickDispatcher;
import app.fetchtask.FetchTask;
import app.list.EmptyItemClickListener;
import app.list.ListAdapter;
import app.list.AppMarketLayoutListener;
import app.list.WordItem;

import request.ApiRequest;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.bases.BaseActivity;
import com.brineria.xxyydctbx.utilities.UpdateAppManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import app.util.AppUtils;

import app.api.ApiClient;

import org.json.JSONArray;

import listener.ApiResponseListener;

import download.DownloadManager;

public class AppMarketActivity extends BaseActivity implements ApiResponseListener {
    public static final int DEFAULT_VALUE = 0;
    public Toolbar toolbar;
    public Dialog loadingDialog;
    public UpdateAppManager updateManager;
    public DownloadManager iconDownloader;
    /**
     * Absolute path under the app's files directory, ending in a separator; it is both the
     * download target for icons and the base that isInsideDirectory checks names against.
     */
    public String appDirectory;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appmarket);
        toolbar = findViewById(R.id.common_title);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        LinearLayout llLeft = toolbar.findViewById(R.id.llLeft);
        //使用沉浸式
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.init();
        ImmersionBar.setTitleBar(this, ImmersionBar.getStatusBarHeight(this), new View[]{toolbar});

        tvTitle.setText("示例应用商店");
        llLeft.setOnClickListener(new ClickDispatcher(this, 10));

        // Held in a field so onError and onDestroy can dismiss it; each of them nulls the field
        // after dismissing, so a second call does nothing.
        loadingDialog = BaseActivity.showWaitingDialog(this, "加载中...");
        iconDownloader = DownloadManager.getInstance(this);

        ApiClient apiClient = new ApiClient();
        // The map carries function id 123, which onResponse matches on later, plus the device
        // brand code; encodeSignedParams turns it into the request body.
        HashMap params = new HashMap<>();
        params.put("funcid", String.valueOf(123));
        params.put("brand", AppUtils.getBrandCode());
        String body = apiClient.encodeSignedParams(params, this);
        ApiRequest request = new ApiRequest(body, 3, false);
        // The task is given this activity as its ApiResponseListener, so the result arrives
        // through onResponse or onError rather than as a return value.
        FetchTask task = new FetchTask("https://app.service.example/v3/Ufiles/marketapp", request, this, 4);
        ((ExecutorService) apiClient.secondary).submit(task);

        appDirectory = getFilesDir() + "/app/";
        File file = new File(appDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if(iconDownloader != null) {
            // shutdown stops the executor from accepting new downloads, but tasks that were
            // already submitted may still run to the end.
            if(!((ExecutorService) iconDownloader.executor).isShutdown()) {
                ((ExecutorService) iconDownloader.executor).shutdown();
            }
            iconDownloader = null;
        }

        if(updateManager != null)
        {
            updateManager.cancel();
            updateManager = null;
        }
    }

    @Override
    public final void onError(String errMsg) {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    @Override
    public final void onResponse(int nFuncID, String strRemark, JSONArray rows) {
        // Any other function id, or a null row array, falls through to onError below.
        if(nFuncID == 123 && rows != null) {
            List<WordItem> labels = new ArrayList<>();

            for (int i = 0; i < rows.length(); i++) {
                WordItem item = new WordItem();
                item.packageName = "";
                item.label = "";
                item.webUrl = "";
                item.apkFileName = "";
                item.apkUrl = "";

                // Each row is itself a JSON array whose columns are read by position; columns 2
                // and 3 are not read, and a missing column gives empty text or zero.
                JSONArray cols = rows.optJSONArray(i);
                item.packageName = cols.optString(0, "");
                item.label = cols.optString(1, "");
                item.apkFileName = cols.optString(4, "");
                item.apkUrl = cols.optString(5, "");
                String filenames = cols.optString(6, "");
                String urls = cols.optString(7, "");
                item.webUrl = cols.optString(8, "");
                item.level = cols.optInt(9, 0);
                item.count = cols.optInt(10, 0);
                item.rank = cols.optInt(11, 0);
                item.score = cols.optInt(12, 0);
                item.flag = cols.optInt(13, 0);

                // Columns 6 and 7 hold "##"-separated lists of icon file names and URLs, and only
                // the first entry of each is used, so "a.png##b.png" gives "a.png". An empty
                // column splits into a single empty string, which the isEmpty checks below reject.
                String[] flist = filenames.split("##");
                item.iconFileName = (flist.length > 0 ? flist[0] : "");
                flist = urls.split("##");
                item.iconUrl = (flist.length > 0 ? flist[0] : "");
                // A row with no icon URL or name, or with a name that resolves outside
                // appDirectory, is left out of the list entirely, not just shown without an icon.
                if(!TextUtils.isEmpty(item.iconUrl) && !TextUtils.isEmpty(item.iconFileName)
                        && isInsideDirectory(appDirectory, item.iconFileName)) {
                    iconDownloader.download(item.iconUrl, appDirectory, item.iconFileName);
                    labels.add(item);
                }
            }

            if (!labels.isEmpty()) {
                ListView listView = findViewById(R.id.lvApps);
                ListAdapter adapter = new ListAdapter(this, this, labels);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new EmptyItemClickListener());
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new AppMarketLayoutListener(this, listView));
                return;
            }
        }
        // No list to lay out, so AppMarketLayoutListener won't take the waiting dialog away.
        onError(strRemark);
    }

    /**
     * Resolves both paths canonically, which collapses ".." segments, then requires the target to
     * lie strictly below the base. For example, "icons/x.png" passes and "../x.png" fails. An
     * empty name resolves to the base itself, which lacks the trailing separator, so it fails too.
     * Any IOException while resolving counts as outside.
     */
    private static boolean isInsideDirectory(String directory, String name) {
        try {
            String base = new File(directory).getCanonicalPath();
            String target = new File(directory, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
