/*
 * Watches one page's ExoPlayer inside the VideoPagerAdapter pager. On an error, a PlayerRunnable
 * with code 22 is posted after 200 ms. When ready, a UiAction with code 20 is posted after 300 ms,
 * and the player at targetIndex is paused if it belongs to another page. When playback ends, the
 * pager moves to the next page, wrapping to the first, and the finished word is submitted as a
 * signed form on the API client's secondary executor.
 */
package app.dictation;

import usersession.BookInfo;
import app.fetchtask.FetchTask;
import wordmodels.SpellItem;
import wordmodels.UnitItem;
import app.api.ApiClient;
import app.player.PlayerRunnable;
import request.ApiRequest;
import state.AppState;
import app.ui.UiAction;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayer;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

// Player listener of a page; when playback ends it moves the pager on and submits the word result.
public final class PlaybackStateListener implements Player.Listener {
    public final VideoPagerAdapter host;
    public final PlayerViewHolder playerHolder;
    public final int targetIndex;
    public final ExoPlayer player;
    public final SpellItem item;

    public PlaybackStateListener(VideoPagerAdapter host, PlayerViewHolder playerHolder, int targetIndex, ExoPlayer player, SpellItem item) {
        this.host = host;
        this.playerHolder = playerHolder;
        this.targetIndex = targetIndex;
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        playerHolder.itemView.postDelayed(new PlayerRunnable(player, 22, item), 200L);
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        PlayerViewHolder holder = playerHolder;
        if (playbackState == Player.STATE_READY) {
            holder.itemView.postDelayed(new UiAction(holder, 20), 300L);
            RecyclerView recyclerView = host.recyclerView;
            // Without an attached RecyclerView the position is NO_POSITION (-1).
            int position = recyclerView == null ? RecyclerView.NO_POSITION : holder.getAbsoluteAdapterPosition();
            int i = targetIndex;
            // Only a page other than targetIndex pauses the target's player; when this page is the
            // target, nothing else happens.
            if (position != i) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof PlayerViewHolder) {
                    PlayerViewHolder pvh = (PlayerViewHolder) viewHolder;
                    if (pvh.player != null) {
                        ExoPlayer otherPlayer = pvh.player;
                        otherPlayer.pause();
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        if (playbackState != Player.STATE_ENDED) {
            return;
        }
        RecyclerView recyclerView2 = host.recyclerView;
        int currentPos = recyclerView2 == null ? RecyclerView.NO_POSITION : holder.getAbsoluteAdapterPosition();
        // A holder no longer bound to a position moves nothing and submits nothing.
        if (currentPos == RecyclerView.NO_POSITION) {
            return;
        }
        VideoPagerAdapter host2 = host;
        int nextPos = currentPos + 1;
        // Wraps to the start; with 5 items and currentPos 4, nextPos is 5, so page 0 is shown.
        int i2 = nextPos >= host2.items.size() ? 0 : nextPos;
        // Passing false switches pages without a smooth scroll.
        host2.activity.viewPager.setCurrentItem(i2, false);
        // The word id falls back to "0" when currentPos is past the end of items.
        String wordId = currentPos < host2.items.size() ? String.valueOf(((SpellItem) host2.items.get(currentPos)).id) : "0";
        ApiClient network = new ApiClient();
        String funcId = String.valueOf(124);
        HashMap<String, String> data = new HashMap<>();
        data.put("funcid", funcId);
        String unitId = "0";
        String wordCountStr = "0";
        // Unit id and word count stay "0" unless both a book and its current unit are set.
        BookInfo bookInfo = AppState.bookInfo;
        if (bookInfo != null) {
            UnitItem unitItem = bookInfo.currentUnit;
            if (unitItem != null) {
                unitId = String.valueOf(unitItem.id);
                wordCountStr = String.valueOf(AppState.bookInfo.currentUnit.spellCount);
            }
        }
        data.put("unitid", unitId);
        data.put("allcount", wordCountStr);
        data.put("wordid", wordId);
        // The exercise count and all four scores are fixed values, the same for every finished
        // word.
        data.put("excount", "0");
        data.put("readscore", "1000");
        data.put("writescore", "1000");
        data.put("ex1score", "1000");
        data.put("ex2score", "1000");
        // The map is turned into signed encoded parameters, which become the request body passed
        // to the fetch task.
        String d = network.encodeSignedParams(data, null);
        ApiRequest okBody = new ApiRequest(d, 3, false);
        // The task is submitted to the client's secondary executor and the listener does not wait
        // for its result, so playback handling never blocks on the network.
        FetchTask submitWord = new FetchTask("https://api.example/v3/userdata/submitword", okBody, null, 4);
        ((ExecutorService) network.secondary).submit(submitWord);
    }
}
