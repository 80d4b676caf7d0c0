/*
 * Wraps subtitle decoding failures as a DecoderException, built from a message, a cause, or both.
 */
package app.subtitle;

import com.google.android.exoplayer2.decoder.DecoderException;

public final class SubtitleException extends DecoderException {
    public SubtitleException(final String s) {
        super(s);
    }

    public SubtitleException(final String s, final Throwable t) {
        super(s, t);
    }

    public SubtitleException(final Throwable t) {
        super(t);
    }
}
