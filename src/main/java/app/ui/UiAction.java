package app.ui;

import com.google.android.exoplayer2.Player;

import app.dictation.AudioCompletionListener;
import app.dictation.AudioPreparedListener;
import app.dictation.PlayerViewHolder;

/** A UI step run on the main thread for a player; kind says which. */
public final class UiAction implements Runnable {
    public final Object target;
    public final int kind;

    public UiAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 20: {
                // a page's video is ready (PlaybackStateListener): play it
                Player player = ((PlayerViewHolder) target).playerView.getPlayer();
                if (player != null) {
                    player.play();
                }
                return;
            }
            case 21:
                // the word's audio has ended (dictation screen): the play icon shows "stopped"
                ((AudioCompletionListener) target).activity.playImage.setSelected(false);
                return;
            default:
                // the word's audio is playing (dictation screen): the play icon shows "playing"
                ((AudioPreparedListener) target).activity.playImage.setSelected(true);
                return;
        }
    }
}
