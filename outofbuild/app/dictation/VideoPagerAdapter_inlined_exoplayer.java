// Cut unchanged from src/main/java/app/dictation/VideoPagerAdapter.java (first commit): inlined copies of
// ExoPlayer internals (ExoPlayerImpl.setPlayWhenReady(false) + release(), and ExoPlayer.Builder state checks)
// and the imports only they used. The built file calls player.pause()/release() and ExoPlayer.Builder instead.
package app.dictation;

import android.media.AudioTrack;
import android.media.Spatializer;
import android.os.Handler;
import android.view.Surface;
import com.google.android.exoplayer2.Liiu4e28II_2;
import com.google.android.exoplayer2.O0u300780o_2;
import com.google.android.exoplayer2.StreamVolumeManager$VolumeChangeReceiver;
import com.google.android.exoplayer2.i1LlI_2;
import com.google.android.exoplayer2.oO0u3007O88;
import com.google.android.exoplayer2.u560eu4edbu5a8b_2;
import com.google.android.exoplayer2.u7f90u74aau798fu9c2du6193u50cbu5198u5746u74ebu890e_2;
import com.google.android.exoplayer2.util.O0u30078u30070_2;
import com.google.android.exoplayer2.util.iu4e28I1u4e28II_2;
import com.google.android.exoplayer2.util.jrt2vmuu17d6_2;
import com.google.android.exoplayer2.util.u3007OoOOu3007O_2;
import com.google.android.exoplayer2.util.u3007u3007oO0u3007880_2;
import com.google.android.exoplayer2.util.u7af8u5fb5u8662u5ea4u914bu9f49u84d1u9182_2;
import analytics.EventCollector;
import bandwidth.DefaultMeter;
import bandwidth.Meter;
import bandwidth.MeterListenerEntry;
import events.PlayerEvent;
import listening.ListenerGroup;
import tasks.CollectorRunnable;
import text.CueSet;
import tracks.SpatializerHelper;
import tracks.SpatializerStateListener;
import tracks.TrackChooser;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

class VideoPagerAdapter_inlined_exoplayer {
    void onViewRecycled(PlayerViewHolder holder, u7703u5887_2 player) {
            player.liIII丨iI();
            player.ecpwqxnnh(player.jrt2vmuu17d6.oO0〇O88(player.v8s2(), false), 1, false);

            // 释放播放器
            StringBuilder message = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(player)))
                    .append(" [ExoPlayerLib/2.18.1] [").append(jrt2vmuu17d6_2.p1lo7ix4h1_2).append("] [");
            String modules;
            synchronized (Liiu4e28II_2.class) {
                modules = Liiu4e28II_2.丨丨LiILlL;
            }
            O0u30078u30070_2.O〇Oo0o0("ExoPlayerImpl", message.append(modules).append("]").toString());
            player.liIII丨iI();
            // Only below API 21 is the held AudioTrack released here; the field is nulled so it is
            // not released twice.
            if (jrt2vmuu17d6_2.O0〇8〇0 < 21) {
                AudioTrack track = player.oO8〇〇〇〇88;
                if (track != null) {
                    track.release();
                    player.oO8〇〇〇〇88 = null;
                }
            }
            player.O〇Oo0o0.O0〇8〇0();
            O0u300780o_2 volumeManager = player.襀老面勲;
            StreamVolumeManager$VolumeChangeReceiver receiver = volumeManager.p1lo7ix4h1;
            if (receiver != null) {
                // A failure to unregister is logged, not thrown, so the rest of the release still
                // runs.
                try {
                    volumeManager.O0〇8〇0.unregisterReceiver(receiver);
                } catch (RuntimeException e) {
                    O0u30078u30070_2.oO8〇〇〇〇88("StreamVolumeManager",
                            "Error unregistering stream volume receiver", e);
                }
                volumeManager.p1lo7ix4h1 = null;
            }
            oO0u3007O88 audioFocus = player.jrt2vmuu17d6;
            audioFocus.oO0〇O88 = null;
            audioFocus.O0〇8〇0();
            u7f90u74aau798fu9c2du6193u50cbu5198u5746u74ebu890e_2 internal = player.i丨I1丨II;
            boolean releasedInTime;
            // The message is sent only while the flag is unset and the thread is alive; otherwise
            // the release counts as done. A flag still unset after the call triggers event 10
            // below.
            synchronized (internal) {
                if (!internal.djfwa8oaabux && internal.丨lilIII丨.isAlive()) {
                    internal.腒盿覾暡.oO0〇O88(7);
                    internal.倄柬繒疤窼哀(new i1LlI_2(internal, 4), internal.v8s2);
                    releasedInTime = internal.djfwa8oaabux;
                } else {
                    releasedInTime = true;
                }
            }
            if (!releasedInTime) {
                player.腒盿覾暡.sendEvent(10, new PlayerEvent(3));
            }
            ListenerGroup listenerGroup = player.腒盿覾暡;
            CopyOnWriteArraySet listeners = (CopyOnWriteArraySet) listenerGroup.listeners;
            // Entries with their flag set get the finished event before the set is cleared; the
            // set iterates a snapshot, so clearing afterwards is unaffected.
            for (iu4e28I1u4e28II_2 entry : (CopyOnWriteArraySet<iu4e28I1u4e28II_2>) listeners) {
                entry.銱傿 = true;
                if (entry.oO0〇O88) {
                    u3007OoOOu3007O_2 flags = entry.丨丨LiILlL.丨丨LiILlL();
                    Object listener = entry.O0〇8〇0;
                    ((u7af8u5fb5u8662u5ea4u914bu9f49u84d1u9182_2) listenerGroup.finishedEvent)
                            .oO0〇O88(listener, flags);
                }
            }
            listeners.clear();
            listenerGroup.released = true;
            player.O8〇88O.O0〇8〇0.removeCallbacksAndMessages(null);
            Meter meter = player.o8kzng3sa404o;
            EventCollector collector = player.毾譃鈁旗閯繐拱鞛孔恤窼岟;
            // Only entries whose listener is this player's collector are removed;
            // CopyOnWriteArrayList iterates a snapshot, so removing inside the loop is allowed.
            CopyOnWriteArrayList meterListeners = (CopyOnWriteArrayList) ((DefaultMeter) meter).dispatcher.listeners;
            for (MeterListenerEntry meterEntry : (CopyOnWriteArrayList<MeterListenerEntry>) meterListeners) {
                if (meterEntry.listener == collector) {
                    meterEntry.released = true;
                    meterListeners.remove(meterEntry);
                }
            }
            u560eu4edbu5a8b_2 playbackInfo = player.gxp7.〇OoOO〇O(1);
            player.gxp7 = playbackInfo;
            u560eu4edbu5a8b_2 resetInfo = playbackInfo.O0〇8〇0(playbackInfo.丨丨LiILlL);
            player.gxp7 = resetInfo;
            resetInfo.兢鹉 = resetInfo.毾譃鈁旗閯繐拱鞛孔恤窼岟;
            player.gxp7.L1丨lLi = 0L;
            EventCollector eventCollector = player.毾譃鈁旗閯繐拱鞛孔恤窼岟;
            u3007u3007oO0u3007880_2 collectorHandler = eventCollector.handler;
            O0u30078u30070_2.腒盿覾暡(collectorHandler);
            CollectorRunnable releaseTask = new CollectorRunnable(eventCollector, 16);
            collectorHandler.O0〇8〇0.post(releaseTask);
            TrackChooser trackChooser = (TrackChooser) player.娴薂醀蔩褍綑枫侕牄;
            Object lock = trackChooser.lock;
            // Spatializer exists only from API 32. With both listener and handler set, the
            // listener is removed, pending messages dropped and both fields cleared under the
            // chooser's lock.
            synchronized (lock) {
                if (jrt2vmuu17d6_2.O0〇8〇0 >= 32) {
                    SpatializerHelper spatializerHelper = trackChooser.spatializerHelper;
                    if (spatializerHelper != null) {
                        SpatializerStateListener stateListener = (SpatializerStateListener) spatializerHelper.stateListener;
                        if (stateListener != null && spatializerHelper.handler != null) {
                            ((Spatializer) spatializerHelper.spatializer)
                                    .removeOnSpatializerStateChangedListener(stateListener);
                            ((Handler) spatializerHelper.handler).removeCallbacksAndMessages(null);
                            spatializerHelper.handler = null;
                            spatializerHelper.stateListener = null;
                        }
                    }
                }
            }
            trackChooser.listener = null;
            trackChooser.meter = null;
            player.oOo0oO0();
            Surface surface = player.O880o〇80;
            if (surface != null) {
                surface.release();
                player.O880o〇80 = null;
            }
            player.l丨lll丨 = CueSet.EMPTY;
    }

    void onBindViewHolder(L1u4e28lLi_2 builder) {
        // Each write is guarded by a check that the flag is still false, and the flag itself is
        // set last; moving that write earlier would make the later checks see true.
        O0u30078u30070_2.i丨I1丨II(!builder.毾譃鈁旗閯繐拱鞛孔恤窼岟);
        O0u30078u30070_2.i丨I1丨II(!builder.毾譃鈁旗閯繐拱鞛孔恤窼岟);
        O0u30078u30070_2.i丨I1丨II(!builder.毾譃鈁旗閯繐拱鞛孔恤窼岟);
        builder.毾譃鈁旗閯繐拱鞛孔恤窼岟 = true;
    }
}
