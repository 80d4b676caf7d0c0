/*
 * Holds one immutable subtitle cue: either text or a bitmap, plus alignment, line, position, size,
 * window color, text size, vertical and shear values, all fixed at construction. The constructor
 * checks the text/bitmap pairing and normalizes the text. toBuilder copies every field into a
 * SubtitleCueBuilder so an edited cue can start from this one. equals and hashCode both cover the
 * same seventeen fields.
 */
package app.subtitle;

import android.graphics.Bitmap;
import android.text.Layout;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Arrays;

import shared.CueStyle;

public final class SubtitleCue implements Bundleable {
    /**
     * Shared cue with empty text and no bitmap. It sets line, position, textSize, size and
     * bitmapHeight to -3.4028235E38f and the type and anchor ints to Integer.MIN_VALUE, with
     * shearDegrees 0 and windowColorSet false.
     */
    public static final SubtitleCue EMPTY;
    public static final CueStyle DEFAULT_STYLE;

    static {
        EMPTY = new SubtitleCue("", null, null, null, -3.4028235E38f, Integer.MIN_VALUE, Integer.MIN_VALUE,
                -3.4028235E38f, Integer.MIN_VALUE, Integer.MIN_VALUE, -3.4028235E38f, -3.4028235E38f,
                -3.4028235E38f, false, -16777216, Integer.MIN_VALUE, 0.0F);
        DEFAULT_STYLE = new CueStyle(18);
    }

    /**
     * Alignments, like every other layout value below, are stored exactly as given; the
     * constructor checks no range or null on them.
     */
    public final Layout.Alignment textAlignment;
    public final Layout.Alignment multiRowAlignment;
    public final Bitmap bitmap;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float position;
    public final int positionAnchor;
    public final float size;
    public final float bitmapHeight;
    public final CharSequence text;
    public final int windowColor;
    public final boolean windowColorSet;
    public final int textSizeType;
    public final float textSize;
    public final int verticalType;
    public final float shearDegrees;

    /**
     * Parameter order differs from field order (textSizeType and textSize come before size), so
     * callers must follow this list rather than the field declarations.
     */
    public SubtitleCue(CharSequence text, Layout.Alignment textAlignment, Layout.Alignment multiRowAlignment,
            Bitmap bitmap, float line, int lineType, int lineAnchor, float position, int positionAnchor,
            int textSizeType, float textSize, float size, float bitmapHeight, boolean windowColorSet,
            int windowColor, int verticalType, float shearDegrees) {
        // A cue carries either text or a bitmap, never both
        if (text == null) {
            // With null text a bitmap is required: getClass on a null bitmap throws
            // NullPointerException, so a cue with neither text nor bitmap is rejected.
            bitmap.getClass();
        } else {
            // When text is present, a non-null bitmap fails checkArgument with
            // IllegalArgumentException.
            Assertions.checkArgument(bitmap == null);
        }

        // Spanned text is kept as a SpannedString with its spans. Any other CharSequence, such as
        // a StringBuilder, is turned into a String, so later edits to the caller's object cannot
        // reach the cue.
        if (text instanceof Spanned) {
            text = SpannedString.valueOf(text);
        } else if (text != null) {
            text = text.toString();
        } else {
            text = null;
        }

        this.text = text;
        this.textAlignment = textAlignment;
        this.multiRowAlignment = multiRowAlignment;
        this.bitmap = bitmap;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.position = position;
        this.positionAnchor = positionAnchor;
        this.size = size;
        this.bitmapHeight = bitmapHeight;
        this.windowColorSet = windowColorSet;
        this.windowColor = windowColor;
        this.textSizeType = textSizeType;
        this.textSize = textSize;
        this.verticalType = verticalType;
        this.shearDegrees = shearDegrees;
    }

    /**
     * Copies all seventeen fields, so the builder starts as an exact copy; this cue's fields are
     * final and stay unchanged whatever the builder does later.
     */
    public final SubtitleCueBuilder toBuilder() {
        final SubtitleCueBuilder builder = new SubtitleCueBuilder(0);
        builder.text = this.text;
        builder.bitmap = this.bitmap;
        builder.textAlignment = this.textAlignment;
        builder.multiRowAlignment = this.multiRowAlignment;
        builder.line = this.line;
        builder.lineType = this.lineType;
        builder.lineAnchor = this.lineAnchor;
        builder.position = this.position;
        builder.positionAnchor = this.positionAnchor;
        builder.textSizeType = this.textSizeType;
        builder.textSize = this.textSize;
        builder.size = this.size;
        builder.bitmapHeight = this.bitmapHeight;
        builder.windowColorSet = this.windowColorSet;
        builder.windowColor = this.windowColor;
        builder.verticalType = this.verticalType;
        builder.shearDegrees = this.shearDegrees;
        return builder;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && this.getClass() == o.getClass()) {
            final SubtitleCue other = (SubtitleCue) o;
            if (TextUtils.equals(this.text, other.text) && this.textAlignment == other.textAlignment
                    && this.multiRowAlignment == other.multiRowAlignment) {
                // Two null bitmaps match; null against non-null never does; sameAs runs only when
                // both exist.
                boolean bitmapsEqual;
                if (this.bitmap == null) {
                    if (other.bitmap == null) {
                        bitmapsEqual = true;
                    } else {
                        bitmapsEqual = false;
                    }
                } else {
                    bitmapsEqual = other.bitmap != null && this.bitmap.sameAs(other.bitmap);
                }

                if (bitmapsEqual && this.line == other.line && this.lineType == other.lineType && this.lineAnchor == other.lineAnchor
                        && this.position == other.position && this.positionAnchor == other.positionAnchor
                        && this.size == other.size && this.bitmapHeight == other.bitmapHeight
                        && this.windowColorSet == other.windowColorSet && this.windowColor == other.windowColor
                        && this.textSizeType == other.textSizeType && this.textSize == other.textSize
                        && this.verticalType == other.verticalType && this.shearDegrees == other.shearDegrees) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Boxes the same seventeen fields into an Object array in a fixed order and hashes them
        // with Arrays.hashCode.
        return Arrays.hashCode(
                new Object[] { this.text, this.textAlignment, this.multiRowAlignment, this.bitmap, this.line,
                        this.lineType, this.lineAnchor, this.position, this.positionAnchor, this.size, this.bitmapHeight,
                        this.windowColorSet, this.windowColor, this.textSizeType, this.textSize, this.verticalType,
                        this.shearDegrees });
    }
}
