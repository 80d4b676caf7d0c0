// Library-role members of app.api.ApiClient (emoji2, WorkManager, Material EFAB, RecyclerView,
// ExoPlayer roles merged into the class), moved here unchanged: nothing calls them and they need
// library internals that are not public. Kept out of the build (see README).
package app.api;

import app.constraint.LayoutUtils;
import app.fetchtask.FlatBufferTable;
import app.util2.CommonUtils;
import android.database.Cursor;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.emoji2.text.DefaultGlyphChecker;
import androidx.emoji2.text.EmojiSpan;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;
import callback.TaskCallback;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.u52cdu60cc_2;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import compat.GlyphSupport;
import compat.PaintCompat;
import datasource.DataSource;
import extractor.DummyTrackOutput;
import extractor.ExtractorOutput;
import extractor.TrackOutput;
import fab.FabSize;
import fab.WrapContentSize;
import query.SqlQuery;
import recycler.BoundFlags;
import recycler.BoundsCallback;
import sampling.SampleQueue;
import sourcefactory.ConfiguredSource;
import sourcefactory.SourceConfig;
import sourcefactory.SourceFactory;
import sourcefactory.SourceRequest;
import ts.TrackIdGenerator;
import viewtasks.ResultTask;
import workstate.TaskState;
import java.nio.ByteBuffer;
import java.util.List;

public final class ApiClient implements FabSize, FileCallback, SourceFactory {
    /**
     * Deletes a whole emoji span in one keystroke. It acts only with no modifier keys held and a
     * collapsed selection, and stops at the first span it deletes.
     */
    public static boolean deleteSpanAtCursor(Editable editable, android.view.KeyEvent keyEvent, boolean forward) {
        EmojiSpan[] impl;
        if (android.view.KeyEvent.metaStateHasNoModifiers(keyEvent.getMetaState())) {
            int selectionStart = android.text.Selection.getSelectionStart(editable);
            int selectionEnd = android.text.Selection.getSelectionEnd(editable);
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd && (impl = (EmojiSpan[]) editable.getSpans(selectionStart, selectionEnd, EmojiSpan.class)) != null && impl.length > 0) {
                for (EmojiSpan span : impl) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    // Forward delete removes a span that starts at the cursor. Backspace removes a
                    // span that ends at the cursor, so with a span over 3..5 and the cursor at 5
                    // it deletes 3..5.
                    if (forward && spanStart == selectionStart) {
                        editable.delete(spanStart, spanEnd);
                        return true;
                    } else if (forward || spanEnd != selectionStart) {
                        // In either direction, a cursor strictly inside a span removes the whole
                        // span.
                        if (selectionStart > spanStart && selectionStart < spanEnd) {
                            editable.delete(spanStart, spanEnd);
                            return true;
                        }
                    } else {
                        editable.delete(spanStart, spanEnd);
                        return true;
                    }
                }
            }
        }
        // False lets the caller fall back to normal single-character deletion.
        return false;
    }

    public boolean isEmojiGlyphSupported(CharSequence charSequence, int start, int end, androidx.emoji2.text.u5162u9e49_2 metadata) {
        // 0 means not checked yet; afterwards 2 marks a present glyph and 1 a missing one
        if (metadata.oO0〇O88 == 0) {
            DefaultGlyphChecker glyphChecker = (DefaultGlyphChecker) this.secondary;
            FlatBufferTable metadataItem = metadata.丨丨LiILlL();
            int offset = metadataItem.offset(8);
            if (offset != 0) {
                ((ByteBuffer) metadataItem.buffer).getShort(offset + metadataItem.position);
            }
            // One builder per thread is reused; clearing it first keeps text from an earlier check
            // out of this one.
            ThreadLocal local = DefaultGlyphChecker.丨丨LiILlL;
            if (local.get() == null) {
                local.set(new StringBuilder());
            }
            StringBuilder sb = (StringBuilder) local.get();
            sb.setLength(0);
            while (start < end) {
                sb.append(charSequence.charAt(start));
                start++;
            }
            TextPaint textPaint = glyphChecker.O0〇8〇0;
            String text = sb.toString();
            int level = GlyphSupport.level;
            metadata.oO0〇O88 = PaintCompat.hasGlyph(textPaint, text) ? 2 : 1;
        }
        return metadata.oO0〇O88 == 2;
    }

    /**
     * Returns null both when the key has no row and when its stored value is null.
     */
    public Long getPreferenceLong(String key) {
        SqlQuery query = SqlQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?");
        query.bindString(1, key);
        WorkDatabase database = (WorkDatabase_Impl) this.primary;
        database.assertNotSuspendingTransaction();
        Cursor cursor = AppUtils.queryAllRows(database, query, false);
        try {
            Long value = null;
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    value = Long.valueOf(cursor.getLong(0));
                }
            }
            return value;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns the parent's width minus its horizontal padding and the button's side margins; a
     * parent 400 wide with 16 + 16 padding and 8 + 8 margins gives 352.
     */
    @Override // FabSize
    public int measureWidth() {
        ExtendedFloatingActionButton extendedFloatingActionButton = (ExtendedFloatingActionButton) this.secondary;
        boolean hasViewParent = extendedFloatingActionButton.getParent() instanceof View;
        WrapContentSize wrapContentSize = (WrapContentSize) this.primary;
        if (!hasViewParent) {
            return wrapContentSize.measureWidth();
        }
        View view = (View) extendedFloatingActionButton.getParent();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // A parent that wraps its content has no width to fill, so the content width is used.
        if (layoutParams != null && layoutParams.width == -2) {
            return wrapContentSize.measureWidth();
        }
        int paddingRight = view.getPaddingRight() + view.getPaddingLeft();
        int margins = 0;
        if (extendedFloatingActionButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) extendedFloatingActionButton.getLayoutParams();
            if (marginLayoutParams != null) {
                margins = marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            }
        }
        return view.getWidth() - margins - paddingRight;
    }

    @Override // SourceFactory
    public DataSource createSource() {
        return new SourceWrapper(((TaskCallback) this.primary).createSource(), (List) this.secondary, 7, false);
    }

    @Override // FabSize
    public ViewGroup.LayoutParams createLayoutParams() {
        // Zero means no height was set, so the params wrap content; the width always matches the
        // parent.
        int height = ((ExtendedFloatingActionButton) this.secondary).Lii丨II;
        return new ViewGroup.LayoutParams(-1, height == 0 ? -2 : height);
    }

    public boolean isChildInRange(View view) {
        BoundsCallback callback = (BoundsCallback) this.primary;
        int parentStart = callback.getParentStart();
        int parentEnd = callback.getParentEnd();
        int childStart = callback.getChildStart(view);
        int childEnd = callback.getChildEnd(view);
        BoundFlags boundFlags = (BoundFlags) this.secondary;
        // All four bounds are rewritten before each comparison because one flags object is shared
        // by every check on this instance.
        boundFlags.rvStart = parentStart;
        boundFlags.rvEnd = parentEnd;
        boundFlags.childStart = childStart;
        boundFlags.childEnd = childEnd;
        boundFlags.flags = 24579;
        return boundFlags.boundsMatch();
    }

    @Override // SourceFactory
    public DataSource createWrappedSource(SourceRequest source, SourceConfig config) {
        ConfiguredSource configuredSource = new ConfiguredSource(source, config);
        return new SourceWrapper(configuredSource, (List) this.secondary, 7, false);
    }

    public void insertEntity(TagEntity entity) {
        WorkDatabase database = (WorkDatabase_Impl) this.primary;
        database.assertNotSuspendingTransaction();
        // If insert throws, the transaction ends without being marked successful and the insert is
        // rolled back.
        database.beginTransaction();
        try {
            ((AppItemTag) this.secondary).insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void parseCaptionHeader(long time, com.google.android.exoplayer2.audio.O0u30078u30070_2 data) {
        if (data.p1lo7ix4h1() >= 9) {
            int header = data.竸徵虢庤酋齉蓑醂();
            int identifier = data.竸徵虢庤酋齉蓑醂();
            int dataType = data.鸵劋欚();
            // Anything that does not match all three header values is skipped without error.
            if (header == 434 && identifier == 1195456820 && dataType == 3) {
                // Writes into the outputs that buildCaptionTracks filled, so that must run first.
                CommonUtils.readSeiCaptionData(time, data, (TrackOutput[]) this.secondary);
            }
        }
    }

    /**
     * Gives each caption format its own track; outputs[i] always pairs with the format at index i
     * of the list.
     */
    public void buildCaptionTracks(ExtractorOutput extractorOutput, TrackIdGenerator idGenerator) {
        int i = 0;
        while (true) {
            TrackOutput[] outputs = (TrackOutput[]) this.secondary;
            if (i >= outputs.length) {
                return;
            }
            idGenerator.generateNewId();
            idGenerator.checkInitialized();
            TrackOutput output = extractorOutput.track(idGenerator.trackId, 3);
            Format format = (Format) ((List) this.primary).get(i);
            String mimeType = format.兢鹉;
            // Only CEA-608 and CEA-708 mime types are accepted; any other fails the check with
            // this message.
            boolean isCaption = "application/cea-608".equals(mimeType) || "application/cea-708".equals(mimeType);
            com.google.android.exoplayer2.util.O0u30078u30070_2.lIlii丨iL("Invalid closed caption mime type provided: " + mimeType, isCaption);
            u52cdu60cc_2 formatBuilder = new u52cdu60cc_2();
            idGenerator.checkInitialized();
            formatBuilder.O0〇8〇0 = idGenerator.formatId;
            formatBuilder.i丨I1丨II = mimeType;
            formatBuilder.銱傿 = format.娴薂醀蔩褍綑枫侕牄;
            formatBuilder.oO0〇O88 = format.lIlii丨iL;
            formatBuilder.djfwa8oaabux = format.lL11丨i丨;
            formatBuilder.丨lilIII丨 = format.毾譃鈁旗閯繐拱鞛孔恤窼岟;
            LayoutUtils.applyFormat(formatBuilder, output);
            outputs[i] = output;
            i++;
        }
    }

    /**
     * Scans from fromIndex toward toIndex, excluding toIndex; equal indexes return null at once.
     */
    public View findChildView(int fromIndex, int toIndex, int preferredFlags, int acceptableFlags) {
        BoundsCallback callback = (BoundsCallback) this.primary;
        int parentStart = callback.getParentStart();
        int parentEnd = callback.getParentEnd();
        int step = toIndex > fromIndex ? 1 : -1;
        View view = null;
        for (; fromIndex != toIndex; fromIndex += step) {
            View child;
            switch (callback.type) {
                case 0:
                    child = callback.layoutManager.getChildAt(fromIndex);
                    break;
                default:
                    child = callback.layoutManager.getChildAt(fromIndex);
                    break;
            }
            int childStart = callback.getChildStart(child);
            int childEnd = callback.getChildEnd(child);
            BoundFlags boundFlags = (BoundFlags) this.secondary;
            boundFlags.rvStart = parentStart;
            boundFlags.rvEnd = parentEnd;
            boundFlags.childStart = childStart;
            boundFlags.childEnd = childEnd;
            // A zero flag set skips that check entirely.
            if (preferredFlags != 0) {
                boundFlags.flags = preferredFlags;
                // A preferred match wins at once.
                if (boundFlags.boundsMatch()) {
                    return child;
                }
            }
            if (acceptableFlags != 0) {
                boundFlags.flags = acceptableFlags;
                // An acceptable match is only remembered, so the last one seen is returned if no
                // preferred match turns up.
                if (boundFlags.boundsMatch()) {
                    view = child;
                }
            }
        }
        return view;
    }

    @Override // FabSize
    public int getCollapsedSize() {
        return ((ExtendedFloatingActionButton) this.secondary).眃墇;
    }

    @Override // FabSize
    public int getExtendedPaddingEnd() {
        return ((ExtendedFloatingActionButton) this.secondary).〇O〇8o;
    }

    public void postResult(TaskState state) {
        synchronized (state) {
        }
        Handler handler = (Handler) this.primary;
        // With no handler, no result is posted.
        if (handler != null) {
            handler.post(new ResultTask(this, 7, state));
        }
    }

    @Override // FabSize
    public int measureHeight() {
        int height;
        ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) this.secondary;
        // Zero is treated as wrap content; only match parent (-1) makes the button fill the
        // parent's height.
        if (button.Lii丨II == 0) {
            height = -2;
        } else {
            height = button.Lii丨II;
        }
        View view = ((WrapContentSize) this.primary).view;
        if (height != -1) {
            if (height == 0 || height == -2) {
                return view.getMeasuredHeight();
            }
            return height;
        } else if (button.getParent() instanceof View) {
            View parent = (View) button.getParent();
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            boolean wrapsContent = false;
            if (layoutParams != null) {
                if (layoutParams.height == -2) {
                    wrapsContent = true;
                }
            }
            if (wrapsContent) {
                return view.getMeasuredHeight();
            }
            int paddingBottom = parent.getPaddingBottom() + parent.getPaddingTop();
            int margins = 0;
            if (button.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
                if (marginLayoutParams != null) {
                    margins = marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                }
            }
            // Same sum as the width: parent height less vertical padding and top and bottom
            // margins.
            return parent.getHeight() - margins - paddingBottom;
        } else {
            return view.getMeasuredHeight();
        }
    }

    /**
     * Linear search; with a repeated type, the first index wins.
     */
    public TrackOutput getOutputForTrackType(int type) {
        int index = 0;
        while (true) {
            int[] trackTypes = (int[]) this.primary;
            if (index >= trackTypes.length) {
                com.google.android.exoplayer2.util.O0u30078u30070_2.毾譃鈁旗閯繐拱鞛孔恤窼岟("BaseMediaChunkOutput", "Unmatched track of type: " + type);
                // An unmatched type is logged and gets a fresh dummy output rather than null.
                return new DummyTrackOutput();
            } else if (type == trackTypes[index]) {
                return ((SampleQueue[]) this.secondary)[index];
            } else {
                index++;
            }
        }
    }


    public ApiClient(Object obj, Object obj2, boolean z) {
        this.primary = obj;
        this.secondary = obj2;
    }

    /**
     * One output slot per format; the slots stay null until buildCaptionTracks fills them.
     */
    public ApiClient(List<Format> list) {
        this.primary = list;
        this.secondary = new TrackOutput[list.size()];
    }

    public ApiClient(BoundsCallback callback) {
        this.primary = callback;
        // The flags start cleared; each check sets them before comparing bounds.
        BoundFlags boundFlags = new BoundFlags();
        boundFlags.flags = 0;
        this.secondary = boundFlags;
    }

    public ApiClient(int i) {
    }
}
