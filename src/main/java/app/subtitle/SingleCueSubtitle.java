/*
 * Presents a fixed cue list as a subtitle with one event at durationUs: before that time no cues
 * show, and from it on the whole list does. With durationUs 5000, at 4999 getCues is empty and the
 * next event index is 0. At 5000 the cues appear and the index is -1, meaning no further event.
 */
package app.subtitle;

import com.google.android.exoplayer2.util.Assertions;

import com.google.android.exoplayer2.text.Subtitle;
import com.google.common.collect.ImmutableList;

import java.util.List;

public final class SingleCueSubtitle implements Subtitle {
    public final long durationUs;
    public final ImmutableList cues;

    public SingleCueSubtitle(final long durationUs, final ImmutableList cues) {
        this.durationUs = durationUs;
        this.cues = cues;
    }

    @Override
    public final long getEventTime(final int index) {
        // Only index 0 exists; any other index fails checkArgument.
        Assertions.checkArgument(index == 0);
        return this.durationUs;
    }

    @Override
    public final List getCues(final long timeUs) {
        List<Object> list;
        if (timeUs >= this.durationUs) {
            list = this.cues;
        } else {
            list = ImmutableList.of();
        }
        return list;
    }

    @Override
    public final int getNextEventTimeIndex(final long timeUs) {
        int index;
        if (this.durationUs > timeUs) {
            index = 0;
        } else {
            index = -1;
        }
        return index;
    }

    @Override
    public final int getEventTimeCount() {
        return 1;
    }
}
