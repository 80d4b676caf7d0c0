/*
 * Shows the user's payment orders as a list fetched by a signed request for function 113. onCreate
 * shows a waiting dialog, submits the fetch and registers a LoadingDismissLayoutListener on the
 * list. The fetch task then reports back through onResponse or onError. onResponse maps each row
 * to a CourseListItem, making sure a per-book cover directory exists, and either binds the list or
 * shows a toast when no order remains. onError dismisses the dialog and shows the error text.
 */
package com.brineria.xxyydctbx.mine;

import app.auth.ClickDispatcher;
import app.auth.ItemClickHandler;
import app.fetchtask.FetchTask;
import app.list.CourseListItem;
import app.list.ListAdapter;

import request.ApiRequest;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.list.LoadingDismissLayoutListener;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.bases.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import app.api.ApiClient;

import org.json.JSONArray;

import listener.ApiResponseListener;

public class OrderHistoryActivity extends BaseActivity implements ApiResponseListener {
    public Toolbar toolbar;
    public Dialog loadingDialog;
    public ListView orderList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_orderhistory);
        toolbar = findViewById(R.id.common_title);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        LinearLayout llLeft = toolbar.findViewById(R.id.llLeft);
        //使用沉浸式
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.init();
        ImmersionBar.setTitleBar(this, ImmersionBar.getStatusBarHeight(this), new View[]{toolbar});

        tvTitle.setText("我的订单");
        llLeft.setOnClickListener(new ClickDispatcher(this, 11));

        orderList = findViewById(R.id.lvOrderlist);
        // Kept in a field so onError and onDestroy can dismiss it; each nulls the field, so
        // between them the dialog is dismissed at most once.
        loadingDialog = BaseActivity.showWaitingDialog(this, "加载中...");
        ApiClient apiClient = new ApiClient();
        HashMap params = new HashMap<>();
        params.put("funcid", String.valueOf(113));
        String body = apiClient.encodeSignedParams(params, this);
        ApiRequest request = new ApiRequest(body, 3, false);
        FetchTask task = new FetchTask("https://app.service.example/v3/userdata/getpays", request, this, 4);
        ((ExecutorService) apiClient.secondary).submit(task);

        // Registered right after the fetch is submitted, on the same list view that the response
        // later fills; the listener receives this activity and the value 2.
        orderList.getViewTreeObserver().addOnGlobalLayoutListener(new LoadingDismissLayoutListener(this, 2));
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public final void onError(String errMsg) {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // The message comes from the fetch task and is shown as a long toast once the dialog is
        // gone.
        Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onResponse(int nFuncID, String strRemark, JSONArray rows) {
        // Responses for other function ids are ignored; a null row array leads to the no-orders
        // toast.
        if(nFuncID == 113) {
            List<CourseListItem> items = new ArrayList<>();

            if(rows != null) {
                for(int i = 0; i < rows.length(); i++) {
                    JSONArray cols = rows.optJSONArray(i);
                    // Rows that are not arrays are skipped; columns 6 and 7 are read and
                    // discarded.
                    if (cols != null) {
                        String grade = cols.optString(0, "");
                        String subject = cols.optString(1, "");
                        String createTime = cols.optString(2, "");
                        String payAmount = cols.optString(3, "");
                        String orderNo = cols.optString(4, "");
                        String orderRemark = cols.optString(5, "");

                        cols.optInt(6, -1);
                        cols.optInt(7, 0);
                        int nPayType = cols.optInt(8, 0);
                        int nBookId =  cols.optInt(9, 0);
                        String coverUrl = cols.optString(10, "");
                        // Each order gets a cover directory keyed by its book id, so book id 7
                        // gives "<files>/book7/face/". If that directory is missing and cannot be
                        // created, the whole order is left out of the list.
                        String facePath = getFilesDir() + "/book" + nBookId + "/face/";
                        File dir = new File(facePath);
                        if (!dir.exists() && !dir.mkdirs()) {
                            continue;
                        }

                        CourseListItem item = new CourseListItem();
                        item.title = grade + " " + subject;
                        item.date = createTime;
                        item.amount = payAmount;
                        item.orderNo = orderNo;
                        item.remark = orderRemark;
                        // Pay codes other than 0 to 3, 99 and 101 get the unknown label rather
                        // than being rejected.
                        if(nPayType == 0) {
                            item.payLabel = "微信支付";
                        } else if(nPayType == 1) {
                            item.payLabel = "支付宝支付";
                        } else if(nPayType == 2) {
                            item.payLabel = "微信扫码";
                        } else if(nPayType == 3) {
                            item.payLabel = "支付宝扫码";
                        } else if(nPayType == 99) {
                            item.payLabel = "客服手动生成";
                        } else if(nPayType == 101) {
                            item.payLabel = "验证码";
                        } else {
                            item.payLabel = "未知";
                        }
                        item.bookId = nBookId;
                        item.coverUrl = coverUrl;
                        item.coverDir = facePath;
                        // Keeps the text after the last '/', so "covers/42.jpg" gives "42.jpg";
                        // with no '/', lastIndexOf returns -1 and the whole URL is used.
                        item.coverFileName = coverUrl.substring(coverUrl.lastIndexOf('/') + 1);

                        items.add(item);
                    }
                }
            }

            // The adapter is built only when at least one order remains; otherwise a long toast
            // tells the user there are no orders.
            if(!items.isEmpty()) {
                ListAdapter adapter = new ListAdapter(this, items);
                orderList.setAdapter(adapter);
                orderList.setOnItemClickListener(new ItemClickHandler(this, 1));
            } else {
                Toast.makeText(this, "您没有任何历史订单。", Toast.LENGTH_LONG).show();
            }
        }
    }
}
