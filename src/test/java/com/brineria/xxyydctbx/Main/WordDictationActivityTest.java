package com.brineria.xxyydctbx.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xxyydctbx.AppTestBase;
import com.brineria.xxyydctbx.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import state.AppState;
import usersession.BookInfo;
import wordmodels.SpellItem;
import wordmodels.UnitItem;

/** Dictating the words of unit 101 of book 1, whose audio comes from the stand-in server. */
public class WordDictationActivityTest extends AppTestBase {
    private static final String[][] WORDS = {
            {"1001", "ruler", "尺子"}, {"1002", "pencil", "铅笔"}, {"1003", "eraser", "橡皮"}, {"1004", "crayon", "蜡笔"}};
    private UnitItem unit;
    private ActivityController<WordDictationActivity> controller;
    private WordDictationActivity activity;

    @Before
    public void setUpUnit() {
        AppState.bookId = 1;
        AppState.bookInfo = new BookInfo();
        unit = new UnitItem();
        unit.id = 101;
        for (int i = 0; i < WORDS.length; i++) {
            SpellItem s = new SpellItem();
            s.id = Integer.parseInt(WORDS[i][0]);
            s.text = WORDS[i][1];
            s.chinese = WORDS[i][2];
            s.index = i;
            s.audioName = "w" + s.id + ".mp3";
            s.audioUrl = server.baseUrl() + "/files/" + s.audioName;
            unit.spells.add(s);
        }
        AppState.bookInfo.units.add(unit);
        AppState.bookInfo.currentUnit = unit;
        controller = Robolectric.buildActivity(WordDictationActivity.class).setup();
        activity = controller.get();
        // the word's audio is fetched into files/book1/audio/ and played
        waitFor(() -> activity.playImage.isSelected());
    }

    private void type(String letters) {
        for (char c : letters.toCharArray()) {
            View option = findByText(activity.optionLayout, String.valueOf(c));
            assertNotNull("option " + c, option);
            option.performClick();
        }
    }

    private int slotColour(int i) {
        return ((TextView) activity.inputLayout.getChildAt(i)).getCurrentTextColor();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aRightWordTurnsGreenAndAWrongOneRed() {
        assertTrue(new File(context().getFilesDir(), "book1/audio/w1001.mp3").isFile());
        int green = activity.getColor(R.color.green);
        int red = activity.getColor(R.color.red);

        type("ruler");
        for (int i = 0; i < 5; i++) {
            assertEquals(green, slotColour(i));
        }
        assertEquals(1, unit.spells.get(0).correctCount);
        assertEquals("正确1次", text(R.id.tv4));

        activity.findViewById(R.id.bt1).performClick();
        assertEquals("单词听写 2/4", text(R.id.tvTitle));
        type("pencel");
        assertEquals(red, slotColour(4));
        assertEquals(green, slotColour(5));
        assertEquals(1, unit.spells.get(1).errorCount);
        assertEquals(0, unit.spells.get(1).correctCount);
        assertEquals("错误1次", text(R.id.tv3));
    }

    @Test
    public void aDictationOpenedAgainPlaysItsOwnAudio() {
        controller.pause().stop().destroy();
        WordDictationActivity again = Robolectric.buildActivity(WordDictationActivity.class).setup().get();
        waitFor(() -> again.playImage.isSelected());
    }

    @Test
    public void theHintShowsTheWordForThreeSecondsAndIsCounted() {
        activity.findViewById(R.id.word_ts_bt).performClick();

        assertEquals(View.VISIBLE, activity.tipText.getVisibility());
        assertEquals("ruler", activity.tipText.getText().toString());
        assertEquals(1, unit.spells.get(0).hintCount);
        assertEquals("提示1次", text(R.id.tv2));
        idleFor(3100);
        assertEquals(View.GONE, activity.tipText.getVisibility());
    }

    @Test
    public void nextAfterAJumpFromTheResultListGoesOnFromThere() {
        activity.findViewById(R.id.word_ts_bt).performClick();
        activity.findViewById(R.id.tvRight).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rs_sl).getVisibility());
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(Arrays.asList("ruler", "1", "0", "0"),
                texts(list.getAdapter().getView(0, null, list)));

        list.getAdapter().getView(2, null, list).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rs_sl).getVisibility());
        assertEquals("单词听写 3/4", text(R.id.tvTitle));
        activity.findViewById(R.id.bt1).performClick();
        assertEquals("单词听写 4/4", text(R.id.tvTitle));
        assertEquals("蜡笔", text(R.id.zh_tv));
    }
}
