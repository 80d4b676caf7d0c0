/*
 * Builds a comma-separated report line from the current timestamp, the device model, the public
 * fields and a fixed SDK identifier. Callers assign the fields and then call toString, which reads
 * them and the clock afresh each time.
 */
package app.util2;

import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import android.text.TextUtils;

public final class DeviceReport {
    /**
     * extraA, header and extraB are capped at 20 characters in the output, while channel is
     * written in full. A null field appears as the text null because of string concatenation.
     */
    public String channel;
    public String header;
    public String extraA;
    public String extraB;

    /**
     * Field order is timestamp, model, channel, the fixed SDK identifier and version, extraA,
     * header, extraB. Example: an extraA of 25 characters contributes its first 20, and one of 19
     * characters is kept whole.
     */
    @Override
    public final String toString() {
        String truncatedExtraA;
        String truncatedHeader;
        String truncatedExtraB;

        // A new formatter is built on each call and uses the default time zone, so calls never
        // share a SimpleDateFormat.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String separator = ",";
        StringBuffer buffer = new StringBuffer(dateFormat.format(Calendar.getInstance().getTime()))
                .append(separator + Build.MODEL)
                .append(separator + channel)
                .append(",APPSecuritySDK-ALIPAYSDK,3.4.0.201910161639");

        // Values of 20 characters or more are cut to their first 20 characters
        if (TextUtils.isEmpty(extraA) || extraA.length() < 20) {
            truncatedExtraA = extraA;
        } else {
            truncatedExtraA = extraA.substring(0, 20);
        }

        buffer.append(separator + truncatedExtraA);

        String headerValue = header;
        if (TextUtils.isEmpty(headerValue) || headerValue.length() < 20) {
            truncatedHeader = headerValue;
        } else {
            truncatedHeader = headerValue.substring(0, 20);
        }

        buffer.append(separator + truncatedHeader);

        String extraBValue = extraB;
        if (TextUtils.isEmpty(extraBValue) || extraBValue.length() < 20) {
            truncatedExtraB = extraBValue;
        } else {
            truncatedExtraB = extraBValue.substring(0, 20);
        }

        buffer.append(separator + truncatedExtraB);

        return buffer.toString();
    }
}
