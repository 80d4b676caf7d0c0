/*
 * Reacts to a MediaPlayer finishing playback by posting a UiAction with code 21 to the dictation
 * activity's UI thread, but only while that activity is still alive.
 */
package app.dictation;

import android.media.MediaPlayer;

import com.brineria.xxyydctbx.Main.WordDictationActivity;

import app.ui.UiAction;
import app.util.AppUtils;

public final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    public final WordDictationActivity activity;

    public AudioCompletionListener(final WordDictationActivity activityParam) {
        activity = activityParam;
    }

    @Override
    public final void onCompletion(final MediaPlayer player) {
        // The check keeps the UI action from being posted to an activity that is no longer alive,
        // since the completion callback is not tied to the activity's lifecycle.
        final boolean isAlive = AppUtils.isActivityAlive(activity);
        if (isAlive) {
            final UiAction action = new UiAction(this, 21);
            activity.runOnUiThread(action);
        }
    }
}
