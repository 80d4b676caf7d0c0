/*
 * Shows the current book's units in a grid and turns the server's word list for a chosen unit into
 * SpellItems. onCreate makes the book's unit folder, sizes grid cells from the screen width, fills
 * the grid from AppState.bookInfo.units through ListAdapter and hands taps to ItemClickHandler.
 * onResponse, for result type 122 with unitData set, replaces that unit's spells and queues each
 * word's video with DownloadManager. It then closes the screen through finishWithResult(true) so
 * the caller learns a new unit was picked. progressDialog is dismissed on both the finish path and
 * the destroy path.
 */
package com.brineria.xxyydctbx.Main;

import wordmodels.SpellItem;
import wordmodels.UnitItem;

import app.auth.ItemClickHandler;
import app.auth.ClickDispatcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.bases.BaseActivity;
import com.brineria.xxyydctbx.utilities.AutoRowHeightGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppUtils;

import app.list.ListAdapter;

import org.json.JSONArray;

import listener.ApiResponseListener;

import state.AppState;
import download.DownloadManager;

public class WordUnitActivity extends BaseActivity implements ApiResponseListener {
    public Toolbar toolbar;
    public AutoRowHeightGridView gridView;
    public ArrayList unitList;
    /**
     * Dismissed and cleared by finishWithResult and onDestroy; may be null.
     */
    public Dialog progressDialog;
    /**
     * Grid cell height in pixels, computed in onCreate.
     */
    public int itemHeight;
    /**
     * Unit that a type-122 response fills; such responses are ignored while this is null.
     */
    public UnitItem unitData;
    public String unitDir;

    /**
     * With notify true, reports RESULT_OK with result_key set to NewUnit before finishing. With
     * false, the screen just closes without setting a result here.
     */
    public final void finishWithResult(boolean notify) {

        if (notify) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result_key", "NewUnit");
            setResult(Activity.RESULT_OK, resultIntent);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordunit);
        //标题栏的初始化和相关事件处理
        toolbar = findViewById(R.id.common_title);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        LinearLayout toolbar_left_llt = toolbar.findViewById(R.id.llLeft);

        ImmersionBar immersionBar = ImmersionBar.with(this);       //初始化设置
        immersionBar.transparentStatusBar();
        immersionBar.init();
        ImmersionBar.setTitleBar(this, ImmersionBar.getStatusBarHeight(this), toolbar);

        tvTitle.setText("选择单元");

        toolbar_left_llt.setOnClickListener(new ClickDispatcher(this, 18));

        gridView = findViewById(R.id.gvUnitlist);
        unitDir = this.getFilesDir() + "/book" + AppState.getBookId() + "/unit/";
        File file = new File(unitDir);
        // If the folder can't be created, onCreate returns before the grid gets columns, an
        // adapter or a click handler.
        if (!file.exists()) {
            if (!file.mkdirs())
                return;          //创建目录失败
        }

        int edgeMargin = AppUtils.dpToPx(this, 16.0f);
        int size = AppUtils.dpToPx(this, 8.0f);

        // Tablets get three columns and phones two. Cell height is the column width minus 8 dp,
        // times 0.618. On a 1080 px phone with 16 dp as 48 px and 8 dp as 24 px: (1080 - 48) / 2 =
        // 516, minus 24 is 492, and times 0.618 gives 304.
        if (AppUtils.isTablet(MainApp.getInstance())) {
            itemHeight = (int) (((double) ((AppState.screenWidth - edgeMargin) / 3 - size) * 0.618));
            gridView.setNumColumns(3);

        } else {
            itemHeight = (int) (((double) ((AppState.screenWidth - edgeMargin) / 2 - size) * 0.618));
            gridView.setNumColumns(2);
        }

        // AppState.bookInfo must already be set here; only its unit list is checked.
        unitList = AppState.bookInfo.units;
        if (unitList == null || unitList.isEmpty()) {
            Toast.makeText(this, "没有单元信息。", Toast.LENGTH_LONG).show();
            return;
        }

        ListAdapter adapter = new ListAdapter(this, this, unitList);
        gridView.setAdapter(adapter);

        // Item taps go to ItemClickHandler with code 2.
        gridView.setOnItemClickListener(new ItemClickHandler(this, 2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog from outliving its window when the screen is destroyed
        // without going through finishWithResult.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    @Override
    public final void onResponse(int resultType, String errmsg, JSONArray dataArray) {
        // i is declared outside the loop because its final value, the row count, becomes
        // spellCount.
        int i;
        // 122: spell list of the selected unit
        if (resultType == 122) {
            if (dataArray != null && unitData != null) {
                JSONArray item;
                int id;
                String text, chinese, pron_en, pron_us, time, videoName, videoUrl, audioName, audioUrl;
                SpellItem spellItem;

                DownloadManager downloadManager = DownloadManager.getInstance(this);
                // Replaces a shut-down pool with a three-thread one so the video downloads below
                // can be queued.
                if (((ExecutorService) downloadManager.executor).isShutdown()) {
                    if (((ExecutorService) downloadManager.executor).isShutdown())
                        downloadManager.executor = Executors.newFixedThreadPool(3);
                }

                // Old words are cleared before the folder check, so a folder that can't be created
                // leaves the unit empty and the screen open.
                unitData.spells.clear();

                String dir = this.getFilesDir() + "/book" + AppState.getBookId() + "/video/";
                File file = new File(dir);
                if (!file.exists()) {
                    if (!file.mkdirs())
                        return;          //创建目录失败
                }

                // Each row is a JSON array read by position: 0 is the id, 1 the word, 2 the
                // meaning, 6 and 7 the video name and URL, and 8 and 9 the audio name and URL.
                // Missing fields fall back to 0 or an empty string.
                for (i = 0; i < dataArray.length(); i++) {
                    item = dataArray.optJSONArray(i);
                    id = item.optInt(0, 0);
                    text = item.optString(1, "");
                    chinese = item.optString(2, "");
                    pron_en = item.optString(3, "");
                    pron_us = item.optString(4, "");
                    time = item.optString(5, "");
                    videoName = item.optString(6, "");
                    videoUrl = item.optString(7, "");
                    audioName = item.optString(8, "");
                    audioUrl = item.optString(9, "");

                    spellItem = new SpellItem();
                    spellItem.id = id;
                    spellItem.text = text;
                    // A "|" in the meaning becomes a line break, so "a|b" shows on two lines.
                    spellItem.chinese = chinese.replace("|", "\r\n");
                    spellItem.videoName = videoName;
                    spellItem.videoUrl = videoUrl;
                    spellItem.audioName = audioName;
                    spellItem.audioUrl = audioUrl;
                    // index keeps the row's position in the response.
                    spellItem.index = i;
                    unitData.spells.add(spellItem);

                    // A video downloads only when it has both a name and a URL and the name stays
                    // inside the video folder.
                    if (!TextUtils.isEmpty(spellItem.videoName) && !TextUtils.isEmpty(spellItem.videoUrl)
                            && isInsideDir(dir, spellItem.videoName))
                        downloadManager.download(spellItem.videoUrl, dir, spellItem.videoName);
                }

                // A unit with no words has no current word; the main screen then says so.
                unitData.currentSpell = unitData.spells.isEmpty() ? null : unitData.spells.get(0);
                unitData.spellCount = i;

                finishWithResult(true);
            }
        }
    }

    @Override
    public final void onError(String error) {

    }

    /**
     * Same containment check as in the dictation screen: canonical paths, a separator-bounded
     * prefix, true on null input and false when resolution fails.
     */
    private static boolean isInsideDir(String dir, String name) {
        if (dir == null || name == null)
            return true;
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
