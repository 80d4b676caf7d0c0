/*
 * Shows textbook categories as tabs and the books of the selected category as a grid. onCreate
 * requests the category list (function 107) on an executor and sizes the grid. onResponse builds
 * the tabs from the 107 reply and selects a default one, which reaches the tab listener registered
 * earlier. A later 108 reply fills the shared books list and refreshes the adapter, but only when
 * its request id equals pendingNonce, so replies to superseded requests are ignored.
 */
package com.brineria.xxyydctbx.mine;

import app.fetchtask.FetchTask;

import request.ApiRequest;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.list.BookItemClickListener;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import app.list.BookTypeTabListener;
import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.bases.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import app.util.AppUtils;

import app.api.ApiClient;

import app.list.BookItem;
import app.list.NavBackListener;
import app.list.ItemGroup;
import app.list.BookListAdapter;

import org.json.JSONArray;

import listener.ApiResponseListener;

import state.AppState;

/**
 * 选择课本
 */
public class SelectBookActivity extends BaseActivity implements ApiResponseListener {
    public Toolbar toolbar;
    public LinearLayout baseLayout;
    public TabLayout tabLayout;
    public GridView booksGrid;
    // adapter
    public BookListAdapter bookAdapter;
    /**
     * Backing list for bookAdapter; onResponse refills it in place, so the adapter's view of it
     * stays valid across reloads.
     */
    public final ArrayList<BookItem> books = new ArrayList<>();

    public PopupWindow popupWindow;

    /**
     * Cover cell height in pixels derived from the grid width, with a height-to-width ratio of
     * 1.414.
     */
    public int columnHeight;
    public int columnCount;

    /**
     * Groups built from the 107 reply, in reply order; each one becomes a tab and is stored as
     * that tab's tag.
     */
    public ArrayList<ItemGroup> categories;

    /**
     * Only a 108 reply whose request id equals this value is applied to the grid.
     */
    public String pendingNonce;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectbook);
        // 标题栏
        toolbar = findViewById(R.id.common_title);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        LinearLayout llLeft = toolbar.findViewById(R.id.llLeft);
        // 沉浸式状态栏
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.init();
        // 标题栏适配状态栏
        ImmersionBar.setTitleBar(this, ImmersionBar.getStatusBarHeight(this), new View[]{toolbar});
        // 设置标题
        tvTitle.setText("选择课本");
        // 监听返回
        llLeft.setOnClickListener(new NavBackListener(this, 0));
        this.baseLayout = findViewById(R.id.llBase);
        this.tabLayout = findViewById(R.id.tlTitle);
        this.booksGrid = findViewById(R.id.gvBooks);
        // 课本分类切换
        BookTypeTabListener tabSelectedListener = new BookTypeTabListener(this, 1);
        // Registered before any tab exists, so the default selection made later in onResponse is
        // delivered to it.
        this.tabLayout.addOnTabSelectedListener(tabSelectedListener);
        Paint paint = new Paint();
        paint.setTextSize(AppUtils.dpToPx(this, 14.0F));
        // 课本分类
        this.categories = new ArrayList<>();
        // 获取课本分类信息
        ApiClient apiClient = new ApiClient();
        HashMap<String, String> rBody = new HashMap<>();
        // 107 is the same code onResponse checks to recognise the category reply.
        rBody.put("funcid", String.valueOf(107));
        rBody.put("marketid", "A");
        // 获取签名字符串
        String sign = apiClient.encodeSignedParams(rBody, this);
        // The signed parameter string is the request body; the fetch is then submitted to
        // apiClient.secondary so it runs off the UI thread and reports back through this listener.
        ApiRequest request = new ApiRequest(sign, 3, false);
        // 在线程池中请求课本分类
        FetchTask task = new FetchTask("https://app.bookservice.example/v3/bookdata/getbooktype", request,
                this, 4);
        ((ExecutorService) apiClient.secondary).submit(task);
        // 课本信息
        this.bookAdapter = new BookListAdapter(this);
        this.booksGrid.setAdapter(this.bookAdapter);
        this.booksGrid.setOnItemClickListener(new BookItemClickListener(this));
        // 平板显示4列，其余3列
        int numColumns = 4;
        // On tablets the grid gets 4 columns while columnCount is set to 2; otherwise both are 3.
        if (AppUtils.isTablet(MainApp.getInstance())) {
            this.columnCount = 2;
        } else {
            this.columnCount = 3;
            numColumns = 3;
        }
        // Width per column is screen width minus 16dp of margin, divided by the columns, minus 4dp
        // of spacing, then scaled by 1.414. If the screen is 1080 px and 16dp and 4dp come to 48
        // and 12 px, with 3 columns: (1080 - 48) / 3 = 344, 344 - 12 = 332, 332 * 1.414 = 469.4,
        // truncated to 469.
        this.columnHeight = (int) (((AppState.screenWidth
                - AppUtils.dpToPx(MainApp.getInstance(), 16.0F)) / numColumns
                - AppUtils.dpToPx(MainApp.getInstance(), 4.0F)) * 1.414);
        this.booksGrid.setNumColumns(numColumns);
    }

    /**
     *
     * @param pTacticsCode 请求的功能号
     * @param jArray 返回的信息
     */
    @Override
    public final void onResponse(int pTacticsCode, String requestId, JSONArray jArray) {
        // 课本分类
        if (pTacticsCode == 107) {
            // Emptied first, so a null reply leaves no groups and adds no tabs.
            this.categories.clear();
            TabLayout.Tab defaultTab = null;
            if (jArray != null) {
                ItemGroup category = null;
                String oldchapter = "";
                // Rows are [chapter, name]. A new group starts only when the chapter differs from
                // the previous non-empty one, so repeats that are not adjacent make separate
                // groups: A x, A y, B z, A w gives A{x, y}, B{z}, A{w}.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONArray arr = jArray.optJSONArray(i);
                    String chapter = arr.optString(0, "");
                    String bookName = arr.optString(1, "");
                    // 章节可能为空，判断非空
                    if (!TextUtils.isEmpty(chapter)) {
                        // 对比章节是否一似，不似
                        if (!chapter.equals(oldchapter)) {
                            // 创建新的对象-确定分类总章节
                            category = new ItemGroup();
                            category.items = new ArrayList<>();
                            category.name = chapter;
                            categories.add(category);
                        }
                        if (category != null) {
                            category.items.add(bookName);
                        }
                        // Rows with an empty chapter are skipped completely and do not reset
                        // oldchapter.
                        oldchapter = chapter;
                    }
                }
            }
            // 分类存在
            if (this.categories != null) {
                for (ItemGroup group : this.categories) {
                    // 创建标签
                    TabLayout.Tab tab = tabLayout.newTab();
                    String title = group.name;
                    // The group is stored as the tag so the tab carries its own list of book
                    // names.
                    tab.setText(title).setTag(group);
                    // 将标签添加到末尾（列表原为空时选中它）
                    tabLayout.addTab(tab);
                    // 默认选中名称含“小学”的分类
                    if (group.name.contains("小学")) {
                        defaultTab = tab;
                    }
                }
                if (defaultTab != null) {
                    // Selecting a tab other than the current one fires the listener added in
                    // onCreate.
                    defaultTab.select();
                }
            }
        }
        // 课本信息
        else if (pTacticsCode == 108 && this.pendingNonce.equals(requestId)) {
            // Cleared before parsing, so a null or empty reply leaves the grid empty instead of
            // showing the previous category.
            this.books.clear();
            if (jArray != null && jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    // 赋值初始化
                    BookItem bookItem = new BookItem();
                    bookItem.id = 0;
                    bookItem.name = "";
                    bookItem.cover = "";
                    bookItem.author = "";
                    bookItem.description = "";
                    bookItem.url = "";
                    bookItem.price = -1;
                    JSONArray book_data = jArray.optJSONArray(i);
                    // 赋值
                    bookItem.id = book_data.optInt(0, 0);
                    bookItem.name = book_data.optString(1, "");
                    bookItem.cover = book_data.optString(2, "");
                    bookItem.author = book_data.optString(3, "");
                    bookItem.description = book_data.optString(4, "");
                    bookItem.url = book_data.optString(5, "");
                    bookItem.price = book_data.optInt(6, -1);
                    // 添加
                    books.add(bookItem);
                }
            }
            // Called once after the whole list is rebuilt so the grid redraws from the new
            // contents.
            this.bookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Failures leave both the tabs and the grid unchanged.
     */
    @Override
    public final void onError(String pErrorMsg) {
    }

}
