package com.brineria.xxyydctbx.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.xxyydctbx.AppTestBase;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.WelcomeActivity;
import com.brineria.xxyydctbx.aliapi.AlipayresultActivity;
import com.brineria.xxyydctbx.mine.UserCenterActivity;
import com.brineria.xxyydctbx.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.util.AppUtils;
import state.AppState;
import stub.StubState;
import usersession.BookInfo;

/** Buying a book (issue 9): the book page, WeChat Pay, Alipay and QR-code pay against the stand-in server. */
public class PayJobTest extends AppTestBase {
    private static final String PAY_PROBLEM = "支付出现问题，请稍后再试，点击返回。";
    private static final String WECHAT_PAY_ENTRY = "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI";

    /**
     * A user of this device on book 1, as the start leaves the app for a book the server has not
     * reported bought (BookInfo.purchased stays false), with the book page open and its 102 answered.
     */
    private PayBookActivity openUnboughtPage() {
        StubState.User user = server.state.newUser(AppUtils.getDeviceInfo(), 0);
        AppState.setUserId(user.id);
        AppState.setBookId(1);
        BookInfo book = new BookInfo();
        book.title = "人教PEP英语";
        book.subtitle = "三年级上册";
        book.zipName = "book1.png";
        book.zipUrl = server.baseUrl() + "/files/book1.png";
        AppState.bookInfo = book;
        PayBookActivity page = Robolectric.buildActivity(PayBookActivity.class).setup().get();
        waitFor(() -> page.contentTable.getChildCount() > 0);
        return page;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean queried(String path, String tradeNo) {
        synchronized (server.log) {
            for (String line : server.log) {
                if (line.startsWith(path + " ") && line.contains("tradeno=" + tradeNo)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A WeChat app: signed as the SDK checks, naming its pay entry as WeChat does in its metadata. */
    private static void installWeChat() throws Exception {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT_PAY_ENTRY);
        shadowOf(context().getPackageManager()).installPackage(wechat);
    }

    @Test
    public void unboughtBookShowsPriceDescriptionAndCover() {
        PayBookActivity page = openUnboughtPage();

        assertEquals("￥18.00", text(page, R.id.tvNewprice));
        assertEquals("原价：30.00", page.oldPriceView.getText().toString());
        assertEquals(3, page.contentTable.getChildCount());
        assertTrue(texts(page.contentTable).contains("有效期：购买后一年"));
        assertEquals(View.VISIBLE, page.wxPayButton.getVisibility());
        assertEquals(View.VISIBLE, page.aliPayButton.getVisibility());
        assertEquals("扫码支付", page.codePayButton.getText().toString());
        ImageView cover = page.findViewById(R.id.ivBuybook);
        waitFor(() -> cover.getDrawable() != null);
    }

    @Test
    public void boughtBookShowsThePurchaseAndRefusesBuyingAgain() throws Exception {
        StubState.User user = server.state.newUser(AppUtils.getDeviceInfo(), 0);
        user.vip = 1;
        StubState.Order order = server.state.newOrder(user.id, 1, 1800, 1, AppState.getDeviceId());
        order.paid = true; // only a test marks an order paid
        prefs().edit().putInt("UserID", user.id).putBoolean("AlreadyLogin", true).putInt("BookID", 1)
                .putInt("UnitID", 101).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertTrue(AppState.bookInfo.purchased);
        // a buyer keeps the user centre's order history (the way to this page) and account recovery
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertNotNull(findByText(centre.findViewById(R.id.container_menu), "我的订单"));
        assertNotNull(findByText(centre.findViewById(R.id.container_menu), "重新登录"));

        PayBookActivity page = Robolectric.buildActivity(PayBookActivity.class).setup().get();
        waitFor(() -> page.contentTable.getChildCount() > 0);
        List<String> rows = texts(page.contentTable);
        assertEquals(5, rows.size());
        assertEquals("支付金额：￥18.00", rows.get(2));
        assertEquals("支付方式：支付宝支付", rows.get(3));
        assertEquals("商户单号：" + order.tradeNo, rows.get(4));
        assertEquals("本书您已购买", page.oldPriceView.getText().toString());
        assertEquals(View.INVISIBLE, page.wxPayButton.getVisibility());
        assertEquals(View.INVISIBLE, page.aliPayButton.getVisibility());
        assertEquals("打分支持", page.codePayButton.getText().toString());

        page.wxPayButton.performClick();
        page.aliPayButton.performClick();
        idleFor(300);
        assertEquals("本用户已经购买此书，请勿重复购买。", ShadowToast.getTextOfLatestToast());
        assertFalse(requested("/v3/WXpay/wxreqpay"));
        assertFalse(requested("/v3/ALIpay/alireqpay"));
        assertEquals(1, server.state.orders.size());
    }

    @Test
    public void wechatPaySendsThePayReqAndTheAnswerIsCheckedWithTheServer() throws Exception {
        PayBookActivity page = openUnboughtPage();

        // no WeChat app: the order is made, and nothing is sent
        page.wxPayButton.performClick();
        waitFor(() -> !AppState.tradeNo.isEmpty());
        String firstOrder = AppState.tradeNo;
        assertNull(shadowOf(page).getNextStartedActivity());

        installWeChat();
        page.wxPayButton.performClick();
        waitFor(() -> !AppState.tradeNo.equals(firstOrder));
        Intent toWeChat = shadowOf(page).getNextStartedActivity();
        assertNotNull(toWeChat);
        assertEquals(WECHAT_PAY_ENTRY, toWeChat.getComponent().getClassName());
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        StubState.Order order = server.state.orders.get(AppState.tradeNo);
        assertEquals("wx" + order.tradeNo, req.prepayId);
        assertEquals("wx0000000000000000", req.appId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals(String.valueOf(order.created / 1000), req.timeStamp);
        assertEquals(32, req.sign.length());

        // WeChat reports the payment done: its answer, as WeChat sends it to the app's WXPayEntryActivity
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.prepayId = req.prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + req.appId;
        Intent answer = new Intent(context(), WXPayEntryActivity.class).putExtras(bundle);
        answer.putExtra("_mmessage_content", content);
        answer.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        answer.putExtra("_mmessage_appPackage", "com.tencent.mm");
        answer.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertEquals("正在支付，请稍候......", result.backButton.getText().toString());

        waitFor(() -> PAY_PROBLEM.equals(result.backButton.getText().toString()));
        assertTrue(queried("/v3/WXpay/querypay", order.tradeNo));
        assertFalse(order.paid);

        result.backButton.performClick();
        idleFor(100);
        Intent restart = shadowOf(result).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(1, restart.getIntExtra("Restart", 0));
    }

    @Test
    public void alipayUnpaidAnswerFailsAndA9000IsCheckedWithTheServer() throws Exception {
        PayBookActivity page = openUnboughtPage();

        page.aliPayButton.performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent toResult = shadowOf(page).getNextStartedActivity();
        assertEquals(AlipayresultActivity.class.getName(), toResult.getComponent().getClassName());
        assertEquals("6001", toResult.getStringExtra("RESULT"));
        StubState.Order order = server.state.orders.get(AppState.tradeNo);
        assertEquals(1, order.payWay);

        AlipayresultActivity failed = Robolectric.buildActivity(AlipayresultActivity.class, toResult).setup().get();
        assertEquals("支付失败，正在返回。如未能返回请点击。", failed.backButton.getText().toString());
        waitFor(() -> shadowOf(failed).peekNextStartedActivity() != null);
        Intent restart = shadowOf(failed).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(1, restart.getIntExtra("Restart", 0));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(requested("/v3/ALIpay/querypay"));

        // Alipay's "9000": a 5-second countdown, then the server is asked about the same order
        Intent paid = new Intent(page, AlipayresultActivity.class).putExtra("RESULT", "9000");
        AlipayresultActivity paying = Robolectric.buildActivity(AlipayresultActivity.class, paid).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(paying.backButton.getText().toString().endsWith("）秒，不要退出本页面。"));
        assertFalse(requested("/v3/ALIpay/querypay"));
        waitFor(() -> PAY_PROBLEM.equals(paying.backButton.getText().toString()));
        assertTrue(queried("/v3/ALIpay/querypay", order.tradeNo));
        assertFalse(order.paid);
    }

    @Test
    public void orderRepliesWithoutDataStartNoPayment() {
        PayBookActivity page = openUnboughtPage();

        page.onResponse(103, "", null);
        page.onResponse(105, "", null);
        assertFalse(page.isFinishing());
        assertEquals("", AppState.tradeNo);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void alipayOrderAnsweredFailStartsNoPayment() {
        server.state.catalogue.remove("alipay");
        PayBookActivity page = openUnboughtPage();

        page.aliPayButton.performClick();
        waitFor(() -> page.loadingDialog != null);
        idleFor(300);
        assertEquals(1, server.state.orders.size());
        assertEquals("", AppState.tradeNo);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void qrPayDrawsBothCodesAndAConfirmTheServerDeniesFails() throws Exception {
        PayBookActivity page = openUnboughtPage();
        page.codePayButton.performClick();
        Intent toQr = shadowOf(page).peekNextStartedActivity();
        assertEquals("1800", toQr.getStringExtra("saleprice"));
        QcodepayActivity qr = (QcodepayActivity) launchNext(page);

        waitFor(() -> qr.wxCodeImage.getVisibility() == View.VISIBLE && qr.aliCodeImage.getVisibility() == View.VISIBLE);
        assertEquals("微信扫码付款", qr.wxCodeText.getText().toString());
        assertEquals("支付宝扫码付款", qr.aliCodeText.getText().toString());
        assertTrue(qr.wxCodeImage.getDrawable() instanceof BitmapDrawable);
        assertTrue(qr.aliCodeImage.getDrawable() instanceof BitmapDrawable);
        assertEquals(qr.wxCodeImage.getWidth(), ((BitmapDrawable) qr.wxCodeImage.getDrawable()).getBitmap().getWidth());
        StubState.Order wxOrder = server.state.orders.get(qr.wxPayToken);
        assertEquals(2, wxOrder.payWay);
        assertEquals(3, server.state.orders.get(qr.aliPayToken).payWay);

        qr.wxCompleteButton.performClick();
        waitFor(() -> PAY_PROBLEM.equals(qr.wxCompleteButton.getText().toString()));
        assertTrue(queried("/v3/WXpay/querypay", wxOrder.tradeNo));
        assertFalse(wxOrder.paid);
        qr.wxCompleteButton.performClick();
        assertTrue(qr.isFinishing());
    }

    @Test
    public void aQrPaymentTheServerConfirmsWithANoticeGoesBackThroughTheStart() throws Exception {
        server.state.catalogue.getJSONObject("paynotice").put("title", "感谢购买").put("text", "请重新进入App。");
        PayBookActivity page = openUnboughtPage();
        page.codePayButton.performClick();
        Intent toQr = shadowOf(page).peekNextStartedActivity();
        QcodepayActivity qr = (QcodepayActivity) launchNext(page);
        waitFor(() -> qr.wxCodeImage.getVisibility() == View.VISIBLE);
        server.state.orders.get(qr.wxPayToken).paid = true; // only a test marks an order paid

        qr.wxCompleteButton.performClick();
        waitFor(() -> showingDialog() != null);
        assertEquals("支付成功，正在返回。如未能返回请点击。", qr.wxCompleteButton.getText().toString());
        assertTrue(texts(showingDialog().getWindow().getDecorView()).contains("请重新进入App。"));
        showingDialog().findViewById(R.id.btOk).performClick();
        assertEquals(1, prefs().getInt("SHOULD_GO_LOGIN", 0));
        Intent restart = shadowOf(qr).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(1, restart.getIntExtra("Restart", 0));

        // a pay-result screen shown while the saved status is 1 goes back by itself
        WXPayEntryActivity shown = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent back = shadowOf(shown).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("Restart", 0));

        // once the restarted start has begun, the pay screens stay: a second book can be paid for
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, restart).setup().get();
        assertEquals(0, prefs().getInt("SHOULD_GO_LOGIN", 1));
        waitFor(() -> shadowOf(welcome).getNextStartedActivity() != null); // the main screen
        QcodepayActivity second = Robolectric.buildActivity(QcodepayActivity.class, toQr).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
