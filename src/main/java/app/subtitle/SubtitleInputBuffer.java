/*
 * Extends the decoder input buffer with a public timeUs field; mode passes straight through.
 */
package app.subtitle;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

public class SubtitleInputBuffer extends DecoderInputBuffer {
    public long timeUs;

    public SubtitleInputBuffer(final int mode) {
        super(mode);
    }
}
