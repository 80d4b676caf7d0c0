package app.dictation;

import android.widget.TextView;

/**
 * The views of a word's row in the dictation results: the word, its hints, errors and right answers.
 */
public final class UnitInfoHolder {
    public TextView wordText;
    public TextView hintCountText;
    public TextView errorCountText;
    public TextView correctCountText;
}
