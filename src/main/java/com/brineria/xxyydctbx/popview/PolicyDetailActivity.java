/*
 * Shows one text page, such as the user agreement, privacy policy, about-us or report page, chosen
 * by the intent's "type" extra. onCreate sets the title and the matching file name, then sends a
 * signed request with funcid 96 on ApiClient's executor. onResponse renders the returned HTML with
 * clickable links, and onError shows the message as a toast.
 */
package com.brineria.xxyydctbx.popview;

import app.fetchtask.FetchTask;

import request.ApiRequest;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.auth.ClickDispatcher;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.bases.BaseActivity;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import app.api.ApiClient;

import org.json.JSONArray;

import listener.ApiResponseListener;

/**
 * 用户协议、隐私政策等说明页面
 */
public class PolicyDetailActivity extends BaseActivity implements ApiResponseListener {

    public Toolbar toolbar;
    public TextView policyText;
    public String fileName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_policydetail);
        policyText = findViewById(R.id.tvPolicyView);

        toolbar = findViewById(R.id.common_title);
        TextView title_text = toolbar.findViewById(R.id.tvTitle);
        LinearLayout rl_left=toolbar.findViewById(R.id.llLeft); //左返回页
        ImmersionBar.with(this).transparentStatusBar().init(); //沉浸式
        ImmersionBar.setTitleBar(this,ImmersionBar.getStatusBarHeight(this),toolbar);

        // A missing or unknown type leaves the title unchanged and fileName null, and the request
        // below is still sent with that null name.
        String titleType = getIntent().getStringExtra("type");
        if("agreement".equals(titleType)){
            title_text.setText("用户协议");
            fileName = getString(R.string.file_license);
        }else if("privacy".equals(titleType)){
            title_text.setText("隐私政策");
            fileName = getString(R.string.file_policy);
        }else if("aboutus".equals(titleType)){
            title_text.setText("关于我们");
            fileName = getString(R.string.file_aboutus);
        }else if("report".equals(titleType)){
            title_text.setText("举报信息");
            fileName = getString(R.string.file_report);
        }

        // Lets the text scroll while it is empty; onResponse replaces this with
        // LinkMovementMethod, which also scrolls and makes links respond to taps.
        policyText.setMovementMethod(ScrollingMovementMethod.getInstance());
        rl_left.setOnClickListener(new ClickDispatcher(this,15));

        final int ASSET_FILE = 96;
        ApiClient nClient = new ApiClient();
        HashMap<String, String> nParams = new HashMap<>();
        nParams.put("funcid", String.valueOf(ASSET_FILE));
        nParams.put("filename", fileName);
        String nResult = nClient.encodeSignedParams(nParams, this);
        ApiRequest jsonReq = new ApiRequest(nResult, 3, false);

        FetchTask nWorker = new FetchTask("https://app.backend.example/v3/Ufiles/gethtml", jsonReq, this,4);
        ExecutorService nPool = (ExecutorService) nClient.secondary;
        nPool.submit(nWorker);
    }

    @Override
    public final void onResponse(int reqType, String msg, JSONArray dataArray){
        // Element 0 holds the HTML; when it is missing, optString returns "" and the view shows
        // empty text.
        if(reqType == 96 && dataArray!=null ){
            String htmlText = dataArray.optString(0,"");
            // The two-argument Html.fromHtml needs API level 24 or higher.
            policyText.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
            policyText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public final void onError(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
