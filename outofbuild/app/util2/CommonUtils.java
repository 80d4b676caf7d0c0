/*
 * Static helpers shared across the app, plus abstract callback hooks that subclasses implement.
 * The helpers cover ASCII-only case handling, parent-activity lookup from the manifest, span
 * replacement, caption extraction from SEI payloads, DES encryption with Base64 text, and a
 * size-capped text log file. buildParentIntent and getParentActivityIntent each call
 * getParentActivityName twice: once to find the parent, and once on that parent to choose between
 * a main-activity intent and a plain component intent. Logging runs from logThrowable into
 * appendToLogFile. That path writes nothing until logFileName and logHeader are set, and both
 * methods are static synchronized, so they share the class lock.
 */
package app.util2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.internal.Liiu4e28II_2;
import com.brineria.xxyydctbx.R;

import common.OrderItem;

import output.SampleOutput;

import codec.Base64Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import loader.LoadedData;

import navigation.NavigationHelper;

import selection.ItemSelection;

import state.StateRegistryOwner;

import util.StringUtil;

public abstract class CommonUtils {
    /**
     * Cleared after the first NoSuchMethodError from suppressLayout below API 29, so later calls
     * on those releases skip the attempt.
     */
    public static boolean suppressLayoutSupported = true;
    public static boolean enabled = false;
    public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB";
    /**
     * Directory, file name and line prefix for appendToLogFile; while logFileName or logHeader is
     * empty nothing is written.
     */
    public static String logDirectory = "";
    public static String logFileName = "";
    public static String logHeader = "";

    public CommonUtils() {
    }

    /**
     * Null and CharSequence values go straight to StringBuilder.append, so null becomes the text
     * null. A Character is appended as a single char, and anything else through String.valueOf.
     */
    public static void appendObject(StringBuilder stringBuilder, Object obj) throws IOException {
        if (obj == null || obj instanceof CharSequence) {
            stringBuilder.append((CharSequence) obj);
        } else if (obj instanceof Character) {
            stringBuilder.append(((Character) obj).charValue());
        } else {
            stringBuilder.append(String.valueOf(obj));
        }
    }

    /**
     * Only ASCII letters are compared case-insensitively; every other character must match
     * exactly. first must be non-null because its length is read before the identity check.
     */
    public static boolean equalsIgnoreCaseAscii(String first, String second) {
        int length = first.length();
        if (first == second) {
            return true;
        }
        if (length != second.length()) {
            return false;
        }
        // Example: 'A' (0x41) and 'a' (0x61) both become 0x61 with the space bit set, and 0x61 -
        // 'a' is 0, under 26, so they match. '[' and '{' also differ only in that bit, but '{' -
        // 'a' is 26, so they do not match.
        for (int i = 0; i < length; i++) {
            char charAt = first.charAt(i);
            char charAt2 = second.charAt(i);
            // Differing characters only match when both are the same ASCII letter
            if (charAt != charAt2 && ((char) ((charAt | ' ') - 'a') >= 26 || (charAt | ' ') != (charAt2 | ' '))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null throwable still logs a line, because the empty trace is added as an entry;
     * appendToLogFile then writes the header followed by ", ".
     */
    public static synchronized void logThrowable(Throwable throwable) {
        ArrayList lines = new ArrayList();
        String trace = "";
        if (throwable != null) {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            trace = stringWriter.toString();
        }
        lines.add(trace);
        appendToLogFile(lines);
    }

    /**
     * Example: tableName Song and triggerType INSERT give
     * `room_table_modification_trigger_Song_INSERT`. Both arguments pass through
     * OrderItem.checkNotNullParameter first.
     */
    public static String getTriggerName(String tableName, String triggerType) {
        OrderItem.checkNotNullParameter("tableName", tableName);
        OrderItem.checkNotNullParameter("triggerType", triggerType);
        return "`room_table_modification_trigger_" + tableName + "_" + triggerType + "`";
    }

    /**
     * Returns null when the component declares no parent. If the parent has no parent of its own,
     * the result comes from Intent.makeMainActivity; otherwise it is a plain intent for that
     * component. A NameNotFoundException from either lookup reaches the caller.
     */
    public static Intent buildParentIntent(AppCompatActivity appCompatActivity, ComponentName componentName) throws PackageManager.NameNotFoundException {
        String parentActivityName = getParentActivityName(appCompatActivity, componentName);
        if (parentActivityName == null) {
            return null;
        }
        // The parent is resolved in componentName's package, whereas getParentActivityIntent
        // builds it in the activity's own package.
        ComponentName parentComponent = new ComponentName(componentName.getPackageName(), parentActivityName);
        if (getParentActivityName(appCompatActivity, parentComponent) == null) {
            return Intent.makeMainActivity(parentComponent);
        }
        return new Intent().setComponent(parentComponent);
    }

    /**
     * Example: SDK 32 with codename Tiramisu compares equal after upper-casing, so it returns
     * true. SDK 32 with codename REL, or any SDK below 32, returns false. SDK 33 and above return
     * true without reading the codename.
     */
    public static boolean isAtLeastTiramisu() {
        String codename;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 33) {
            // Pre-release builds of API 32 may already report the Tiramisu codename
            if (!(sdkInt < 32 || "REL".equals(codename = Build.VERSION.CODENAME))) {
                Locale locale = Locale.ROOT;
                if (codename.toUpperCase(locale).compareTo("Tiramisu".toUpperCase(locale)) >= 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * NavigationHelper.getParentIntent is tried first, and the manifest is read only when it
     * returns null. Failing to look up the activity itself becomes an IllegalArgumentException,
     * while a parent name the package manager cannot find is logged and yields null.
     */
    public static Intent getParentActivityIntent(AppCompatActivity appCompatActivity) {
        Intent intent = NavigationHelper.getParentIntent(appCompatActivity);
        if (intent != null) {
            return intent;
        }
        try {
            String parentActivityName = getParentActivityName(appCompatActivity, appCompatActivity.getComponentName());
            if (parentActivityName == null) {
                return null;
            }
            ComponentName componentName = new ComponentName(appCompatActivity, parentActivityName);
            try {
                if (getParentActivityName(appCompatActivity, componentName) == null) {
                    return Intent.makeMainActivity(componentName);
                }
                return new Intent().setComponent(componentName);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentActivityName + "' in manifest");
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Prefers the manifest parentActivityName, then the android.support.PARENT_ACTIVITY meta-data
     * entry, and returns null when neither exists. A meta-data value starting with a dot gets the
     * calling activity's package prepended, e.g. .ui.Main in package pkg becomes pkg.ui.Main.
     */
    public static String getParentActivityName(Activity activity, ComponentName componentName) throws PackageManager.NameNotFoundException {
        ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(componentName, Build.VERSION.SDK_INT >= 29 ? 269222528 : 787072);
        String parentName = activityInfo.parentActivityName;
        if (parentName != null) {
            return parentName;
        }
        BaseBundle bundle = activityInfo.metaData;
        if (bundle == null) {
            return null;
        }
        String string = bundle.getString("android.support.PARENT_ACTIVITY");
        if (string == null) {
            return null;
        }
        // charAt(0) expects a non-empty value; an empty meta-data string throws
        // StringIndexOutOfBoundsException here.
        if (string.charAt(0) != '.') {
            return string;
        }
        return activity.getPackageName() + string;
    }

    /**
     * An input type of 0 yields false; any other value yields true.
     */
    public static boolean hasInputType(EditText editText) {
        return editText.getInputType() != 0;
    }

    /**
     * On API 29 and above, suppressLayout is called directly. Below that it is tried on each call
     * until the first NoSuchMethodError clears suppressLayoutSupported, after which calls do
     * nothing.
     */
    public static void setSuppressLayout(ViewGroup viewGroup, boolean suppress) {
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(suppress);
        } else if (suppressLayoutSupported) {
            try {
                viewGroup.suppressLayout(suppress);
            } catch (NoSuchMethodError e) {
                suppressLayoutSupported = false;
            }
        }
    }

    /**
     * One elapsedRealtime reading is taken before the loop, so every entry's isActive check uses
     * the same moment. The count of active entries and the total length are both passed to
     * Liiu4e28II_2.
     */
    public static Liiu4e28II_2 countActiveItems(ItemSelection selection) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int length = selection.length();
        int count = 0;
        for (int index = 0; index < length; index++) {
            if (selection.isActive(index, elapsedRealtime)) {
                count++;
            }
        }
        return new Liiu4e28II_2(1, 0, length, count);
    }

    /**
     * First removes spans of the same class that cover exactly start..end with flags 33, then
     * attaches span with flags 33. Repeated calls over one range therefore leave a single such
     * span instead of stacking copies. Spans of that class with other bounds or flags are kept.
     */
    public static void replaceSpan(SpannableStringBuilder spannableStringBuilder, Object span, int start, int end) {
        for (Object existing : spannableStringBuilder.getSpans(start, end, span.getClass())) {
            if (spannableStringBuilder.getSpanStart(existing) == start && spannableStringBuilder.getSpanEnd(existing) == end && spannableStringBuilder.getSpanFlags(existing) == 33) {
                spannableStringBuilder.removeSpan(existing);
            }
        }
        spannableStringBuilder.setSpan(span, start, end, 33);
    }

    public static final void setViewTreeSavedStateRegistryOwner(View view, StateRegistryOwner owner) {
        OrderItem.checkNotNullParameter("<this>", view);
        view.setTag(R.id.view_tree_saved_state_registry_owner, owner);
    }

    /**
     * Acts only when bit 64 of the value from buffer.鸵劋欚() is set. The low five bits times three
     * give sampleLength, e.g. flags 0x45 give 5 * 3 = 15. Each output consumes the same data
     * because oOo0oO0(start) runs before every consume. A sample is sent only when timeUs differs
     * from -9223372036854775807.
     */
    public static void readSeiCaptionData(long timeUs, com.google.android.exoplayer2.audio.O0u30078u30070_2 buffer, SampleOutput[] trackOutputArr) {
        int flags = buffer.鸵劋欚();
        if ((flags & 64) != 0) {
            buffer.rpe(1);
            int sampleLength = (31 & flags) * 3;
            int start = buffer.〇OoOO〇O;
            for (SampleOutput trackOutput : trackOutputArr) {
                buffer.oOo0oO0(start);
                trackOutput.consume(sampleLength, buffer);
                if (timeUs != -9223372036854775807L) {
                    trackOutput.sendSample(timeUs, 1, sampleLength, 0, null);
                }
            }
        }
    }

    /**
     * When no a-z character is present, the same instance is returned without copying. Otherwise
     * the string is copied once, and the 0x20 bit is flipped on every a-z from the first one
     * onward, e.g. 'q' 0x71 becomes 'Q' 0x51. All other characters, including non-ASCII letters,
     * stay as they are.
     */
    public static String toUpperAscii(String text) {
        int length = text.length();
        int index = 0;
        while (index < length) {
            char charAt = text.charAt(index);
            if (charAt < 'a' || charAt > 'z') {
                index++;
            } else {
                char[] charArray = text.toCharArray();
                while (index < length) {
                    char c = charArray[index];
                    if (c >= 'a' && c <= 'z') {
                        charArray[index] = (char) (c ^ ' ');
                    }
                    index++;
                }
                return String.valueOf(charArray);
            }
        }
        return text;
    }

    /**
     * Returns only the second '='-separated piece, with all double quotes removed. For example,
     * name="abc" gives abc and a=b=c gives b. Text without '=' gives null, and so does text ending
     * in '=', because split drops trailing empty strings.
     */
    public static String extractValue(String text) {
        String[] parts = text.split("=");
        if (parts.length <= 1) {
            return null;
        }
        String value = parts[1];
        if (value.contains("\"")) {
            return value.replaceAll("\"", "");
        }
        return value;
    }

    /**
     * Loops while buffer.p1lo7ix4h1() reports more than 1. Each payload's end is computed before
     * the payload is handled, and oOo0oO0 moves there afterwards, so payloads of other types are
     * skipped whole. A size of -1, or one larger than p1lo7ix4h1() reports, logs a message and
     * jumps to buffer.lIlii丨iL.
     */
    public static void parseSeiMessages(long timeUs, com.google.android.exoplayer2.audio.O0u30078u30070_2 buffer, SampleOutput[] trackOutputArr) {
        int typeByte;
        int sizeByte;
        while (buffer.p1lo7ix4h1() > 1) {
            // Payload type and size are sums of bytes terminated by a byte other than 255; -1 when the data runs out
            int payloadType = 0;
            do {
                if (buffer.p1lo7ix4h1() == 0) {
                    payloadType = -1;
                    break;
                }
                typeByte = buffer.鸵劋欚();
                payloadType += typeByte;
            } while (typeByte == 255);
            int payloadSize = 0;
            do {
                if (buffer.p1lo7ix4h1() == 0) {
                    payloadSize = -1;
                    break;
                }
                sizeByte = buffer.鸵劋欚();
                payloadSize += sizeByte;
            } while (sizeByte == 255);
            // Example: type bytes 255 then 4 sum to 259; a size byte of 10 with 〇OoOO〇O at 20
            // gives nextPosition 30. For a size of -1 this value is replaced below.
            int nextPosition = buffer.〇OoOO〇O + payloadSize;
            if (payloadSize == -1 || payloadSize > buffer.p1lo7ix4h1()) {
                com.google.android.exoplayer2.util.O0u30078u30070_2.LiL1L丨i("CeaUtil", "Skipping remainder of malformed SEI NAL unit.");
                nextPosition = buffer.lIlii丨iL;
            } else if (payloadType == 4 && payloadSize >= 8) {
                int countryCode = buffer.鸵劋欚();
                int providerCode = buffer.襀老面勲();
                int userIdentifier = providerCode == 49 ? buffer.竸徵虢庤酋齉蓑醂() : 0;
                int dataTypeCode = buffer.鸵劋欚();
                if (providerCode == 47) {
                    buffer.rpe(1);
                }
                // Captions need country code 181, data type 3 and provider 49 or 47. Provider 49
                // must also carry user identifier 1195456820. Provider 47 reads no identifier and
                // instead skips one extra unit before this check.
                boolean isCaption = (countryCode == 181 && (providerCode == 49 || providerCode == 47) && dataTypeCode == 3) ? (providerCode == 49 && userIdentifier != 1195456820) ? false : true : false;
                if (isCaption) {
                    readSeiCaptionData(timeUs, buffer, trackOutputArr);
                }
            }
            buffer.oOo0oO0(nextPosition);
        }
    }

    /**
     * Key material is key.getBytes() in the platform default charset. Any opsType other than
     * DECRYPT_MODE takes the encrypt path: the UTF-8 bytes of code are encrypted and returned as
     * Base64 text. In DECRYPT_MODE, code is Base64-decoded and the plaintext is rebuilt with the
     * default charset. Any exception yields null.
     */
    public static String desCrypt(String code, int opsType, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(opsType, keySpec);
            byte[] result = cipher.doFinal(opsType == Cipher.DECRYPT_MODE ? Base64Util.decodeBase64(code) : code.getBytes("UTF-8"));
            if (Cipher.DECRYPT_MODE == opsType) {
                //解密
                return new String(result);
            } else {
                return Base64Util.encodeBase64(result);
            }
        } catch (Exception e) {
            // any failure yields null
        }
        return null;
    }

    /**
     * Writes one line: logHeader, then ", " before each entry, then a newline, e.g. header H with
     * entries a and b gives "H, a, b". A non-String entry throws ClassCastException before
     * anything is written. The directory and file are created when missing.
     */
    public static synchronized void appendToLogFile(ArrayList lines) {
        if (!StringUtil.isEmpty(logFileName) && !StringUtil.isEmpty(logHeader)) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(logHeader);
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                String next = (String) it.next();
                stringBuffer.append(", " + next);
            }
            stringBuffer.append("\n");
            try {
                File logDir = new File(logDirectory);
                if (!logDir.exists()) {
                    logDir.mkdirs();
                }
                File logFile = new File(logDirectory, logFileName);
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                long length = logFile.length();
                long maxLogSize = 51200;
                // Append while the file stays within the limit, otherwise start it over
                FileWriter fileWriter = maxLogSize >= stringBuffer.length() + length ? new FileWriter(logFile, true) : new FileWriter(logFile);
                fileWriter.write(stringBuffer.toString());
                fileWriter.flush();
                fileWriter.close();
            } catch (Exception e) {
                // logging failures are ignored
            }
        }
    }

    /**
     * Same scheme as toUpperAscii for A-Z: the same instance is returned when nothing changes,
     * otherwise one copy is made with 0x20 flipped on each A-Z from the first one onward.
     */
    public static String toLowerAscii(String text) {
        int length = text.length();
        int index = 0;
        while (index < length) {
            char charAt = text.charAt(index);
            if (charAt < 'A' || charAt > 'Z') {
                index++;
            } else {
                char[] charArray = text.toCharArray();
                while (index < length) {
                    char c = charArray[index];
                    if (c >= 'A' && c <= 'Z') {
                        charArray[index] = (char) (c ^ ' ');
                    }
                    index++;
                }
                return String.valueOf(charArray);
            }
        }
        return text;
    }

    /**
     * Abstract hooks that a subclass implements for failures, text transformation, input filters,
     * font retrieval results, loaded data, all-caps and enabled state.
     */
    public abstract void onFailed(Throwable throwable);

    public abstract TransformationMethod wrapTransformationMethod(TransformationMethod method);

    public abstract InputFilter[] getFilters(InputFilter[] filters);

    public abstract void onFontRetrievalFailed(int reason);

    public abstract void onLoaded(LoadedData data);

    public abstract void onFontRetrieved(Typeface typeface, boolean fromCache);

    public abstract void setAllCaps(boolean allCaps);

    public abstract void setEnabled(boolean enabled);

    public abstract boolean isEnabled();
}
