package app.dictation;

import app.book.BookInfo;
import app.fetchtask.FetchTask;
import app.holder.BaseHolder;
import app.model.SpellItem;
import app.model.UnitItem;
import app.net.ApiClient;
import app.player.PlayerRunnable;
import app.request.ApiRequest;
import app.session.AppState;
import app.ui.UiAction;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ex47r0iizc_2;
import com.google.android.exoplayer2.u67e2u52bcu509eu92b2u9f26u76b4u570cu5c1d_2;
import com.google.android.exoplayer2.u7703u5887_2;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

// Player listener of a page; when playback ends it moves the pager on and submits the word result.
public final class PlaybackStateListener implements ex47r0iizc_2 {
    public final DictationHost host;
    public final PlayerViewHolder playerHolder;
    public final int targetIndex;
    public final u7703u5887_2 player;
    public final SpellItem item;

    public PlaybackStateListener(DictationHost host, PlayerViewHolder playerHolder, int targetIndex, u7703u5887_2 player, SpellItem item) {
        this.host = host;
        this.playerHolder = playerHolder;
        this.targetIndex = targetIndex;
        this.player = player;
        this.item = item;
    }

    @Override
    public final void L1丨lLi(u67e2u52bcu509eu92b2u9f26u76b4u570cu5c1d_2 error) {
        playerHolder.view.postDelayed(new PlayerRunnable(player, 22, item), 200L);
    }

    @Override
    public final void oO0〇O88(int playbackState) {
        PlayerViewHolder holder = playerHolder;
        if (playbackState == 3) {
            holder.view.postDelayed(new UiAction(holder, 20), 300L);
            RecyclerView recyclerView = holder.recyclerView;
            int position = recyclerView == null ? -1 : recyclerView.rs28(holder);
            int i = targetIndex;
            if (position != i) {
                BaseHolder viewHolder = host.adapter.findViewHolder(i);
                if (viewHolder instanceof PlayerViewHolder) {
                    PlayerViewHolder pvh = (PlayerViewHolder) viewHolder;
                    if (pvh.player != null) {
                        u7703u5887_2 otherPlayer = pvh.player;
                        otherPlayer.liIII丨iI();
                        int index = otherPlayer.v8s2();
                        otherPlayer.ecpwqxnnh(otherPlayer.jrt2vmuu17d6.oO0〇O88(index, false), 1, false);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        if (playbackState != 4) {
            return;
        }
        RecyclerView recyclerView2 = holder.recyclerView;
        int currentPos = recyclerView2 == null ? -1 : recyclerView2.rs28(holder);
        if (currentPos == -1) {
            return;
        }
        DictationHost host2 = host;
        int nextPos = currentPos + 1;
        int i2 = nextPos >= host2.spells.size() ? 0 : nextPos;
        host2.pagerHolder.pager.oO0〇O88(i2, false);
        String wordId = currentPos < host2.spells.size() ? String.valueOf(host2.spells.get(currentPos).spellId) : "0";
        ApiClient network = new ApiClient();
        String funcId = String.valueOf(124);
        HashMap<String, String> data = new HashMap<>();
        data.put("funcid", funcId);
        String unitId = "0";
        String wordCountStr = "0";
        BookInfo bookInfo = AppState.bookInfo;
        if (bookInfo != null) {
            UnitItem unitItem = (UnitItem) bookInfo.currentUnit;
            if (unitItem != null) {
                unitId = String.valueOf(unitItem.unitId);
                wordCountStr = String.valueOf(((UnitItem) AppState.bookInfo.currentUnit).wordCount);
            }
        }
        data.put("unitid", unitId);
        data.put("allcount", wordCountStr);
        data.put("wordid", wordId);
        data.put("excount", "0");
        data.put("readscore", "1000");
        data.put("writescore", "1000");
        data.put("ex1score", "1000");
        data.put("ex2score", "1000");
        String d = network.signRequest(data, null);
        ApiRequest okBody = new ApiRequest(d, 3, false);
        FetchTask submitWord = new FetchTask("https://api.example/v3/userdata/submitword", okBody, null, 4);
        ((ExecutorService) network.executor).submit(submitWord);
    }
}
