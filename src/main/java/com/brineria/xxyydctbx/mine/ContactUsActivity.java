/*
 * Builds a contact page: onCreate sets fixed texts from resources, then a signed request for
 * function 118 supplies the values for a menu of rows. For function 118, onResponse inflates five
 * rows into the menu container in display order, including an expandable WeChat row with a QR code
 * and a service-code row kept in fields. A response for function 117 writes a fetched service code
 * into that row, so it depends on the function 118 response having built the row first. Clicks go
 * to listener objects that receive this activity and an action number.
 */
package com.brineria.xxyydctbx.mine;

import app.fetchtask.FetchTask;
import app.list.ContactUsClickListener;
import app.list.EmptyClickListener;

import request.ApiRequest;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.list.WxServiceClickListener;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.bases.BaseActivity;

import qrcode.QrEncoder;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import app.util.AppUtils;

import app.api.ApiClient;

import org.json.JSONArray;

import listener.ApiResponseListener;

public class ContactUsActivity extends BaseActivity implements ApiResponseListener {
    public Toolbar toolbar;
    /**
     * Fields because the function 117 branch updates them after the function 118 branch creates
     * them; until then both are null.
     */
    public View llItemServiceCode;
    public TextView tvServiceCode;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contactus);
        toolbar = findViewById(R.id.common_title);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        LinearLayout llLeft = toolbar.findViewById(R.id.llLeft);
        //使用沉浸式
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.init();
        ImmersionBar.setTitleBar(this, ImmersionBar.getStatusBarHeight(this), new View[]{toolbar});

        tvTitle.setText("联系我们");
        // ContactUsClickListener is told which action it serves by number: 0 for this back arrow,
        // 1 for about, 2 for the service code and 3 for the report row.
        llLeft.setOnClickListener(new ContactUsClickListener(this, 0));
        TextView tvAppName = findViewById(R.id.tv_app_name);
        tvAppName.setText(getString(R.string.app_name));
        TextView tvICP = findViewById(R.id.tv_icp);
        tvICP.setText(getString(R.string.icp_code));
        ApiClient apiClient = new ApiClient();
        HashMap params = new HashMap<>();
        // Function 118 is the id that the menu-building branch of onResponse matches on; servtype
        // "0" is sent along with it.
        params.put("funcid", String.valueOf(118));
        params.put("servtype", "0");
        String body = apiClient.encodeSignedParams(params, this);
        ApiRequest request = new ApiRequest(body, 3, false);
        FetchTask task = new FetchTask("https://app.service.example/v3/Ufiles/getqcode", request, this, 4);
        ((ExecutorService) apiClient.secondary).submit(task);
    }

    @Override
    public final void onError(String errMsg) {}
    @Override
    public final void onResponse(int nFuncID, String strRemark, JSONArray data) {
        if(nFuncID == 117) {
            // A missing first value gives -1, and any value of zero or less leaves the row's text
            // and tag unchanged.
            int nRet = data.optInt(0, -1);
            if(nRet > 0) {
                tvServiceCode.setText(String.valueOf(nRet));
                llItemServiceCode.setTag(1);//真正获取到服务码
                return;
            }
        } else if(nFuncID == 118) {
            // Columns are read by position: 0 is the WeChat account, shown in both the row and the
            // QR panel, 2 is the text encoded into the QR image and 5 is the e-mail address;
            // columns 1, 3 and 4 are read and discarded.
            String strWechat = data.optString(0, "");
            data.optString(1, "");
            String strQrCode = data.optString(2, "");
            data.optString(3, "");
            data.optString(4, "");
            String strEmail = data.optString(5, "");

            //关于我们
            final LinearLayout llMenuItems = findViewById(R.id.container_menu);
            // Inflating with the container as parent but without attaching gives the row the
            // container's layout parameters; addView attaches it once its views are filled.
            View llItemAboutUs = getLayoutInflater().inflate(R.layout.item_contactus, llMenuItems, false);
            ImageView ivIcon = llItemAboutUs.findViewById(R.id.icon_iv);
            TextView tv = llItemAboutUs.findViewById(R.id.tv);
            TextView tv2 = llItemAboutUs.findViewById(R.id.tv2);
            ImageView ivArrow = llItemAboutUs.findViewById(R.id.ivArrow);
            ivIcon.setImageResource(R.drawable.user_aboutus);
            tv.setText("关于我们");
            tv2.setText("");
            ivArrow.setVisibility(View.INVISIBLE);
            llItemAboutUs.setOnClickListener(new ContactUsClickListener(this, 1));
            llMenuItems.addView(llItemAboutUs);
            //微信客服号
            View llItemWXService = getLayoutInflater().inflate(R.layout.item_contactus, llMenuItems, false);
            // The QR panel is inflated into the row's own inner layout rather than the menu
            // container, so it expands inside the WeChat row.
            LinearLayout llbody = llItemWXService.findViewById(R.id.llitembase);
            ivIcon = llItemWXService.findViewById(R.id.icon_iv);
            tv = llItemWXService.findViewById(R.id.tv);
            tv2 = llItemWXService.findViewById(R.id.tv2);
            ivArrow = llItemWXService.findViewById(R.id.ivArrow);
            ivIcon.setImageResource(R.drawable.user_wxkf);
            tv.setText("微信客服公众号:");
            tv2.setText(strWechat);
            ivArrow.setVisibility(View.VISIBLE);
            ivArrow.setImageResource(R.drawable.ic_arrow_down);
            llItemWXService.setTag(0);
            View llItemWXService2 = getLayoutInflater().inflate(R.layout.item_wxservice, llbody, false);
            ImageView ivWXCode = llItemWXService2.findViewById(R.id.ivWXCode);
            TextView tvCode = llItemWXService2.findViewById(R.id.tvWXCode);
            tvCode.setText(strWechat);
            llbody.addView(llItemWXService2);
            // The panel starts hidden, and the row carries tag 0; the arrow, the panel and the row
            // are all handed to WxServiceClickListener.
            llItemWXService2.setVisibility(View.GONE);
            llItemWXService.setOnClickListener(new WxServiceClickListener(this, ivArrow, llItemWXService2, llItemWXService));
            // 120 dp is converted to pixels for this screen and sets both the QR image size and
            // the square size the logo bitmap is scaled to before it is passed to the encoder.
            int nWidth = AppUtils.dpToPx(this, 120.0F);
            ivWXCode.setImageBitmap(QrEncoder.encode(strQrCode, nWidth, AppUtils.loadScaledBitmap(this, R.drawable.ic_wechatg, nWidth, nWidth)));
            llMenuItems.addView(llItemWXService);
            //服务码
            llItemServiceCode = getLayoutInflater().inflate(R.layout.item_contactus, llMenuItems, false);
            ivIcon = llItemServiceCode.findViewById(R.id.icon_iv);
            tv = llItemServiceCode.findViewById(R.id.tv);
            tvServiceCode = llItemServiceCode.findViewById(R.id.tv2);
            ivArrow = llItemServiceCode.findViewById(R.id.ivArrow);
            ivIcon.setImageResource(R.drawable.user_servicecode);
            tv.setText("点击获取服务码:");
            // This text stays until a function 117 response carries a positive code.
            tvServiceCode.setText("******");
            ivArrow.setVisibility(View.INVISIBLE);//不显示
            llItemServiceCode.setTag(0);//未获取服务码
            llItemServiceCode.setOnClickListener(new ContactUsClickListener(this, 2));
            llMenuItems.addView(llItemServiceCode);
            //电子邮件
            View llItemEmail = getLayoutInflater().inflate(R.layout.item_contactus, llMenuItems, false);
            ivIcon = llItemEmail.findViewById(R.id.icon_iv);
            tv = llItemEmail.findViewById(R.id.tv);
            tv2 = llItemEmail.findViewById(R.id.tv2);
            ivArrow = llItemEmail.findViewById(R.id.ivArrow);
            ivIcon.setImageResource(R.drawable.user_email);
            tv.setText("电子邮件:");
            tv2.setText(strEmail);
            ivArrow.setVisibility(View.INVISIBLE);
            llItemEmail.setOnClickListener(new EmptyClickListener());
            llMenuItems.addView(llItemEmail);
            //举报信息
            View llItemReport = getLayoutInflater().inflate(R.layout.item_contactus, llMenuItems, false);
            ivIcon = llItemReport.findViewById(R.id.icon_iv);
            tv = llItemReport.findViewById(R.id.tv);
            tv2 = llItemReport.findViewById(R.id.tv2);
            ivArrow = llItemReport.findViewById(R.id.ivArrow);
            ivIcon.setImageResource(R.drawable.user_report);
            tv.setText("举报信息");
            tv2.setText("");
            ivArrow.setVisibility(View.INVISIBLE);
            llItemReport.setOnClickListener(new ContactUsClickListener(this,3));
            llMenuItems.addView(llItemReport);
        }
    }
}
