/*
 * Runs one of several dictation-screen actions, chosen by an integer code, by reading and changing
 * the activity's public fields directly. Codes 2 and 3 use the same steps to open the result
 * panel. The hint action also schedules a delayed follow-up on a new Handler.
 */
package app.dictation;

import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.list.ListAdapter;

import com.brineria.xxyydctbx.Main.WordDictationActivity;
import com.brineria.xxyydctbx.R;

import java.util.Locale;

// Click actions of the dictation screen, chosen by action.
public final class DictationClickListener implements View.OnClickListener {
    public final int action;
    public final WordDictationActivity activity;

    public DictationClickListener(WordDictationActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        WordDictationActivity wda = this.activity;
        // Codes: 0 closes the screen, 1 replays audio, 2 goes to the next word or opens results, 3
        // toggles results, 4 clears the answer, and any other code shows a hint.
        switch (this.action) {
            case 0:
                wda.finish();
                return;
            case 1:
                wda.playAudio();
                return;
            case 2:
                // Moves to the next word while one is left. For example, with 5 words and curIndex
                // 3, curIndex becomes 4 and word 4 is shown; at curIndex 4 the results open
                // instead.
                if (wda.curIndex < wda.spellList.size() - 1) {
                    int next = ++wda.curIndex;
                    wda.showWord(next);
                    return;
                }
                wda.rightText.setText("关闭结果");
                wda.scrollView.setVisibility(View.VISIBLE);
                wda.isShowresult = true;
                // The result adapter is created on first opening only; later openings refresh it
                // so changed counts show up.
                BaseAdapter adapter = wda.resultAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                wda.resultAdapter = new ListAdapter(wda, wda.getBaseContext(), wda.spellList);
                wda.listView.setAdapter(wda.resultAdapter);
                return;
            case 3:
                // isShowresult tracks whether the panel is open, so the label, visibility and flag
                // must change together.
                if (!wda.isShowresult) {
                    wda.rightText.setText("关闭结果");
                    wda.scrollView.setVisibility(View.VISIBLE);
                    wda.isShowresult = true;
                    BaseAdapter adapter2 = wda.resultAdapter;
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                        return;
                    }
                    wda.resultAdapter = new ListAdapter(wda, wda.getBaseContext(), wda.spellList);
                    wda.listView.setAdapter(wda.resultAdapter);
                    return;
                }
                wda.rightText.setText("听写结果");
                wda.scrollView.setVisibility(View.INVISIBLE);
                wda.isShowresult = false;
                return;
            case 4:
                int i = 0;
                // Empties every slot whose character in currentWord is not a space and marks it
                // unfilled; space positions keep their flag and text.
                while (i < wda.currentWord.length()) {
                    String referenceStr = wda.currentWord;
                    int i2 = i + 1;
                    if (!referenceStr.substring(i, i2).contains(" ")) {
                        wda.letterFlags.set(i, false);
                        TextView chview = (TextView) wda.inputLayout.getChildAt(i);
                        chview.setText("  ");
                        chview.setTextColor(wda.getResources().getColor(R.color.colorPrimaryDark, null));
                    }
                    i = i2;
                }
                return;
            default:
                // Shows the whole word as a hint and adds one to the current spell's hint count;
                // after 3000 ms, ViewStateRunnable runs with code 0.
                wda.tipText.setVisibility(View.VISIBLE);
                wda.tipText.setText(wda.currentWord);
                wda.currentSpell.hintCount++;
                wda.hintCountText.setText(String.format(Locale.getDefault(), "提示%d次", Integer.valueOf(wda.currentSpell.hintCount)));
                new Handler().postDelayed(new ViewStateRunnable(this, 0), 3000L);
                return;
        }
    }
}
