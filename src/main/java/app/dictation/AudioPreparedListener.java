/*
 * Starts playback as soon as the MediaPlayer finishes preparing, then posts a UiAction with code
 * 22 to the dictation activity's UI thread.
 */
package app.dictation;

import android.media.MediaPlayer;

import com.brineria.xxyydctbx.Main.WordDictationActivity;

import app.ui.UiAction;

public final class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    public final WordDictationActivity activity;

    public AudioPreparedListener(final WordDictationActivity activityParam) {
        activity = activityParam;
    }

    @Override
    public final void onPrepared(final MediaPlayer player) {
        // Starting here means playback begins only once the source is ready.
        player.start();
        final UiAction action = new UiAction(this, 22);
        activity.runOnUiThread(action);
    }
}
