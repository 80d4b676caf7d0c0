/*
 * Lets the user pick one of the records returned for an authorization code carried in the intent,
 * either a wxcode or an aliuserid with an alicode. onCreate wires the toolbar back area and the
 * login and cancel buttons to SelectUserClickListener with tags 0, 1 and 2. It then builds a
 * signed function-114 request from whichever code is present and submits a FetchTask to
 * ApiClient's secondary executor, passing this activity as the listener. onResponse turns each
 * valid returned row into a PayBookItem in records. It then either shows the empty message or
 * attaches a header and a PayBookAdapter to the list.
 */
package com.brineria.xxyydctbx.login;

import app.fetchtask.FetchTask;

import app.auth.ItemClickHandler;
import app.auth.PayBookAdapter;
import app.auth.PayBookItem;
import app.auth.SelectUserClickListener;

import request.ApiRequest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.bases.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import app.api.ApiClient;

import state.AppState;

import org.json.JSONArray;

import listener.ApiResponseListener;

public class SelectUserActivity extends BaseActivity implements ApiResponseListener {
    public Toolbar toolbar;

    /**
     * Final and only ever appended to here; nothing in this class clears it, so rows from every
     * 114 response accumulate.
     */
    public final ArrayList<PayBookItem> records=new ArrayList<>();
    public PayBookAdapter adapter;
    /**
     * Reset to null in onCreate; this class itself never assigns another value.
     */
    public PayBookItem selectedItem;
    /**
     * Recomputed from records.size() at the end of every onResponse call.
     */
    public boolean hasRecords;


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectuser);

        toolbar = findViewById(R.id.common_title);
        TextView tv = toolbar.findViewById(R.id.tvTitle);
        LinearLayout left = toolbar.findViewById(R.id.llLeft);
        ImmersionBar statusBarParams = ImmersionBar.with(this); // 获取一个实例
        statusBarParams.transparentStatusBar();
        statusBarParams.init();
        ImmersionBar.setTitleBar(this, ImmersionBar.getStatusBarHeight(this), new View[]{toolbar});
        tv.setText("选择您要登录的用户");
        left.setOnClickListener(new SelectUserClickListener(this, 0));
        selectedItem=null;
        Button loginbtn = findViewById(R.id.btLogin);
        loginbtn.setOnClickListener(new SelectUserClickListener(this, 1));
        Button cancelbtn = findViewById(R.id.btCancel);
        cancelbtn.setOnClickListener(new SelectUserClickListener(this, 2));

        Intent data = getIntent();
        // wxcode takes precedence. The Alipay branch needs both aliuserid and alicode, and when
        // neither branch applies, no request is sent and onResponse is never triggered from here.
        String code = data.getStringExtra("wxcode");
        String userid = data.getStringExtra("aliuserid");
        String authcode = data.getStringExtra("alicode");

        ApiClient api=new ApiClient();
        if (!TextUtils.isEmpty(code)) {
            HashMap<String,String> params=new HashMap<>();
            // Sent as "114", matching the funcid that onResponse checks before parsing rows.
            params.put("funcid",String.valueOf(114));
            params.put("code",code);
            params.put("deviceid", AppState.getDeviceId());
            String requestData= api.encodeSignedParams(params,this);
            ApiRequest request = new ApiRequest(requestData, 3, false);
            FetchTask fetchTask = new FetchTask("https://api.appserver.example/v3/WXpay/findpay", request, this,4);
            // The cast requires api.secondary to be an ExecutorService; otherwise onCreate throws
            // ClassCastException.
            ExecutorService httpExecutor = (ExecutorService) api.secondary;
            httpExecutor.submit(fetchTask);
        }else if(!TextUtils.isEmpty(userid)&&!TextUtils.isEmpty(authcode)){
            HashMap<String,String> params=new HashMap<>();
            params.put("funcid",String.valueOf(114));
            params.put("aliuserid",userid);
            params.put("authcode",authcode);
            params.put("deviceid", AppState.getDeviceId());
            String requestData= api.encodeSignedParams(params,this);
            ApiRequest request = new ApiRequest(requestData, 3, false);
            // Identical to the wxcode branch except for the endpoint and the aliuserid and
            // authcode parameters.
            FetchTask fetchTask = new FetchTask("https://api.appserver.example/v3/ALIpay/findpay", request, this,4);
            ExecutorService httpExecutor = (ExecutorService) api.secondary;
            httpExecutor.submit(fetchTask);
        }



    }


    @Override
    public final void onResponse(int funcid, String retCode, JSONArray data) {
        if(funcid==114){
            if(data!=null){
                for (int i = 0; i < data.length(); ++i) {
                    // Each row is an array with fixed positions: 0 id, 1 userId, 2 courseId, 3
                    // course name, 4 teacher, 5 update time, 6 note and 7 amount.
                    JSONArray itemValue = data.optJSONArray(i);
                    int id = itemValue.optInt(0,0);
                    int userId = itemValue.optInt(1,0);
                    int courseId=itemValue.optInt(2,0);
                    String courseName=itemValue.optString(3,"");
                    String teacherName=itemValue.optString(4,"");
                    String updateTime=itemValue.optString(5,"");
                    String note=itemValue.optString(6,"");
                    int amount=itemValue.optInt(7,0);
                    // optInt defaults to 0, so a row with a missing or non-positive id or userId
                    // is dropped. The id is used only for this filter and is not stored in the
                    // item.
                    if(id>0&&userId>0){
                        //格式化日期
                        SimpleDateFormat sdffull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String date = "";
                        try {
                            // Parsing expects a full timestamp and keeps only its yyyy-MM-dd part.
                            // An empty or differently shaped updateTime throws, leaving date as
                            // "".
                            Date datefull = sdffull.parse(updateTime);
                            if (datefull != null) {
                                date = sdfdate.format(datefull);
                            }
                        } catch (ParseException e) {
                            Log.e("SelectUserActivity", "parse error", e);
                        }

                        // The defaults set first are all overwritten below, so every kept row ends
                        // up fully filled from its array.
                        PayBookItem item = new PayBookItem();
                        item.selected = false;
                        item.date = "";
                        item.note = "";
                        item.amount = 0;
                        item.userId = userId;
                        item.courseId = courseId;
                        item.courseName = courseName;
                        item.teacherName = teacherName;
                        // When the date could not be reformatted, the raw updateTime string is
                        // shown unchanged.
                        if(TextUtils.isEmpty(date)){
                            item.date = updateTime;
                        }else {
                            item.date = date;
                        }
                        item.amount = amount;
                        item.note = note;
                        records.add(item);
                    }
                }
            }
        }
        // This part runs for every funcid, not just 114, and reflects everything accumulated in
        // records so far.
        TextView tv = findViewById(R.id.tvMessage);
        if (records.size() <= 0) {
            tv.setVisibility(View.VISIBLE);
            hasRecords = false;
        } else {
            tv.setVisibility(View.GONE);
            hasRecords = true;
        }
        if (hasRecords) {
            ListView lv = findViewById(R.id.lvPayBook);
            View head = LayoutInflater.from(this).inflate(R.layout.item_paydata_head, lv, false);
            // The header is added with isSelectable false. ListView click positions still count
            // it, so records index i arrives at the click handler as position i + 1.
            lv.addHeaderView(head, null, false);//头部
            adapter = new PayBookAdapter(this, records);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new ItemClickHandler(this, 0));
        }


    }

    /**
     * The body is empty, so a failed fetch leaves the list and tvMessage as they were.
     */
    @Override
    public final void onError(String status) {

    }






}
