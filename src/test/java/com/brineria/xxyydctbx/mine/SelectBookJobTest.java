package com.brineria.xxyydctbx.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.xxyydctbx.AppTestBase;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.WelcomeActivity;
import com.brineria.xxyydctbx.Main.MainActivity;
import com.brineria.xxyydctbx.utilities.FileDownloader;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.util.AppUtils;
import state.AppState;
import stub.StubState;
import usersession.BookInfo;

/** Choosing a textbook (issue 6). */
public class SelectBookJobTest extends AppTestBase {

    private static SelectBookActivity open() {
        SelectBookActivity a = Robolectric.buildActivity(SelectBookActivity.class).setup().get();
        waitFor(() -> a.tabLayout.getTabCount() > 0);
        return a;
    }

    /** Taps the type cell key and waits for its books in the grid. */
    private static void loadBooks(SelectBookActivity a, String key, int count) {
        findByText(a.baseLayout, key).performClick();
        waitFor(() -> a.books.size() == count && a.booksGrid.getChildCount() == count);
    }

    @Test
    public void bookTypesBecomeTabsAndThePrimarySchoolGroupIsSelected() throws Exception {
        // a junior-school book first: the first tab is then not the one chosen
        JSONArray books = server.state.catalogue.getJSONArray("books");
        server.state.catalogue.put("books", new JSONArray().put(books.get(3)).put(books.get(0)).put(books.get(1))
                .put(books.get(2)));
        SelectBookActivity a = open();

        assertEquals(2, a.tabLayout.getTabCount());
        assertEquals("初中英语", a.tabLayout.getTabAt(0).getText());
        assertEquals("小学英语", a.tabLayout.getTabAt(1).getText());
        assertEquals(1, a.tabLayout.getSelectedTabPosition());
        assertEquals(Arrays.asList("三年级上册", "三年级下册"), texts(a.baseLayout));

        a.tabLayout.getTabAt(0).select();
        assertEquals(Arrays.asList("七年级上册"), texts(a.baseLayout));
    }

    @Test
    public void aCellLoadsItsBooksIntoTheGrid() {
        // the current book hides its price
        AppState.bookId = 1;
        AppState.bookInfo = new BookInfo();
        AppState.bookInfo.hidePrice = true;
        SelectBookActivity a = open();
        loadBooks(a, "三年级上册", 2);

        TextView cell = (TextView) findByText(a.baseLayout, "三年级上册");
        assertEquals(-1, cell.getCurrentTextColor());
        assertEquals(Arrays.asList("人教PEP英语 三年级上册"), texts(a.booksGrid.getChildAt(0)));
        assertEquals(Arrays.asList("外研版英语 三年级上册", "￥15.00元"), texts(a.booksGrid.getChildAt(1)));
        waitFor(() -> new File(a.getFilesDir(), "app/book3.png").exists());

        // a 108 reply to another request than the pending one is ignored
        a.onResponse(108, "other-nonce", new JSONArray().put(new JSONArray().put(9).put("x")));
        assertEquals(2, a.books.size());
        assertEquals(3, a.books.get(1).id);
    }

    @Test
    public void aRecycledRowKeepsItsNewBooksCover() throws Exception {
        SelectBookActivity a = open();
        loadBooks(a, "三年级上册", 2);
        File first = new File(a.getFilesDir(), "app/book1.png");
        waitFor(() -> first.length() > 32 && new File(a.getFilesDir(), "app/book3.png").length() > 32);
        assertTrue(first.delete());
        // the first book's cover is fetched again, held back until the row shows the second book
        CountDownLatch hold = new CountDownLatch(1);
        FileDownloader.executor.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Adapter adapter = a.booksGrid.getAdapter();
        View row = adapter.getView(0, null, a.booksGrid);
        adapter.getView(1, row, a.booksGrid);
        ImageView cover = row.findViewById(R.id.ivBook);
        waitFor(() -> cover.getDrawable() != null);
        Drawable second = cover.getDrawable();

        hold.countDown();
        waitFor(() -> first.length() > 32);
        idleFor(300);
        assertSame(second, cover.getDrawable());
    }

    @Test
    public void choosingABookMakesItCurrentAndTheMainScreenShowsIt() throws Exception {
        StubState.User user = server.state.newUser(AppUtils.getDeviceInfo(), 0);
        user.vip = 1;
        prefs().edit().putInt("UserID", user.id).putBoolean("AlreadyLogin", true).putInt("BookID", 1).commit();
        SelectBookActivity a = open();
        loadBooks(a, "三年级下册", 1);

        View book = a.booksGrid.getChildAt(0);
        a.booksGrid.performItemClick(book, 0, 0);

        assertEquals(2, AppState.getBookId());
        assertEquals(2, prefs().getInt("BookID", 0));
        Intent next = shadowOf(a).peekNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Restart", 0));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, next.getFlags() & flags);
        // the start chain loads the chosen book: the main screen shows its first unit's first word
        WelcomeActivity welcome = (WelcomeActivity) launchNext(a);
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) launchNext(welcome);
        assertEquals("UK", ((TextView) main.findViewById(R.id.tvWordEn)).getText().toString());

        ((View) a.findViewById(R.id.llLeft)).performClick();
        assertTrue(a.isFinishing());
    }
}
