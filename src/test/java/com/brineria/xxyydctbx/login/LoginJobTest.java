package com.brineria.xxyydctbx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.xxyydctbx.AppTestBase;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.aliapi.AlifindActivity;
import com.brineria.xxyydctbx.popview.PolicyDetailActivity;
import com.brineria.xxyydctbx.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.auth.AgreementDialog;
import app.auth.DialogDismissListener;
import state.AppState;
import stub.StubState;

/** Logging in and finding one's account again with WeChat or Alipay (issue 10). */
public class LoginJobTest extends AppTestBase {

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    static LoginActivity openLogin(String type) {
        Intent intent = new Intent(context(), LoginActivity.class).putExtra("type", type);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) login.findViewById(R.id.tvInfo)).length() > 0);
        return login;
    }

    /** The intent WeChat sends back to the app's WXEntryActivity with its answer. */
    static Intent weChatAnswer(String state, String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.state = state;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + AppState.App_ID;
        Intent intent = new Intent(context(), WXEntryActivity.class).putExtras(bundle);
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return intent;
    }

    /** WeChat installed, with the signature the SDK checks before it sends a request. */
    static void installWeChat() throws Exception {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) f.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    @Test
    public void consentMustBeGivenFirstAndThePolicyLinksOpenTheTexts() {
        LoginActivity login = openLogin("login");
        assertEquals("用户登录", ((TextView) login.findViewById(R.id.tvTitle)).getText().toString());
        login.findViewById(R.id.rbWX).performClick();
        login.findViewById(R.id.btLogin).performClick();
        assertEquals("请先阅读《隐私政策》和《许可协议》，并勾选“同意”。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        Spanned policy = (Spanned) ((TextView) login.findViewById(R.id.tvPolicy)).getText();
        ClickableSpan[] links = policy.getSpans(0, policy.length(), ClickableSpan.class);
        assertEquals("用户协议", policy.subSequence(policy.getSpanStart(links[0]), policy.getSpanEnd(links[0])).toString());
        links[0].onClick(login.findViewById(R.id.tvPolicy));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PolicyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("agreement", next.getStringExtra("type"));
    }

    @Test
    public void noLoginWayChosenIsRefused() {
        LoginActivity login = openLogin("login");
        ((CheckBox) login.findViewById(R.id.cbAgree)).setChecked(true);
        login.findViewById(R.id.btLogin).performClick();
        assertEquals("请选择登录方式。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void weChatAuthSendsTheStateAndOnlyTheMatchingAnswerFindsTheUser() throws Exception {
        installWeChat();
        LoginActivity login = openLogin("finduser");
        login.findViewById(R.id.rbWX).performClick();
        assertEquals(View.VISIBLE, login.codeLoginView.getVisibility());
        login.findViewById(R.id.btLogin).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(WXEntryActivity.class.getName(), forResult.intent.getComponent().getClassName());

        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class, forResult.intent).setup();
        WXEntryActivity entry = controller.get();
        entry.findViewById(R.id.btLogin).performClick();
        Intent toWeChat = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertTrue(AppState.wxState.startsWith("Login_Finduser"));
        assertEquals(AppState.wxState, toWeChat.getStringExtra("_wxapi_sendauth_req_state"));
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));

        controller.newIntent(weChatAnswer(AppState.wxState, "WXCODE1"));
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        Intent result = shadowOf(entry).getResultIntent();
        assertEquals(-1, result.getIntExtra("result_key", 0));
        assertEquals("WXCODE1", result.getStringExtra("wxcode"));

        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SelectUserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("WXCODE1", next.getStringExtra("wxcode"));

        // an answer to another request is not taken
        WXEntryActivity other = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("Login_Finduser00000000", "WXCODE2")).setup().get();
        assertEquals("微信验证失败。", ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
        assertEquals(0, shadowOf(other).getResultIntent().getIntExtra("result_key", -1));
    }

    @Test
    public void qrDialogShowsTheDeliveredCodeAndItsAnswerFindsTheUser() throws Exception {
        // WeChat's QR server can't be reached: the SDK's request for the code is kept, not run
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
        LoginActivity login = openLogin("finduser");
        login.findViewById(R.id.rbWX).performClick();
        login.codeLoginView.performClick();
        waitFor(() -> showingDialog() != null);
        assertTrue(requested("/v3/WXpay/qrcode"));
        Dialog dialog = showingDialog();
        Message dismiss = ReflectionHelpers.getField(dialog, "mDismissMessage");
        AgreementDialog qr = (AgreementDialog) ((DialogDismissListener) dismiss.obj).target;

        // the SDK hands the code's image to its listeners as WeChat's QR server sent it
        Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        code.compress(Bitmap.CompressFormat.PNG, 100, png);
        OAuthListener sdk = null;
        for (Field f : qr.diffDevOAuth.getClass().getDeclaredFields()) {
            if (OAuthListener.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                sdk = (OAuthListener) f.get(qr.diffDevOAuth);
            }
        }
        sdk.onAuthGotQrcode("", png.toByteArray());
        waitFor(() -> qr.loadingView.getVisibility() == View.GONE, 0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.ivQrcode)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertFalse(shown.isRecycled());
        assertEquals("扫码完成前请勿退出此页面", ((TextView) dialog.findViewById(R.id.tvTip)).getText().toString());

        sdk.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "QRCODE1");
        waitFor(() -> !dialog.isShowing(), 0);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SelectUserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("QRCODE1", next.getStringExtra("wxcode"));
    }

    @Test
    public void alipayAuthorisationReturnsTheAccountAndItsCode() throws Exception {
        StubState.User user = server.state.newUser("device-a", 0);
        AppState.userId = user.id;
        AlifindActivity find = Robolectric.buildActivity(AlifindActivity.class).setup().get();
        find.findViewById(R.id.btFind).performClick();
        waitFor(find::isFinishing);
        assertTrue(requested("/v3/ALIpay/authinfo"));
        Intent result = shadowOf(find).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        assertEquals(-1, result.getIntExtra("result_key", 0));
        assertEquals(String.format("2088%012d", user.id), result.getStringExtra("aliuserid"));
        assertNotNull(result.getStringExtra("alicode"));
        assertFalse(result.getStringExtra("alicode").isEmpty());

        // the account found again through that Alipay identity: the user's own purchase
        server.state.newOrder(user.id, 1, 1800, 1, "device-a").paid = true;
        Intent intent = new Intent(context(), SelectUserActivity.class).putExtras(result);
        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class, intent).setup().get();
        waitFor(() -> select.hasRecords);
        assertTrue(requested("/v3/ALIpay/findpay"));
        assertEquals(user.id, select.records.get(0).userId);
    }
}
