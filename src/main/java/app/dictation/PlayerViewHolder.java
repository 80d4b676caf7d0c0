package app.dictation;

import android.view.View;

import com.google.android.exoplayer2.u7703u5887_2;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import adapter.BaseItemHolder;

public final class PlayerViewHolder extends BaseItemHolder {
    public StyledPlayerView playerView;
    public u7703u5887_2 player;

    public PlayerViewHolder(final View itemView) {
        super(itemView);
    }
}
