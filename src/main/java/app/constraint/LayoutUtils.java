/*
 * Groups stateless static helpers: string building and error logging, tables that turn small
 * integer codes into names or messages, and two translations between external result statuses and
 * the internal codes 1 to 7 that resultMessage describes. No state is shared and the calls can
 * come in any order. Some tables return the text "null" for an unknown code, while resultMessage,
 * networkGenerationName, constraintSideName and toPayCode reach throw null, which raises
 * NullPointerException.
 */
package app.constraint;

import com.tencent.mm.opensdk.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class LayoutUtils {
    /**
     * Changes the caller's builder in place and logs its full contents under tag; a null exception
     * message is appended as "null".
     */
    public static void logException(Exception e, StringBuilder builder, String tag) {
        builder.append(e.getMessage());
        Log.e(tag, builder.toString());
    }

    /**
     * If key equals key2, the second put overwrites the first and only o2 remains.
     */
    public static void putPair(int value, HashMap map, String key, int o2, String key2) {
        map.put(key, value);
        map.put(key2, o2);
    }

    /**
     * Counts back from the end: size 1 gives the last element and size 2 the one before it; 0 or a
     * size greater than the list's length throws IndexOutOfBoundsException.
     */
    public static Object getFromEnd(int size, ArrayList steps) {
        return steps.get(steps.size() - size);
    }

    public static String describeOperationState(int type) {
        switch (type) {
            case 1:
                return "REMOVED";
            case 2:
                return "VISIBLE";
            case 3:
                return "GONE";
            case 4:
                return "INVISIBLE";
            default:
                return "null";
        }
    }

    /**
     * newStringBuilder, concatTwo and concatThree all start from new StringBuilder(a), which
     * throws NullPointerException when a is null; later null arguments are appended as "null".
     */
    public static StringBuilder newStringBuilder(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static String concatTwo(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static String networkTypeName(int type) {
        switch (type) {
            case 1:
                return "NOT_REQUIRED";
            case 2:
                return "CONNECTED";
            case 3:
                return "UNMETERED";
            case 4:
                return "NOT_ROAMING";
            case 5:
                return "METERED";
            case 6:
                return "TEMPORARILY_UNMETERED";
            default:
                return "null";
        }
    }

    /**
     * Scales b - c by ui and then adds t, for example b 10, c 4, ui 0.5 and t 1 give 6 * 0.5 + 1 =
     * 4.
     */
    public static float lerp(float b, float c, float ui, float t) {
        return ((b - c) * ui) + t;
    }

    public static void ensureNull(Object result) {
        if (result != null) {
            throw new ClassCastException();
        }
    }

    // SUCCEEDED, FAILED or CANCELLED
    public static final boolean isTerminalState(int state) {
        // Codes 1, 2 and 5, which workStateName calls ENQUEUED, RUNNING and BLOCKED, return false,
        // as does any unknown code.
        return state == 3 ||
                state == 4 ||
                state == 6;
    }

    /**
     * Keyed by the internal codes that mapResultCode produces: status 6001 maps to 3, whose
     * message reports that the user cancelled.
     */
    public static String resultMessage(int code) {
        switch (code) {
            case 1:
                return "处理成功";
            case 2:
                return "系统繁忙，请稍后再试";
            case 3:
                return "用户取消";
            case 4:
                return "网络连接异常";
            case 5:
                return "参数错误";
            case 6:
                return "重复请求";
            case 7:
                return "支付结果确认中";
        }
        throw null;
    }

    public static String changeTypeName(int change) {
        switch (change) {
            case 1:
                return "NONE";
            case 2:
                return "ADDING";
            case 3:
                return "REMOVING";
            default:
                return "null";
        }
    }

    public static String networkGenerationName(int code) {
        switch (code) {
            case 1:
                return "WIFI";
            case 2:
                return "unicom2G";
            case 3:
                return "mobile2G";
            case 4:
                return "telecom2G";
            // Codes 5 to 7 share one label and codes 8 and 9 share another, so several codes can
            // yield the same name.
            case 5:
            case 6:
            case 7:
                return "telecom3G";
            case 8:
            case 9:
                return "unicom3G";
            case 10:
                return "LTE";
            case 11:
                return "IDEN";
            case 12:
                return "HSUPA";
            case 13:
                return "HSPA";
            case 14:
                return "HSPAP";
            case 15:
                return "none";
        }
        throw null;
    }

    public static String constraintSideName(int id) {
        switch (id) {
            case 1:
                return "NONE";
            case 2:
                return "LEFT";
            case 3:
                return "TOP";
            case 4:
                return "RIGHT";
            case 5:
                return "BOTTOM";
            case 6:
                return "BASELINE";
            case 7:
                return "CENTER";
            case 8:
                return "CENTER_X";
            case 9:
                return "CENTER_Y";
        }
        throw null;
    }

    /**
     * Appends to the caller's builder and returns all of its contents, not only the two parts
     * added; appendTwo does the same with a string first.
     */
    public static String appendIntAndString(StringBuilder builder, int index, String s) {
        builder.append(index);
        builder.append(s);
        return builder.toString();
    }

    /**
     * Any status other than the six listed, such as 4000, maps to 2; toPayCode turns 2 back into
     * 4000, so a round trip returns the six listed statuses unchanged and turns every other status
     * into 4000.
     */
    public static int mapResultCode(int resultStatus) {
        switch (resultStatus) {
            case 4001:
                return 5;
            case 5000:
                return 6;
            case 6001:
                return 3;
            case 6002:
                return 4;
            case 8000:
                return 7;
            case 9000:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Calls next, which consumes one element or throws NoSuchElementException on an exhausted
     * iterator; getClass throws NullPointerException for a null element. The exception is returned
     * rather than thrown, so the caller must throw it.
     */
    public static ClassCastException throwCastException(Iterator it) {
        it.next().getClass();
        return new ClassCastException();
    }

    public static String appendTwo(StringBuilder builder, String value, String s) {
        builder.append(value);
        builder.append(s);
        return builder.toString();
    }

    /**
     * The string leads the result even though it is the second parameter: (5, "id=") gives "id=5".
     */
    public static String concatIntString(int value, String s) {
        return new StringBuilder(s).append(value).toString();
    }

    public static String concatThree(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String workStateName(int state) {
        switch (state) {
            case 1:
                return "ENQUEUED";
            case 2:
                return "RUNNING";
            case 3:
                return "SUCCEEDED";
            case 4:
                return "FAILED";
            case 5:
                return "BLOCKED";
            case 6:
                return "CANCELLED";
            default:
                return "null";
        }
    }

    /**
     * Reverses mapResultCode for every code from 1 to 7, so mapResultCode(toPayCode(k)) equals k.
     */
    public static int toPayCode(int resultCode) {
        switch (resultCode) {
            case 1:
                return 9000;
            case 2:
                return 4000;
            case 3:
                return 6001;
            case 4:
                return 6002;
            case 5:
                return 4001;
            case 6:
                return 5000;
            case 7:
                return 8000;
        }
        throw null;
    }

    /**
     * Plain concatenation does not throw on null; a null operand appears as the text "null".
     */
    public static String concatPlain(String prefix, String value) {
        return prefix + value;
    }
}
