/*
 * Handles a tap on one row of the dictation result list: it closes the result panel, resets the
 * toggle label and flag to their closed state, and asks the screen to show the word at this row's
 * position.
 */
package app.dictation;

import android.view.View;

import app.list.ListAdapter;

import com.brineria.xxyydctbx.Main.WordDictationActivity;

public final class AdapterItemClickListener implements View.OnClickListener {
    public final ListAdapter adapter;
    public final int position;

    public AdapterItemClickListener(ListAdapter listAdapter, int i) {
        this.adapter = listAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        ListAdapter listAdapter = this.adapter;
        // The adapter's activity is cast to WordDictationActivity, so this listener only works for
        // adapters built by that screen.
        WordDictationActivity dictationActivity = (WordDictationActivity) listAdapter.activity;
        dictationActivity.isShowresult = false;
        dictationActivity.rightText.setText("听写结果");
        ((WordDictationActivity) listAdapter.activity).scrollView.setVisibility(View.INVISIBLE);
        ((WordDictationActivity) listAdapter.activity).showWord(this.position);
    }
}
