package com.brineria.xxyydctbx.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.brineria.xxyydctbx.AppTestBase;
import com.brineria.xxyydctbx.R;

import java.io.File;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import state.AppState;
import usersession.BookInfo;
import wordmodels.SpellItem;
import wordmodels.UnitItem;

/** The unit picker against the stand-in server (book 1, units 101 and 102). */
public class WordUnitActivityTest extends AppTestBase {
    private UnitItem unit101;
    private UnitItem unit102;

    @Before
    public void setUpBook() {
        AppState.bookId = 1;
        AppState.bookInfo = new BookInfo();
        unit101 = unit(101, "Unit 1 Hello!");
        unit102 = unit(102, "Unit 2 Colours");
        AppState.bookInfo.units.add(unit101);
        AppState.bookInfo.units.add(unit102);
        AppState.bookInfo.currentUnit = unit101;
    }

    private UnitItem unit(int id, String title) {
        UnitItem u = new UnitItem();
        u.id = id;
        u.title = title;
        u.fileName = "u" + id + ".png";
        u.url = server.baseUrl() + "/files/u" + id + ".png";
        u.spellCount = 4;
        return u;
    }

    private WordUnitActivity pick(int position) {
        WordUnitActivity activity = Robolectric.buildActivity(WordUnitActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gvUnitlist);
        grid.performItemClick(null, position, position);
        waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void pickingAnotherUnitLoadsItsWordsAndReturnsNewUnit() throws Exception {
        WordUnitActivity activity = pick(1);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("NewUnit", shadow.getResultIntent().getStringExtra("result_key"));
        assertSame(unit102, AppState.bookInfo.currentUnit);
        assertEquals(102, AppState.unitId);
        assertEquals(102, prefs().getInt("UnitID", 0));
        assertEquals(4, unit102.spells.size());
        assertEquals(4, unit102.spellCount);
        assertSame(unit102.spells.get(0), unit102.currentSpell);
        assertEquals("red", unit102.currentSpell.text);
        assertEquals("红色\r\n红色的", unit102.currentSpell.chinese);
        // [6]/[7] the video, [8]/[9] the audio
        assertEquals("w1005.mp4", unit102.currentSpell.videoName);
        assertEquals("w1005.mp3", unit102.currentSpell.audioName);
        assertEquals(server.baseUrl() + "/files/w1005.mp3", unit102.currentSpell.audioUrl);
        // the unit icons land in files/book1/unit/, the words' videos are queued for files/book1/video/
        waitFor(() -> new File(context().getFilesDir(), "book1/unit/u102.png").isFile());
        String videoUrl = unit102.currentSpell.videoUrl;
        waitFor(() -> {
            try {
                return !WorkManager.getInstance(context()).getWorkInfosByTag(videoUrl).get().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aUnitWithNoWordsStillReturnsAsTheNewUnit() throws Exception {
        server.state.unit(102)[0].put("words", new JSONArray());
        WordUnitActivity activity = pick(1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertSame(unit102, AppState.bookInfo.currentUnit);
        assertNull(unit102.currentSpell);
    }

    @Test
    public void aUnitsRowCountsTheWordsUpToItsCurrentOne() {
        SpellItem third = new SpellItem();
        third.index = 2;
        unit101.currentSpell = third;
        WordUnitActivity activity = Robolectric.buildActivity(WordUnitActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gvUnitlist);
        waitFor(() -> grid.getChildCount() == 2);

        assertEquals("3/4", ((TextView) grid.getChildAt(0).findViewById(R.id.tvDonecount)).getText().toString());
        assertEquals(3, ((ProgressBar) grid.getChildAt(0).findViewById(R.id.pbDonecount)).getProgress());
        assertEquals("0/4", ((TextView) grid.getChildAt(1).findViewById(R.id.tvDonecount)).getText().toString());
    }

    @Test
    public void tappingTheCurrentUnitJustCloses() throws Exception {
        WordUnitActivity activity = pick(0);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertSame(unit101, AppState.bookInfo.currentUnit);
        assertFalse(requested("/v3/worddata/wordvideolist"));
    }
}
