/*
 * Supplies the pages of a ViewPager2, each holding its own ExoPlayer for one SpellItem's video.
 * Each bind builds a player with 10-second seek steps and prefers the local copy under the app's
 * files directory for the current book. It streams from the item's URL when that file is missing,
 * no larger than 1000 bytes or cannot be opened for writing. Recycling a page pauses and releases
 * its player and detaches it from the view. NewUnitResultHandler replaces items and calls
 * notifyDataSetChanged to rebind.
 */
package app.dictation;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.brineria.xxyydctbx.Main.MainActivity;
import com.brineria.xxyydctbx.R;

import wordmodels.SpellItem;

import state.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class VideoPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final RecyclerView recyclerView;
    public final MainActivity activity;
    public ArrayList items;

    public VideoPagerAdapter(MainActivity activity, ArrayList items, ViewPager2 viewPager) {
        // A ViewPager2's first child is its internal RecyclerView, kept here so callers can scroll
        // it directly.
        this.recyclerView = (RecyclerView) viewPager.getChildAt(0);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as zero pages.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false);
        PlayerViewHolder holder = new PlayerViewHolder(v);
        holder.playerView = v.findViewById(R.id.playerView);
        return holder;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder_) {
        PlayerViewHolder holder = (PlayerViewHolder)holder_;
        ExoPlayer player = holder.player;
        // Holders recycled before any bind have no player. Nulling the reference after release
        // keeps a released player from being reused.
        if (player != null) {
            player.pause();
            player.release();

            holder.player = null;
            holder.playerView.setPlayer(null);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        PlayerViewHolder holder = (PlayerViewHolder)holder_;
        // For book id 7 this gives filesDir + "/book7/video/".
        String path = activity.getFilesDir() + "/book" + AppState.getBookId() + "/video/";
        SpellItem item = (SpellItem) items.get(position);

        // 快进、快退步长均为10秒
        ExoPlayer.Builder builder = new ExoPlayer.Builder(activity);
        builder.setSeekBackIncrementMs(10000L);
        builder.setSeekForwardIncrementMs(10000L);
        ExoPlayer player = builder.build();

        File videoFile = new File(path + item.videoName);
        boolean fileExists = videoFile.exists();
        if (fileExists) {
            // 检查文件大小（至少1KB）
            boolean usable = videoFile.length() > 1000;
            if (usable) {
                // 检查文件是否可写入（未被锁定）
                try (FileOutputStream fos = new FileOutputStream(videoFile, true)) {
                    fos.flush();
                } catch (IOException e) {
                    // 文件可能仍在下载中或被锁定
                    Log.w("VideoPagerAdapter", "File may still be locked or incomplete: " + e.getMessage());
                    usable = false;
                }
            }

            if (usable) {
                player.setMediaItem(MediaItem.fromUri(Uri.fromFile(videoFile)));
            } else {
                // 文件太小或不可用，可能损坏
                if (!videoFile.delete()) {
                    // A failed delete is only logged, and the URL is still used.
                    Log.w("VideoPagerAdapter", "Failed to delete incomplete file");
                }
                player.setMediaItem(MediaItem.fromUri(Uri.parse(item.videoUrl)));
            }
        } else {
            player.setMediaItem(MediaItem.fromUri(Uri.parse(item.videoUrl)));
        }
        // prepare starts loading media; playback is not started here.
        player.prepare();

        PlaybackStateListener listener = new PlaybackStateListener(this, holder, position, player, item);
        player.addListener(listener);
        holder.player = player;
        holder.playerView.setPlayer(player);
        // The controls hide after one second without interaction.
        holder.playerView.setControllerShowTimeoutMs(1000);
    }
}
