package com.brineria.xxyydctbx.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xxyydctbx.AppTestBase;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.WelcomeActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.util.AppUtils;
import state.AppState;
import stub.StubState;

/** Contact us, order history and the app market (issue 8). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketJobTest extends AppTestBase {

    private static LinearLayout contactRows(ContactUsActivity a) {
        LinearLayout menu = a.findViewById(R.id.container_menu);
        waitFor(() -> menu.getChildCount() == 5);
        return menu;
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    @Test
    public void wechatRowOpensThePanelWithTheAccountsQrCodeAndClosesIt() throws Exception {
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        View wxRow = contactRows(a).getChildAt(1);
        ImageView code = wxRow.findViewById(R.id.ivWXCode);
        assertTrue(texts(wxRow).contains("xxyydc_service"));
        assertFalse(code.isShown());

        wxRow.performClick();
        assertTrue(code.isShown());
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        assertEquals(AppUtils.dpToPx(a, 120.0F), bitmap.getWidth());
        // the WeChat logo in the middle still leaves the code readable
        assertEquals("https://u.wechat.example/xxyydc_service", decodeQr(bitmap));

        wxRow.performClick();
        assertFalse(code.isShown());
    }

    @Test
    public void serviceCodeRowShowsTheServersCodeAndHidesItAgain() throws Exception {
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        contactRows(a);
        assertEquals("******", a.tvServiceCode.getText().toString());

        a.llItemServiceCode.performClick();
        waitFor(() -> !"******".contentEquals(a.tvServiceCode.getText()));
        assertEquals(String.valueOf(server.state.serviceCodes.get(AppState.getDeviceId())),
                a.tvServiceCode.getText().toString());

        a.llItemServiceCode.performClick();
        assertEquals("******", a.tvServiceCode.getText().toString());
        // hidden again: the next tap asks for a code again
        a.llItemServiceCode.performClick();
        waitFor(() -> !"******".contentEquals(a.tvServiceCode.getText()));
    }

    @Test
    public void ordersListShowsTheUsersOrdersAndSwitchesToTheChosenOrdersBook() throws Exception {
        StubState.User user = server.state.newUser(AppUtils.getDeviceInfo(), 0);
        StubState.User other = server.state.newUser("other-device", 0);
        server.state.newOrder(user.id, 1, 1800, 0, AppUtils.getDeviceInfo()).paid = true;
        StubState.Order order = server.state.newOrder(user.id, 2, 1800, 3, AppUtils.getDeviceInfo());
        order.paid = true;
        server.state.newOrder(user.id, 3, 1800, 0, AppUtils.getDeviceInfo());  // not paid
        server.state.newOrder(other.id, 4, 1800, 0, "other-device").paid = true;
        AppState.setUserId(user.id);
        AppState.setBookId(1);

        OrderHistoryActivity a = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lvOrderlist);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertNull(a.loadingDialog);
        // newest first
        View row = list.getChildAt(0);
        List<String> shown = texts(row);
        assertEquals("人教PEP英语 三年级下册", shown.get(0));
        assertTrue(shown.contains("单号：" + order.tradeNo));
        assertTrue(shown.contains("支付宝扫码"));
        assertTrue(shown.get(1).startsWith("付款时间："));
        assertTrue(shown.get(2).startsWith("有效期："));
        File cover = new File(a.getFilesDir(), "book2/face/book2.png");
        waitFor(() -> cover.length() > 32 && ((ImageView) list.getChildAt(0).findViewById(R.id.imgBook)).getDrawable() != null);

        list.performItemClick(row, 0, 0);
        assertNotNull(showingDialog());
        assertTrue(texts(showingDialog().getWindow().getDecorView()).contains("切换课本"));
        showingDialog().findViewById(R.id.btOk).performClick();

        assertEquals(2, AppState.getBookId());
        assertEquals(2, prefs().getInt("BookID", 0));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Restart", 0));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void noOrdersSaysSo() throws Exception {
        AppState.setUserId(server.state.newUser(AppUtils.getDeviceInfo(), 0).id);
        OrderHistoryActivity a = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        waitFor(() -> requested("/v3/userdata/getpays") && ShadowToast.getLatestToast() != null);
        assertEquals("您没有任何历史订单。", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) a.findViewById(R.id.lvOrderlist)).getAdapter());
    }

    @Test
    public void marketRowsGetTheirIconsAndTheirButtonsOpenTheApp() throws Exception {
        AppState.screenWidth = 400;
        AppMarketActivity a = Robolectric.buildActivity(AppMarketActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lvApps);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertNull(a.loadingDialog);
        assertEquals("小学语文生字听写", ((TextView) list.getChildAt(0).findViewById(R.id.tvAppTitle)).getText().toString());
        File icon = new File(a.getFilesDir(), "app/app2.png");
        waitFor(() -> icon.length() > 32
                && ((ImageView) list.getChildAt(1).findViewById(R.id.imgPhoto)).getDrawable() != null);
        assertTrue(new File(a.getFilesDir(), "app/app1.png").length() > 32);

        list.getChildAt(1).findViewById(R.id.btLocal).performClick();
        assertNotNull(a.updateManager);
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(server.baseUrl() + "/files/xxsxks.apk",
                shadowOf(shadowOf(dm).getRequest(a.updateManager.downloadId)).getUri().toString());
        assertEquals("xxsxks.apk", a.updateManager.apkFileName);

        list.getChildAt(1).findViewById(R.id.btMarket).performClick();
        assertEquals("market://details?id=com.brineria.xxsxks", shadowOf(a).getNextStartedActivity().getDataString());
        String page = server.baseUrl() + "/pages/xxsxks.html";
        list.getChildAt(1).findViewById(R.id.btBrowser).performClick();
        assertEquals(page, shadowOf(a).getNextStartedActivity().getDataString());
        // the row's QR label shows the code of the row's web address, enlarged
        list.getChildAt(1).findViewById(R.id.tvQcode).performClick();
        ImageView big = showingDialog().findViewById(R.id.ivBigimg);
        assertEquals(page, decodeQr(((BitmapDrawable) big.getDrawable()).getBitmap()));
    }

    @Test
    public void aMarketWithNoAppsTakesTheWaitingDialogAway() {
        server.state.catalogue.remove("marketapps");
        AppMarketActivity a = Robolectric.buildActivity(AppMarketActivity.class).setup().get();
        waitFor(() -> a.loadingDialog == null);
        assertNull(showingDialog());
    }

    @Test
    public void marketRowWhoseIconWouldLeaveTheAppFolderIsSkipped() throws Exception {
        server.state.catalogue.getJSONArray("marketapps").put(new JSONObject()
                .put("label", "越界").put("package", "com.example.out")
                .put("icon", "../evil.png").put("apk", "out.apk"));
        AppMarketActivity a = Robolectric.buildActivity(AppMarketActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lvApps);
        waitFor(() -> list.getAdapter() != null);
        idleFor(300);
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(new File(a.getFilesDir(), "evil.png").exists());
    }
}
