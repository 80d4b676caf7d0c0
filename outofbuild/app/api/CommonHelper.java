/*
 * A grab bag of helpers. Static methods map small integer codes to other codes, format and trim
 * strings, save a string map to preferences and show a warning dialog. Others run DESede
 * encryption, read a serialized set of URI triggers and a seek table, and do directional focus
 * geometry on Rects, where 17, 33, 66 and 130 are View.FOCUS_LEFT, FOCUS_UP, FOCUS_RIGHT and
 * FOCUS_DOWN. The focus helpers build on each other: isBestCandidate calls
 * isOverlappingInDirection and getGapInDirection. Instance methods create Typefaces through a
 * temporary file that is deleted afterwards, and subclasses implement the abstract members.
 */
package app.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cache.BoundedCache;
import checks.NullChecks;
import context.ContextElement;
import context.ContextKey;
import context.EmptyExecutionContext;
import context.ExecutionContext;
import extractor.SeekTable;
import fontfamily.FontFamilyEntry;
import fontinfo.FontEntry;
import fonts.TypefaceFiles;
import futures.AtomicFuture;
import futures.FutureListener;
import futures.FutureWaiter;
import ordinals.StateOrdinals;
import rtp.RtpSource;
import states.StateChecks;
import streams.CloseableUtils;
import app.util.AppUtils;
import util.UriTrigger;

import com.google.android.exoplayer2.util.jrt2vmuu17d6_2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CommonHelper {
    public static Field parentField;
    public static Field offsetField;
    public static Class proxyClass;
    public static Field selectionField;
    public static boolean logEnabled;
    public static boolean restoreEnabled;
    public static boolean fallbackEnabled;
    public static boolean useCompat;

    public CommonHelper() {
        new ConcurrentHashMap<>();
    }

    public CommonHelper(int i) {
    }

    /**
     * Every bit set in i must also be set in the event's source, so a mask of 0 matches any event,
     * and source 0x1002 matches mask 0x0002 but not mask 0x1004.
     */
    public static boolean isSourceMatch(MotionEvent motionEvent, int i) {
        return (motionEvent.getSource() & i) == i;
    }

    public static void saveStringMap(Context context, String str, HashMap hashMap) {
        // Mode 0 is Context.MODE_PRIVATE. Keys already in the file but absent from the map are
        // left untouched, because nothing is cleared.
        SharedPreferences.Editor edit = context.getSharedPreferences(str, 0).edit();
        if(edit != null) {
            for(String str2 : (Set<String>) hashMap.keySet()) {
                // Each value is cast to String. A non-String value throws here before commit, so
                // none of the map is written.
                edit.putString(str2, (String) hashMap.get(str2));
            }
            // commit writes synchronously on the calling thread, so the values are on disk when
            // the method returns.
            edit.commit();
        }
    }

    /**
     * Removes at most one leading and one trailing double quote. For example "\"abc\"" becomes
     * abc, and a lone "\"" becomes an empty string, because after the first removal nothing is
     * left to end with a quote. Null and empty input come back unchanged.
     */
    public static String stripQuotes(String str) {
        if(!TextUtils.isEmpty(str)) {
            if(str.startsWith("\"")) {
                str = str.replaceFirst("\"", "");
            }
            if(str.endsWith("\"")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    public static void showSecurityWarning(Context context, String str, String str2, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(!TextUtils.isEmpty("\u9000\u51fa")) {
            // The fixed-label positive button runs the second listener parameter, and the
            // caller-labelled negative button runs the first, so argument order matters.
            builder.setPositiveButton("\u9000\u51fa", onClickListener2);
        }
        if(!TextUtils.isEmpty(str2)) {
            builder.setNegativeButton(str2, onClickListener);
        }
        builder.setTitle("\u5b89\u5168\u8b66\u544a");
        builder.setMessage(str);
        Dialog create = builder.create();
        // The dialog cannot be dismissed by tapping outside it; the key listener set next governs
        // key handling.
        create.setCanceledOnTouchOutside(false);
        create.setOnKeyListener(new com.alipay.sdk.widget.lIliiu4e28iL_2());
        try {
            // Any failure to show is swallowed, so the caller gets no signal that the dialog did
            // not appear.
            create.show();
        } catch (Throwable unused) {
        }
    }

    /**
     * Builds a comma-separated list of i question marks, for example i = 3 gives ?,?,?. Zero or a
     * negative count appends nothing.
     */
    public static final void appendPlaceholders(StringBuilder sb, int i) {
        for(int i2 = 0; i2 < i; i2++) {
            sb.append("?");
            if(i2 < i - 1) {
                sb.append(",");
            }
        }
    }

    /**
     * Shifts each accepted code up by one (0 to 1, 1 to 2); any other value throws rather than
     * picking a default.
     */
    public static final int convertBackoffPolicy(int i) {
        if(i == 0) {
            return 1;
        }
        if(i == 1) {
            return 2;
        }
        throw new IllegalArgumentException("Could not convert " + i + " to BackoffPolicy");
    }

    /**
     * Codes 0 to 4 map to 1 to 5, so 2 gives 3; code 5 maps to 6 under the check below.
     */
    public static final int convertNetworkType(int i) {
        if(i == 0) {
            return 1;
        }
        if(i == 1) {
            return 2;
        }
        if(i == 2) {
            return 3;
        }
        if(i == 3) {
            return 4;
        }
        if(i == 4) {
            return 5;
        }
        // The last network type is only accepted from API level 30 on
        if(Build.VERSION.SDK_INT >= 30 && i == 5) {
            return 6;
        }
        throw new IllegalArgumentException("Could not convert " + i + " to NetworkType");
    }

    /**
     * Same one-up shift as the backoff conversion, with 0 and 1 as the only accepted inputs.
     */
    public static final int convertOutOfQuotaPolicy(int i) {
        if(i == 0) {
            return 1;
        }
        if(i == 1) {
            return 2;
        }
        throw new IllegalArgumentException("Could not convert " + i + " to OutOfQuotaPolicy");
    }

    /**
     * Maps 0 to 5 onto 1 to 6, so 4 gives 5; anything else, negatives included, throws
     * IllegalArgumentException.
     */
    public static final int convertToState(int i) {
        if(i == 0) {
            return 1;
        }
        if(i == 1) {
            return 2;
        }
        if(i == 2) {
            return 3;
        }
        if(i == 3) {
            return 4;
        }
        if(i == 4) {
            return 5;
        }
        if(i == 5) {
            return 6;
        }
        throw new IllegalArgumentException("Could not convert " + i + " to State");
    }

    public static final int toLifecycleState(int i) {
        // The state is validated first, then its ordinal is passed through unchanged for 0 to 5;
        // any other ordinal ends in the thrown exception below.
        StateChecks.checkState(i, "state");
        int ordinal = StateOrdinals.ordinalOf(i);
        if(ordinal == 0) {
            return 0;
        }
        if(ordinal == 1) {
            return 1;
        }
        if(ordinal == 2) {
            return 2;
        }
        if(ordinal == 3) {
            return 3;
        }
        if(ordinal == 4) {
            return 4;
        }
        if(ordinal == 5) {
            return 5;
        }
        throw new androidx.fragment.app.L1u4e28lLi_2();
    }

    public static byte[] desDecrypt(String str, String str2, byte[] bArr) {
        try {
            // The key bytes come from String.getBytes in the platform default charset. A key whose
            // byte length DESede rejects makes init throw, which ends in the null return.
            SecretKeySpec secretKeySpec = new SecretKeySpec(str.getBytes(), "DESede");
            Cipher instance = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE. The IV comes from AppUtils.buildIv using this cipher
            // and str2, so encryption and decryption must pass the same str2.
            instance.init(2, secretKeySpec, new IvParameterSpec(AppUtils.buildIv(instance, str2)));
            return instance.doFinal(bArr);
        } catch(Exception unused) {
            // Any failure, such as a wrong key, wrong IV or bad padding, returns null, so callers
            // cannot tell the cause apart and must check for null.
            return null;
        }
    }

    public static byte[] desEncrypt(String str, String str2, byte[] bArr) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(str.getBytes(), "DESede");
            Cipher instance = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE. With PKCS5 padding the output rounds up to a multiple
            // of 8 bytes, for example 5 input bytes give 8 and 8 give 16.
            instance.init(1, secretKeySpec, new IvParameterSpec(AppUtils.buildIv(instance, str2)));
            return instance.doFinal(bArr);
        } catch(Exception unused) {
            return null;
        }
    }

    /**
     * Reads a count followed by (uri, flag) pairs; I/O errors are printed and
     * leave the set with what was read so far.
     */
    public static final LinkedHashSet deserializeUris(byte[] bArr) {
        try {
            // A null array is rejected up front; an empty array skips the streams and yields an
            // empty set.
            NullChecks.checkParameterNotNull("bytes", bArr);
            LinkedHashSet linkedHashSet = new LinkedHashSet<>();
            if(bArr.length != 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(bArr);
                try {
                    try {
                        // ObjectInputStream reads a stream header on construction, so the bytes
                        // must come from an ObjectOutputStream and not from raw data.
                        ObjectInputStream objectInputStream = new ObjectInputStream(bais);
                        try {
                            int readInt = objectInputStream.readInt();
                            for(int i = 0; i < readInt; i++) {
                                // Each entry is a UTF string parsed as a Uri followed by one
                                // boolean, in that order; the set keeps entries in read order.
                                Uri parse = Uri.parse(objectInputStream.readUTF());
                                boolean readBoolean = objectInputStream.readBoolean();
                                NullChecks.checkValueNotNull("uri", parse);
                                linkedHashSet.add(new UriTrigger(parse, readBoolean));
                            }
                        } catch(Throwable e) {
                            // The object stream is closed before the error is rethrown; an
                            // IOException then reaches the printStackTrace handler, and anything
                            // else goes on to the outer handler.
                            CloseableUtils.closeFinally(objectInputStream, e);
                            throw e;
                        }
                        objectInputStream.close();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                } catch(Throwable e) {
                    CloseableUtils.closeFinally(bais, e);
                    throw e;
                }
                bais.close();
            }
            return linkedHashSet;
        } catch(Throwable t) {
            // sneakyThrow never returns; the throw keyword only tells the compiler this path ends,
            // letting checked exceptions escape undeclared.
            throw sneakyThrow(t);
        }
    }

    public static ExecutionContext findEntryByKey(ContextElement element, ContextKey key) {
        NullChecks.checkParameterNotNull("key", key);
        // Returns the empty context when the element's key equals the given key, and otherwise the
        // element itself unchanged.
        return NullChecks.areEqual(element.getKey(), key) ? EmptyExecutionContext.INSTANCE : element;
    }

    public static ExecutionContext requireContextValue(ContextElement element, ExecutionContext executionContext) {
        // Only the context is null-checked here; combining it with the element is left to
        // AppUtils.plusContext.
        NullChecks.checkParameterNotNull("context", executionContext);
        return AppUtils.plusContext(element, executionContext);
    }

    public static SeekTable readSeekTable(com.google.android.exoplayer2.audio.O0u30078u30070_2 data) {
        data.rpe(1);
        int length = data.v8s2();
        // j records the value of 〇OoOO〇O plus the block length, before any entries are read.
        long j = (long) data.〇OoOO〇O + length;
        // Each seek point takes 18 bytes
        int i = length / 18;
        long[] jArr = new long[i];
        long[] jArr2 = new long[i];
        int i2 = 0;
        while(true) {
            if(i2 >= i) {
                break;
            }
            long sampleNumber = data.L1丨lLi();
            // A sample number of -1 stops the loop early, and both arrays are trimmed to the i2
            // points read so far.
            if(sampleNumber == -1) {
                jArr = Arrays.copyOf(jArr, i2);
                jArr2 = Arrays.copyOf(jArr2, i2);
                break;
            }
            jArr[i2] = sampleNumber;
            jArr2[i2] = data.L1丨lLi();
            data.rpe(2);
            i2++;
        }

        // The last call is passed j minus the current 〇OoOO〇O, so the amount depends on how much
        // of the block the loop consumed.
        data.rpe((int) (j - data.〇OoOO〇O));

        return new SeekTable(jArr, 6, jArr2);
    }

    public static RtpSource createRtpSource(int i) {
        int sdkValue = jrt2vmuu17d6_2.O0〇8〇0;
        Locale locale = Locale.US;
        Uri uri = Uri.parse("rtp://0.0.0.0:" + i);
        return new RtpSource(uri);
    }

    /**
     * Works like a forgiving String.format that only knows %s. For example ("a %s b", 1, 2) gives
     * a 1 b [2], and ("%s %s", 1) gives 1 %s.
     */
    public static String lenientFormat(String template, Object... args) {
        int i = 0;
        for(int j = 0; j < args.length; j++) {
            Object arg = args[j];
            if(arg == null) {
                arg = "null";
            } else {
                try {
                    arg = arg.toString();
                } catch(Exception e) {
                    // Only Exception is caught; an Error from toString still propagates. The
                    // failing object is named by class and identity hash, not by its own toString.
                    String objectName = arg.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(arg));
                    Logger logger = Logger.getLogger("com.google.common.base.Strings");
                    logger.log(Level.WARNING, "Exception during lenientFormat for " + objectName, e);
                    arg = "<" + objectName + " threw " + e.getClass().getName() + ">";
                }
            }
            // The args array is overwritten in place with the string forms, so a caller passing
            // its own array sees it changed.
            args[j] = arg;
        }
        // Capacity is an estimate of 16 characters per argument; the builder grows if that is
        // short.
        StringBuilder builder = new StringBuilder(template.length() + args.length * 16);
        int templateStart = 0;
        for(; i < args.length; i++) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if(placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i]);
            // The search resumes after the two placeholder characters, so each %s is filled at
            // most once, left to right.
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());
        // Arguments without a placeholder are appended in square brackets
        if(i < args.length) {
            builder.append(" [");
            builder.append(args[i]);
            for(int k = i + 1; k < args.length; k++) {
                builder.append(", ");
                builder.append(args[k]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * Tells whether rect is a better focus candidate than rect3 when only rect2
     * lies in the beam of the source.
     */
    public static boolean isBestCandidate(int i, Rect rect, Rect rect2, Rect rect3) {
        boolean isOverlappingInDirection = isOverlappingInDirection(i, rect, rect2);
        // rect is the source. The method returns false unless rect2 overlaps the source's beam and
        // rect3 does not.
        if(isOverlappingInDirection(i, rect, rect3) || !isOverlappingInDirection) {
            return false;
        }
        if(i == 17) {
            // If rect3 does not lie fully past the source in the direction of travel, rect2 wins
            // at once.
            if(rect.left < rect3.right) {
                return true;
            }
        } else if(i == 33) {
            if(rect.top < rect3.bottom) {
                return true;
            }
        } else if(i == 66) {
            if(rect.right > rect3.left) {
                return true;
            }
        } else if(i == 130) {
            if(rect.bottom > rect3.top) {
                return true;
            }
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // For left and right, being in the beam is enough to win.
        if(i == 17 || i == 66) {
            return true;
        }
        int gapInDirection = getGapInDirection(i, rect, rect2);
        int farEdge;
        int nearEdge;
        if(i == 17) {
            farEdge = rect.left;
            nearEdge = rect3.left;
        } else if(i == 33) {
            farEdge = rect.top;
            nearEdge = rect3.top;
        } else if(i == 66) {
            farEdge = rect3.right;
            nearEdge = rect.right;
        } else if(i == 130) {
            farEdge = rect3.bottom;
            nearEdge = rect.bottom;
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // For up and down, rect2 wins only if its gap is smaller than the distance to rect3's far
        // edge, at least 1. For example, direction 130 with source bottom 100, rect2 top 150 and
        // rect3 bottom 300 gives 50 < 200, so true; with rect3 bottom 140 it gives 50 >= 40, so
        // false.
        if(gapInDirection >= Math.max(1, farEdge - nearEdge)) {
            return false;
        }
        return true;
    }

    /**
     * Measures along the minor axis: vertical center distance for left and right, horizontal for
     * up and down. Centers use integer halves, for example top 0 height 10 against top 20 height
     * 30 gives |5 - 35| = 30.
     */
    public static int centerDistance(int i, Rect rect, Rect rect2) {
        if(i != 17) {
            if(i == 33) {
                return Math.abs(rect.left + rect.width() / 2 - (rect2.left + rect2.width() / 2));
            }
            if(i != 66) {
                if(i != 130) {
                    throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                }
                return Math.abs(rect.left + rect.width() / 2 - (rect2.left + rect2.width() / 2));
            }
        }
        return Math.abs(rect.top + rect.height() / 2 - (rect2.top + rect2.height() / 2));
    }

    /**
     * rect is the source and rect2 the candidate. For 17 with source 100..200 and candidate 0..50
     * the result is true, while candidate 150..250 fails both the edge test and the left-edge
     * test.
     */
    public static boolean isCandidateInDirection(int i, Rect rect, Rect rect2) {
        if(i == 17) {
            int right = rect.right;
            int right2 = rect2.right;
            return (right > right2 || rect.left >= right2) && rect.left > rect2.left;
        } else if(i == 33) {
            int bottom = rect.bottom;
            int bottom2 = rect2.bottom;
            return (bottom > bottom2 || rect.top >= bottom2) && rect.top > rect2.top;
        } else if(i == 66) {
            int left = rect.left;
            int left2 = rect2.left;
            return (left < left2 || rect.right <= left2) && rect.right < rect2.right;
        } else if(i == 130) {
            int top = rect.top;
            int top2 = rect2.top;
            return (top < top2 || rect.bottom <= top2) && rect.bottom < rect2.bottom;
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    /**
     * The gap is clamped at 0, so rects that touch or overlap along the direction count as
     * adjacent, for example source.left 100 and dest.right 130 give 0.
     */
    public static int getGapInDirection(int direction, Rect source, Rect dest) {
        if (direction == 17) {
            return Math.max(0, source.left - dest.right);
        }
        if (direction == 33) {
            return Math.max(0, source.top - dest.bottom);
        }
        if (direction == 66) {
            return Math.max(0, dest.left - source.right);
        }
        if (direction == 130) {
            return Math.max(0, dest.top - source.bottom);
        }
        throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    public static boolean isOverlappingInDirection(int i, Rect rect, Rect rect2) {
        // Horizontal directions compare vertical spans and vertical directions compare horizontal
        // spans. Edges that only touch count as overlapping, because the tests are strict.
        if (i != 17 && i != 66) {
            if (i != 33 && i != 130) {
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            }
            if (rect2.right < rect.left || rect2.left > rect.right) {
                return false;
            }
            return true;
        }
        if (rect2.bottom < rect.top || rect2.top > rect.bottom) {
            return false;
        }
        return true;
    }

    public Typeface createFromInputStream(Context context, InputStream stream) {
        // Without a temp file there is nothing to load from, so null is returned before the stream
        // is touched.
        File file = TypefaceFiles.getTempFile(context);
        if (file == null) {
            return null;
        }
        try {
            if (!TypefaceFiles.copyStreamToFile(file, stream)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The temp file is deleted on every path, including success, after
            // Typeface.createFromFile has read it.
            file.delete();
        }
    }

    /** Picks the entry closest to the requested bold/italic style. */
    public FontEntry findBestFont(FontEntry[] fonts, int style) {
        // Bit 1 of style selects weight 700 over 400, and bit 2 selects italic.
        new BoundedCache(8);
        int weight = (style & 1) == 0 ? 400 : 700;
        boolean italic = (style & 2) != 0;
        FontEntry best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (FontEntry font : fonts) {
            // Weight mismatch is doubled, so any weight difference outweighs the 1-point italic
            // mismatch. For style 3, a 700 upright font scores 1 and a 600 italic font scores 200.
            int diff = Math.abs(font.weight - weight) * 2 + (font.italic == italic ? 0 : 1);
            // Strict comparison keeps the first of several equal scores; an empty array returns
            // null.
            if (best == null || bestDiff > diff) {
                best = font;
                bestDiff = diff;
            }
        }
        return best;
    }

    public Typeface createFromResourcesFontFile(Context context, Resources resources, int id, String path, int style) {
        File file = TypefaceFiles.getTempFile(context);
        if (file == null) {
            return null;
        }
        try {
            // Same temp-file route as the stream variant, but the bytes come from the resource id.
            if (!TypefaceFiles.copyResourceToFile(file, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            file.delete();
        }
    }

    /**
     * Every abstract member from here on must be implemented before a subclass can be
     * instantiated; this class gives them no default behavior.
     */
    public abstract Typeface createFromFontInfo(Context context, FontEntry[] fonts, int style);

    public abstract void putThread(FutureWaiter waiter, Thread thread);

    public abstract boolean acceptsValue(float value);

    public abstract void putNext(FutureWaiter waiter, FutureWaiter next);

    public abstract boolean casWaiters(AtomicFuture future, FutureWaiter expect, FutureWaiter update);

    public abstract boolean acceptsPoint(float x, float y);

    public abstract int getCount();

    public abstract int getLimit();

    public abstract boolean casListeners(AtomicFuture future, FutureListener expect, FutureListener update);

    public abstract int getOffset();

    public abstract int getRange();

    public abstract View getViewAt(int index);

    public abstract boolean acceptsView(View view, float value);

    public abstract boolean isEnabled();

    public abstract boolean isSupported(Class cls);

    public abstract boolean canHandleView(View view);

    public abstract void setMargins(ViewGroup.MarginLayoutParams params, int start, int end);

    public abstract String[] getNames(Class cls);

    public abstract int getMarginStart(ViewGroup.MarginLayoutParams params);

    public abstract int getLayoutOffset(CoordinatorLayout layout);

    public abstract int getSize();

    public abstract Constructor getConstructor(Class cls);

    public abstract int getMarginEnd(ViewGroup.MarginLayoutParams params);

    public abstract void setMarginEnd(ViewGroup.MarginLayoutParams params, int margin);

    public abstract boolean casValue(AtomicFuture future, Object expect, Object update);

    public abstract float getScale(int value);

    public abstract Typeface createFromFontFamily(Context context, FontFamilyEntry entry, Resources resources, int style);

    public abstract int measureView(View view);

    public abstract Method findMethod(Class cls, Field field);

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, and T is inferred as RuntimeException at the
        // call site, so a checked exception passes through without being declared.
        throw (T) thrown;
    }
}
