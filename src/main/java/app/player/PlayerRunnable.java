package app.player;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import wordmodels.SpellItem;

/**
 * Posted by a page's PlaybackStateListener after a player error (kind 22): the page plays its
 * word again, from the word's URL when the failed source was the downloaded file.
 */
public final class PlayerRunnable implements Runnable {
    public final ExoPlayer player;
    public final int kind;
    public final SpellItem item;

    public PlayerRunnable(ExoPlayer player, int kind, SpellItem item) {
        this.player = player;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public void run() {
        switch (kind) {
            default: {
                MediaItem current = player.getCurrentMediaItem();
                if (current != null && current.localConfiguration != null
                        && "file".equals(current.localConfiguration.uri.getScheme())) {
                    player.setMediaItem(MediaItem.fromUri(Uri.parse(item.videoUrl)));
                }
                player.prepare();
                return;
            }
        }
    }
}
