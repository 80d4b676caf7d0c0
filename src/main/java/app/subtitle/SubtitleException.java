package app.subtitle;

import decoder.DecodingException;

public final class SubtitleException extends DecodingException {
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
