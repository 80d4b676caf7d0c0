package state;

import android.content.Context;
import android.content.SharedPreferences;

import com.brineria.xxyydctbx.application.MainApp;

import java.util.UUID;

import usersession.BookInfo;

/**
 * The app's global state. What has to outlive the process (user, book, unit, word, sound
 * switch) is kept in the "YSMJFiles" preferences, which WelcomeActivity reads back at start.
 */
public final class AppState {
    public static final String PREFS = "YSMJFiles";
    /** The WeChat Open Platform AppID of this app; WeChat answers only requests that carry it. */
    public static String App_ID = "wx0000000000000000";

    public static int screenWidth;
    public static int statusBarHeight;
    public static int userId;
    public static int userIndex;
    public static int bookId;
    public static int unitId;
    public static int wordId;
    /** The server's default book for the user (97 [11]). */
    public static int defaultBookId;
    /** The user id the server names in a device check (120 [0]) when it means this user. */
    public static int appId;
    public static int state;
    public static int loginState;
    public static int payStatus;
    public static String token = "";
    public static String deviceInfo;
    public static boolean isVip;
    public static boolean isActivated;
    public static boolean soundEffects = true;
    /** The trade number of the order being paid; querypay asks about it. */
    public static String tradeNo = "";
    /** The state sent with a WeChat request, checked against WeChat's answer. */
    public static String wxState = "";
    public static BookInfo bookInfo;

    private AppState() {
    }

    private static SharedPreferences prefs() {
        return MainApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads the saved user, book, unit and word. */
    public static void init() {
        SharedPreferences p = prefs();
        userId = p.getInt("UserID", 0);
        userIndex = p.getInt("UserIndex", 0);
        bookId = p.getInt("BookID", 0);
        unitId = p.getInt("UnitID", 0);
        wordId = p.getInt("WordID", 0);
        soundEffects = p.getBoolean("SoundEffects", true);
        appId = userId;
    }

    public static int getBookId() {
        return bookId;
    }

    public static void setBookId(int id) {
        bookId = id;
        prefs().edit().putInt("BookID", id).commit();
    }

    /** A user id above 0 means the app has a user of its own: later starts log straight in. */
    public static void setUserId(int id) {
        userId = id;
        appId = id;
        prefs().edit().putInt("UserID", id).putBoolean("AlreadyLogin", id > 0).commit();
    }

    public static void setState(int value) {
        state = value;
    }

    public static void setLoginState(int value) {
        loginState = value;
    }

    /** The user authorised a login: the next start logs straight in. */
    public static void onAuthorized() {
        loginState = 1;
        prefs().edit().putBoolean("AlreadyLogin", true).commit();
    }

    /** 1 when a payment was reported, so the next screens go back through the login chain. */
    public static void setPayStatus(int value) {
        payStatus = value;
        prefs().edit().putInt("SHOULD_GO_LOGIN", value).commit();
    }

    /** This install's id, made once and kept. */
    public static String getDeviceId() {
        SharedPreferences p = prefs();
        String id = p.getString("DeviceID", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("DeviceID", id).commit();
        }
        return id;
    }

    /** The user's index on this device, shown after the user id. */
    public static String getUserSuffix() {
        return String.valueOf(userIndex);
    }
}
