/*
 * Holds a list item's player view and its ExoPlayer; both fields start null and are left for other
 * code to assign after construction.
 */
package app.dictation;

import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import androidx.recyclerview.widget.RecyclerView;

public final class PlayerViewHolder extends RecyclerView.ViewHolder {
    public StyledPlayerView playerView;
    public ExoPlayer player;

    public PlayerViewHolder(final View itemView) {
        super(itemView);
    }
}
