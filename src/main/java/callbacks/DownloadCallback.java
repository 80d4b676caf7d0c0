package callbacks;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.brineria.xxyydctbx.Main.WordDictationActivity;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.utilities.FileCallback;

import java.io.File;
import java.io.IOException;

/** What is done with a file FileDownloader has fetched; kind says which. */
public final class DownloadCallback implements FileCallback {
    public final int kind;
    public final Object target;

    public DownloadCallback(int kind) {
        this.kind = kind;
        this.target = null;
    }

    public DownloadCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFileReady(File file) {
        switch (kind) {
            case 12:
                // the word's audio (dictation screen): the shared player prepares it and, once
                // prepared, AudioPreparedListener starts it; the player is reset first, so an audio
                // that arrives after another one (the pupil went on) replaces it; once the screen has
                // closed, the player is released and the audio is not played
                if (WordDictationActivity.mediaPlayer == null)
                    return;
                try {
                    WordDictationActivity.mediaPlayer.reset();
                    WordDictationActivity.mediaPlayer.setDataSource(file.getPath());
                    WordDictationActivity.mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    Log.e("DownloadCallback", "cannot play " + file, e);
                }
                return;
            default:
                // the book's cover (book page, PayBookActivity)
                ((ImageView) ((Activity) target).findViewById(R.id.ivBuybook))
                        .setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                return;
        }
    }
}
