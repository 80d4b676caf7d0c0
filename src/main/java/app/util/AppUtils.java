package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.brineria.xxyydctbx.WelcomeActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Small helpers shared by the screens and the request code. */
public final class AppUtils {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AppUtils() {
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** MD5 (upper-case hex) of the entries sorted by key as "k=v&...", "signal" left out. */
    public static String signParams(HashMap<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"signal".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** The device's maker, model and Android version, as sent with the login and pay calls. */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** The device's brand, by which the server picks the app market. */
    public static String getBrandCode() {
        return Build.BRAND;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The resource image scaled to width x height, or null when it can't be decoded. */
    public static Bitmap loadScaledBitmap(Context context, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Opens the package's page in the device's app market. */
    public static void openAppMarket(Activity activity, String packageName, int versionCode, int level,
                                     int fileSize, int type, int mode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有找到应用市场。", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isWXAvailable(IWXAPI api) {
        return api.isWXAppInstalled();
    }

    /**
     * Acts on the pay status AppState.setPayStatus saved ("SHOULD_GO_LOGIN", read as an int by the
     * pay-result screens too): at 1 the app starts again at WelcomeActivity, which reads the
     * user's books anew.
     */
    public static void refreshPayStatus(Activity activity) {
        if (activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).getInt("SHOULD_GO_LOGIN", 0) == 1) {
            Intent intent = new Intent(activity.getApplicationContext(), WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("Restart", 1);
            activity.startActivity(intent);
        }
    }
}
