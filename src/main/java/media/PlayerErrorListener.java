package media;

import android.media.MediaPlayer;
import android.util.Log;

import com.brineria.xxyydctbx.bases.BaseActivity;

/**
 * Hears an error of one of BaseActivity's sound players (0 click, 1 wrong, 2 right, 3 success,
 * 4 fail): the error is logged and taken as handled, so the player reports no completion.
 */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    private static final String[] SOUNDS = {"click", "wrong", "right", "success", "fail"};
    public final BaseActivity activity;
    public final int sound;

    public PlayerErrorListener(BaseActivity activity, int sound) {
        this.activity = activity;
        this.sound = sound;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("BaseActivity", activity.getLocalClassName() + ": " + SOUNDS[sound] + " sound error " + what + "/" + extra);
        return true;
    }
}
