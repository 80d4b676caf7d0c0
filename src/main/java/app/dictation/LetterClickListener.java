/*
 * Fills and clears answer slots through the activity's letterFlags list, where index i matches
 * child i of inputLayout and is true while that slot holds a letter. Filling the last empty slot
 * checks the answer against currentWord. The check colours each slot green or red and updates the
 * spell's error or correct count. It also plays the matching sound effect when sound is enabled.
 */
package app.dictation;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import state.AppState;

import com.brineria.xxyydctbx.Main.WordDictationActivity;
import com.brineria.xxyydctbx.R;

import java.util.Locale;

// Letter tiles: action 0 clears a filled slot, otherwise the tile's letter goes into the first empty slot
// and a full answer is checked.
public final class LetterClickListener implements View.OnClickListener {
    public final int action;
    public final WordDictationActivity activity;
    public final TextView tile;

    public LetterClickListener(WordDictationActivity activity, TextView tile, int action) {
        this.action = action;
        this.activity = activity;
        this.tile = tile;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                TextView tv = this.tile;
                CharSequence text = tv.getText();
                WordDictationActivity wda = this.activity;
                // A cleared slot holds two spaces, so its length is still 2; tapping it again just
                // clears it again.
                if (text.length() > 0) {
                    tv.setText("  ");
                    tv.setTextColor(wda.getResources().getColor(R.color.colorPrimaryDark, null));
                    // The tile's tag must hold its slot index as an Integer; that index is the
                    // flag reset here.
                    wda.letterFlags.set(((Integer) tv.getTag()).intValue(), false);
                    return;
                }
                return;
            default:
                // Looks for the first empty slot, left to right, and puts the tapped tile's letter
                // there.
                int i = 0;
                while (true) {
                    WordDictationActivity wda2 = this.activity;
                    if (i < wda2.letterFlags.size()) {
                        if (!wda2.letterFlags.get(i).booleanValue()) {
                            ((TextView) wda2.inputLayout.getChildAt(i)).setText(this.tile.getText());
                            wda2.letterFlags.set(i, true);
                            // If any slot is still empty after filling, the click ends here; the
                            // check only runs once every flag is true.
                            for (int j = 0; j < wda2.letterFlags.size(); j++) {
                                if (!wda2.letterFlags.get(j).booleanValue()) {
                                    return;
                                }
                            }
                            boolean allCorrect = true;
                            int charIdx = 0;
                            // Compares slot by slot with the character at the same index of
                            // currentWord. Space positions are skipped, so in "ice cream" index 3
                            // is neither compared nor coloured.
                            while (charIdx < wda2.currentWord.length()) {
                                String referenceStr = wda2.currentWord;
                                int next = charIdx + 1;
                                if (!referenceStr.substring(charIdx, next).contains(" ")) {
                                    TextView chview = (TextView) wda2.inputLayout.getChildAt(charIdx);
                                    if (!chview.getText().equals(wda2.currentWord.substring(charIdx, next))) {
                                        chview.setTextColor(wda2.getResources().getColor(R.color.red, null));
                                        allCorrect = false;
                                    } else {
                                        chview.setTextColor(wda2.getResources().getColor(R.color.green, null));
                                    }
                                }
                                charIdx = next;
                            }
                            // On a wrong answer the slots stay filled and coloured so the user can
                            // clear the red ones; only errorCount grows.
                            if (!allCorrect) {
                                wda2.currentSpell.errorCount++;
                                wda2.errorCountText.setText(String.format(Locale.getDefault(), "错误%d次", Integer.valueOf(wda2.currentSpell.errorCount)));
                                MediaPlayer mediaPlayer = wda2.wrongSound;
                                if (mediaPlayer != null && AppState.soundEffects) {
                                    // Seeking to 0 before start makes the effect replay from the
                                    // beginning even if it played a moment ago.
                                    mediaPlayer.seekTo(0);
                                    wda2.wrongSound.start();
                                    return;
                                }
                                return;
                            }
                            MediaPlayer mediaPlayer2 = wda2.rightSound;
                            if (mediaPlayer2 != null && AppState.soundEffects) {
                                mediaPlayer2.seekTo(0);
                                wda2.rightSound.start();
                            }
                            // A correct answer plays the word audio and counts one success, but
                            // does not move to the next word.
                            wda2.playAudio();
                            wda2.currentSpell.correctCount++;
                            wda2.correctCountText.setText(String.format(Locale.getDefault(), "正确%d次", Integer.valueOf(wda2.currentSpell.correctCount)));
                            return;
                        }
                        i++;
                    } else {
                        // When no slot is empty, the tap changes nothing.
                        return;
                    }
                }
        }
    }
}
