package com.brineria.xxyydctbx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brineria.xxyydctbx.AppTestBase;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import state.AppState;
import stub.StubState;

/** Choosing the account found through a WeChat identity (issue 10, job 6). */
public class SelectUserActivityTest extends AppTestBase {

    /** A user who bought book 1 on another device, bound to the WeChat identity "WXCODE1". */
    static StubState.User buyerBoundToWeChat(long boughtMsAgo) {
        StubState.User buyer = server.state.newUser("device-old", 0);
        StubState.Order order = server.state.newOrder(buyer.id, 1, 1800, 0, "device-old");
        order.created = System.currentTimeMillis() - boughtMsAgo;
        order.paid = true;
        server.state.bind("wx:WXCODE1", buyer.id);
        return buyer;
    }

    static SelectUserActivity open(String wxcode) {
        Intent intent = new Intent(context(), SelectUserActivity.class).putExtra("wxcode", wxcode);
        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class, intent).setup().get();
        waitFor(() -> requested("/v3/WXpay/findpay") && (select.hasRecords || select.findViewById(R.id.tvMessage).isShown()));
        return select;
    }

    @Test
    public void listsTheRecordsAndLogsInAsTheChosenUser() throws Exception {
        StubState.User buyer = buyerBoundToWeChat(24L * 3600 * 1000);
        StubState.User current = server.state.newUser("device-new", 0);
        AppState.userId = current.id;
        AppState.setBookId(7);
        SelectUserActivity select = open("WXCODE1");

        ListView list = select.findViewById(R.id.lvPayBook);
        assertEquals(1, select.records.size());
        assertEquals(2, list.getCount()); // header + record
        assertEquals(buyer.id, select.records.get(0).userId);
        list.performItemClick(null, 1, 1);
        assertSame(select.records.get(0), select.selectedItem);
        assertTrue(select.records.get(0).selected);
        assertNull(ShadowToast.getLatestToast());

        select.findViewById(R.id.btLogin).performClick();
        assertEquals(buyer.id, AppState.userId);
        assertEquals(buyer.id, prefs().getInt("UserID", 0));
        assertEquals(0, prefs().getInt("UserIndex", -1));
        // the start takes the recovered user's book from the server, not this device's
        assertEquals(0, prefs().getInt("BookID", -1));
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Restart", 0));
        assertTrue(select.isFinishing());
    }

    @Test
    public void anExpiredRecordWarnsButCanBeChosen() {
        buyerBoundToWeChat(400L * 24 * 3600 * 1000);
        SelectUserActivity select = open("WXCODE1");
        ((ListView) select.findViewById(R.id.lvPayBook)).performItemClick(null, 1, 1);
        assertEquals("记录已超过有效期，您登录后可能需要重新购买。", ShadowToast.getTextOfLatestToast());
        assertSame(select.records.get(0), select.selectedItem);
    }

    @Test
    public void noRecordsShowsTheMessage() {
        buyerBoundToWeChat(24L * 3600 * 1000);
        SelectUserActivity select = open("OTHERCODE");
        assertEquals(View.VISIBLE, select.findViewById(R.id.tvMessage).getVisibility());
        assertEquals(0, select.records.size());
        select.findViewById(R.id.btLogin).performClick();
        assertEquals("请先选择您要登录的用户。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppState.userId);
    }
}
