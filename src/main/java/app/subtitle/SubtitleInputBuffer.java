package app.subtitle;

import decoder.InputBuffer;

public class SubtitleInputBuffer extends InputBuffer {
    public long timeUs;

    public SubtitleInputBuffer(final int mode) {
        super(mode);
    }
}
