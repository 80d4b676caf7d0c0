/*
 * Shows the purchase and activation screen for the book held in AppState, and handles the server
 * replies for it. onCreate posts a request with funcid 102 and the current book id to the
 * book-detail endpoint on a background executor. It also wires the toolbar and the three payment
 * buttons to ButtonClickListener and may start a zip download. Replies reach onResponse, which
 * branches on funcID: 102 fills the prices and the description table, 103/104 launch a WeChat pay
 * request, and 105/106 start a payment status check on a new thread. onResume and the 102 branch
 * both switch the screen between purchased and unpurchased layouts, using bookInfo.purchased and
 * the shared priceText field.
 */
package com.brineria.xxyydctbx.pay;

import app.fetchtask.FetchTask;

import app.constraint.LayoutUtils;

import viewtasks.PayStatusTask;

import request.ApiRequest;

import dialogs.LoadingDialog;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.bases.BaseActivity;
import com.brineria.xxyydctbx.mine.SelectBookActivity;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import app.util.AppUtils;

import app.api.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.res.ResourcesCompat;

import listener.ApiResponseListener;

import usersession.BookInfo;

import state.AppState;

import com.brineria.xxyydctbx.utilities.FileDownloader;

import callbacks.DownloadCallback;

import app.pay.ButtonClickListener;

public class PayBookActivity extends BaseActivity implements ApiResponseListener {

    public Toolbar toolbar;
    public TextView bookDetailView;
    public TextView oldPriceView;
    public Button wxPayButton;
    public Button aliPayButton;
    public TableLayout contentTable;
    /**
     * Taken from AppState.bookInfo in onCreate; its purchased flag decides which layout onResume
     * and onResponse show.
     */
    public BookInfo bookInfo;
    public Button codePayButton;

    // 支持的服务功能
    private static final int OPER_CODE = 102;
    /**
     * The four funcID values that onResponse compares against, together with OPER_CODE, to pick a
     * branch.
     */
    private static final int PAY_ADD_WEIXIN = 103;
    private static final int PAY_ADD_ALIPAY = 104;
    private static final int PAY_RENEW_WEIXIN = 105;
    private static final int PAY_RENEW_ALIPAY = 106;

    /**
     * Current price in cents from element 2 of the book-detail reply; it stays 0 until that reply
     * arrives.
     */
    public int price;
    /**
     * Formatted original-price label. It is empty until the detail reply is parsed, so an onResume
     * that runs before then shows a blank old price.
     */
    public String priceText;
    /**
     * Created only in the renew branch of onResponse; nothing else in this class uses it.
     */
    public LoadingDialog loadingDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paybook);

        // 获取参数
        ApiClient client = new ApiClient();
        HashMap<String, String> map = new HashMap<>();
        map.put("funcid", String.valueOf(OPER_CODE));
        map.put("bookid", String.valueOf(AppState.getBookId()));
        // The funcid put in the map is the value that onResponse later matches as OPER_CODE, so
        // the reply is routed to the book-detail branch.
        String reqdata = client.encodeSignedParams(map, this);
        ApiRequest req = new ApiRequest(reqdata, 3, false);
        // This activity is passed as the listener, so the result comes back through onResponse
        // rather than being returned here.
        FetchTask task = new FetchTask("https://app.server.example/v3/bookdata/bookdetail", req, this, 4);
        ((ExecutorService) client.secondary).submit(task);

        //设置头
        toolbar = findViewById(R.id.common_title);
        TextView title = toolbar.findViewById(R.id.tvTitle);
        LinearLayout llBack = toolbar.findViewById(R.id.llLeft);

        // Makes the status bar transparent and pads the toolbar by the status bar height, so the
        // title is not drawn under it.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.init();
        View[] titleViews = {toolbar};
        ImmersionBar.setTitleBar(this, ImmersionBar.getStatusBarHeight(this), titleViews);
        title.setText("激活使用");

        llBack.setOnClickListener(new ButtonClickListener(this,0));

        // 构建表格
        contentTable = findViewById(R.id.tbContentlist);

        //赋值
        bookDetailView = findViewById(R.id.tvBookDetail);
        bookInfo = AppState.bookInfo;

        // 下载书本的图像
        if(!TextUtils.isEmpty(bookInfo.zipName) && !TextUtils.isEmpty(bookInfo.zipUrl)) {
            // Downloads only when both the zip name and URL are set, saving into the app's private
            // files dir under "app/".
            FileDownloader.downloadFile(bookInfo.zipUrl, getFilesDir() + "/app/", bookInfo.zipName, new DownloadCallback(this, 5));
        }

        String tmpStr = bookInfo.title;
        ((TextView)findViewById(R.id.tvBuybook)).setText(tmpStr);
        tmpStr = bookInfo.subtitle;
        ((TextView)findViewById(R.id.tvBuybooksub)).setText(tmpStr);

        priceText = "";
        oldPriceView = findViewById(R.id.tvOldprice);
        // Strikes through the old price by default. onResume and the purchased branch clear this
        // flag again with an AND-NOT mask.
        oldPriceView.getPaint().setFlags(oldPriceView.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);

        wxPayButton = findViewById(R.id.btWXBuy);
        aliPayButton = findViewById(R.id.btAliBuy);
        codePayButton = findViewById(R.id.btCodePay);

        wxPayButton.setText("微信支付");
        // The back arrow and the three buttons share ButtonClickListener and are told apart only
        // by the int code passed with each.
        wxPayButton.setOnClickListener(new ButtonClickListener(this,3));

        aliPayButton.setText("支付宝支付");
        aliPayButton.setOnClickListener(new ButtonClickListener(this,1));

        codePayButton.setText("扫码支付");
        codePayButton.setOnClickListener(new ButtonClickListener(this,2));
    }

    @Override
    public final void onResume() {
        super.onResume();

        // 若未过期
        if(bookInfo.purchased) {
            // A purchased book hides the two direct-pay buttons and reuses the code-pay button
            // with a different label. The else branch restores the default labels and visibility
            // on each resume.
            oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            oldPriceView.setText("本书您已购买");
            wxPayButton.setVisibility(View.INVISIBLE);
            aliPayButton.setVisibility(View.INVISIBLE);
            codePayButton.setVisibility(View.VISIBLE);
            codePayButton.setText("打分支持");
        } else {
            oldPriceView.getPaint().setFlags(oldPriceView.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceView.setText(priceText);

            wxPayButton.setVisibility(View.VISIBLE);
            aliPayButton.setVisibility(View.VISIBLE);
            codePayButton.setVisibility(View.VISIBLE);
            codePayButton.setText("扫码支付");
        }
    }

    @Override
    public final void onResponse(int funcID, String message, JSONArray result) {
        // Reply to the book-detail request. The reply array is positional: 0 is an exists flag,
        // 1–2 are prices in cents, 3 is HTML detail text, 4 is CRLF-separated description lines,
        // and 5–9 hold the purchase record.
        if(funcID == OPER_CODE) {
            if (result == null) {
                Toast.makeText(getApplicationContext(), "获取书本信息出错。", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // A missing or zero element 0 means the book was not found, so the user is sent back
            // to the book picker.
            if (result.optInt(0, 0) == 0) {
                Toast.makeText(getApplicationContext(), "书本不存在，请重新选书。", Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, SelectBookActivity.class));
                finish();
                return;
            }

            int delaysTime = result.optInt(1, 9999);     // 原价（分）
            // The 9999 fallbacks for the prices format as 99.99.
            price = result.optInt(2, 9999);
            String book = result.optString(3, "");
            String content = result.optString(4, "");

            int payamount = result.optInt(5, -1);   // 支付金额
            String paydate = result.optString(6, ""); // 支付时间
            String validtodate = result.optString(7, ""); // 有效日期
            int paypath = result.optInt(8, 999);    // 支付途径
            String paymid = result.optString(9, ""); // 商户单号

            /** 设置书本信息 */
            bookDetailView.setText(Html.fromHtml(book, Html.FROM_HTML_MODE_LEGACY));

            /** 设置原价 */
            if (delaysTime >= 100)
                priceText = String.valueOf(delaysTime);
            else
                priceText = String.valueOf(delaysTime + 100);

            if (delaysTime >= 100)
                priceText = "原价：" + priceText.substring(0, priceText.length() - 2) + "." + priceText.substring(priceText.length() - 2);
            else
                priceText = "原价：" + "0." + priceText.substring(priceText.length() - 2);

            // 判断过期没
            TextView tmpView = findViewById(R.id.tvNewprice);
            String[] descriptions;

            if(bookInfo.purchased) { //未过期
                oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                oldPriceView.setText("本书您已购买");
                tmpView.setVisibility(View.INVISIBLE);
                String amt;

                // Same cents formatting as the original price. 250 becomes "￥2.50", 7 becomes 107
                // and then "￥0.07", and the -1 fallback for a missing amount shows "￥0.00".
                if(payamount >= 100) {
                    amt = String.valueOf(payamount);
                    amt = "￥" + amt.substring(0, amt.length() - 2) + "." + amt.substring(amt.length() - 2);
                } else if(payamount >= 0) {
                    amt = String.valueOf(payamount + 100);
                    amt = "￥0." + amt.substring(amt.length() - 2);
                } else
                    amt = "￥0.00";

                String payType = "";

                if(paypath == 0) payType = "微信支付";
                else if(paypath == 1) payType = "支付宝支付";
                else if(paypath == 2) payType = "微信扫码";
                else if(paypath == 3) payType = "支付宝扫码";
                else if(paypath == 99) payType = "客服手动生成";
                else if(paypath == 101) payType = "验证码";
                else payType = "未知";

                // Five fixed rows describe the past payment; for the purchased case these replace
                // the server-supplied description text.
                descriptions = new String[] {
                        LayoutUtils.concatTwo("支付时间：", paydate),
                        LayoutUtils.concatTwo("有效日期：", validtodate),
                        LayoutUtils.concatTwo("支付金额：", amt),
                        "支付方式：" + payType,
                        LayoutUtils.concatTwo("商户单号：", paymid)
                };
            } else {
                // The struck-through original price is shown only when it exceeds the current
                // price by more than 50 cents. For example, 1999 against 990 shows it, while 1000
                // against 990 (limit 1040) hides it with GONE.
                if(delaysTime > price +50) {
                    oldPriceView.getPaint().setFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    oldPriceView.setText(priceText);
                    oldPriceView.setVisibility(View.VISIBLE);
                } else
                    oldPriceView.setVisibility(View.GONE);

                tmpView.setVisibility(View.VISIBLE);
                String nt;

                if(price >= 100){
                    nt = String.valueOf(price);
                    nt = "￥" + nt.substring(0,nt.length()-2) + "." + nt.substring(nt.length()-2);
                } else {
                    nt = String.valueOf(price + 100);
                    nt = "￥0." + nt.substring(nt.length()-2);
                }

                tmpView.setText(nt);
                // Splits only on CRLF, so text using bare "\n" stays in a single row.
                descriptions = content.split("\r\n");
            }

            /*
             * 填数据
             */
            for (String description : descriptions) {
                // Blank entries, such as those left by consecutive CRLFs, produce no row.
                if (description.isEmpty()) continue;

                TableRow tr = new TableRow(this);

                TextView tv = new TextView(this);
                tv.setLineSpacing(0, 1.2f);
                tv.setPadding(AppUtils.dpToPx(this, 4f), AppUtils.dpToPx(this, 8f), 0, AppUtils.dpToPx(this, 8f));
                tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                tv.setText(description);
                tv.setTextColor(getResources().getColor(R.color.colorAndroidText, null));

                /**
                 * 设置图像
                 */
                Resources resources = getResources();
                Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_icon_indicator, null);

                /**
                 * 设置目标大小——关键步骤
                 */
                if (drawable != null) {
                    // setCompoundDrawables draws a drawable at its own bounds, so the 28dp bounds
                    // must be set first or the icon would not appear at the intended size.
                    drawable.setBounds(0, 0, AppUtils.dpToPx(this, 28f), AppUtils.dpToPx(this, 28f));
                    /**
                     * 设置图文间距
                     */
                    tv.setCompoundDrawablePadding(AppUtils.dpToPx(this, 8f));

                    /**
                     * 左上右下
                     */
                    tv.setCompoundDrawables(drawable, null, null, null);
                } else
                    Log.e("PayBookActivity", "Failed to load indicator drawable.");

                /**
                 * TableRow 里放 TextView
                 */
                tr.addView(tv);

                /**
                 * 表格里放 TableRow
                 */
                contentTable.addView(tr);
            }
        } else if((funcID == PAY_ADD_WEIXIN) || (funcID == PAY_ADD_ALIPAY)) {
            // Both the WeChat and Alipay add codes take this WeChat path. The reply must have 0 in
            // element 0 and "success" in element 1, otherwise it is ignored silently.
            if(result == null) return;
            int rrno = result.optInt(0, -1);
            String rrstr = result.optString(1, "");
            if(rrno != 0 || rrstr.equals("success") != true ) return;

            String tmpStr = result.optString(2, "");
            // The trade number is stored in shared AppState before the pay request is sent, so
            // code outside this activity can read it.
            AppState.tradeNo = tmpStr;

            JSONObject wxPayInfo = result.optJSONObject(3);
            if(wxPayInfo == null)  return;

            // A missing return_code or result_code defaults to "SUCCESS", so only an explicit
            // non-success value shows a toast and stops.
            tmpStr = wxPayInfo.optString("return_code", "SUCCESS");
            if(tmpStr.equals("SUCCESS") == false) {
                tmpStr = wxPayInfo.optString("return_msg", "微信支付调用返回错误。");
                Toast.makeText(this, tmpStr, Toast.LENGTH_LONG).show();
                return;
            }

            tmpStr = wxPayInfo.optString("result_code", "SUCCESS");
            if(tmpStr.equals("SUCCESS") == false) {
                tmpStr = wxPayInfo.optString("err_code_des", "微信支付失败。");
                Toast.makeText(this, tmpStr, Toast.LENGTH_LONG).show();
                return;
            }

            String appId = wxPayInfo.optString("appid");
            String noncestr = wxPayInfo.optString("noncestr");
            String packageValue = wxPayInfo.optString("package");
            String partnerId = wxPayInfo.optString("partnerid");
            String prepayId = wxPayInfo.optString("prepayid");
            String timeStamp = wxPayInfo.optString("timestamp");
            String sign = wxPayInfo.optString("sign");

            // 将该app注册到微信
            IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
            api.registerApp(appId);

            // Stops without a message when AppUtils reports WeChat unavailable for this api
            // instance.
            if (!AppUtils.isWXAvailable(api)) return;

            // 调起微信支付
            PayReq request = new PayReq();

            request.appId = appId;
            request.nonceStr = noncestr;
            request.packageValue = packageValue;
            request.partnerId = partnerId;
            request.prepayId= prepayId;
            request.timeStamp = timeStamp;
            request.sign = sign;

            api.sendReq(request);
        } else if((funcID == PAY_RENEW_WEIXIN) || (funcID == PAY_RENEW_ALIPAY)) {
            // The dialog is created before the null check, so it exists even when the reply is
            // empty or failed.
            loadingDialog = new LoadingDialog(this);
            if(result == null) return;
            String tmpStr = result.optString(0, "");
            // A missing state defaults to "FAIL", so only a reply with an explicit non-FAIL state
            // stores the trade number and starts verification.
            String state = result.optString(1, "FAIL");
            if(state.equals("FAIL")) return;

            AppState.tradeNo = tmpStr;

            PayStatusTask verify = new PayStatusTask(this, 17, state);
            // PayStatusTask gets the returned state and runs on a plain new thread, outside the
            // executor used for the detail request.
            Thread thread_l = new Thread(verify);
            thread_l.start();
        }
    }

    @Override
    public final void onError(String message) {

    }
}
