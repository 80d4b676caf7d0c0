/*
 * Stand-in for the app's API server, which can't be had here: its catalogue and what requests
 * create. Used by tests and the launcher only.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's data: the catalogue read from /stub/catalogue.json (public, so a test
 * can change it) and the state that requests create. Every field is public for tests; the
 * server locks on this object while it reads or changes it.
 */
public final class StubState {

    /** A user, made by 97 for a device (mobileinfo + userindex) that has none yet. */
    public static final class User {
        public int id;
        /** The device the account is bound to (97 "mobileinfo"). */
        public String device;
        public int userIndex;
        /** The device of the latest 97 for this account; another one than {@link #device} means the account is used elsewhere. */
        public String lastDevice;
        public int vip;
        /** The user's current book: the last one asked for with 101. */
        public int bookId;
        public String token;
    }

    /** An order, made by 103, 105, 109 or 110. Only test code sets {@link #paid}. */
    public static final class Order {
        public int id;
        public String tradeNo;
        public int userId;
        public int bookId;
        /** Amount in cents. */
        public int amount;
        /** 0 WeChat Pay, 1 Alipay, 2 WeChat QR code, 3 Alipay QR code (the app's pay-way codes). */
        public int payWay;
        public String deviceId;
        public long created;
        public boolean paid;
    }

    /** A word result sent with 124. */
    public static final class WordResult {
        public int userId;
        public int unitId;
        public int wordId;
        public int allCount;
        public Map<String, String> params;
    }

    public JSONObject catalogue;
    /** The app version the server holds (119); an update is offered to older versions. */
    public int appVersion;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** Service codes per device id (117). */
    public final Map<String, Integer> serviceCodes = new HashMap<>();
    public final List<WordResult> submittedWords = new ArrayList<>();
    /** WeChat ("wx:" + code) and Alipay ("ali:" + user id) identities and the users bound to each (114). */
    public final Map<String, Set<Integer>> identities = new HashMap<>();
    public int nextUserId = 10001;
    public int nextOrderId = 1;

    public StubState() {
        reset();
    }

    /** Back to the catalogue as shipped and no users, orders or codes. */
    public synchronized void reset() {
        try (InputStream in = StubState.class.getResourceAsStream("/stub/catalogue.json")) {
            if (in == null) {
                throw new IllegalStateException("class-path resource /stub/catalogue.json is missing");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            catalogue = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read /stub/catalogue.json", e);
        }
        appVersion = catalogue.optJSONObject("appversion").optInt("innerversion");
        users.clear();
        orders.clear();
        serviceCodes.clear();
        submittedWords.clear();
        identities.clear();
        nextUserId = 10001;
        nextOrderId = 1;
    }

    public synchronized JSONObject book(int id) {
        JSONArray books = catalogue.optJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            if (books.optJSONObject(i).optInt("id") == id) {
                return books.optJSONObject(i);
            }
        }
        return null;
    }

    /** The unit with this id, and its book as "book" in the second slot. */
    public synchronized JSONObject[] unit(int id) {
        JSONArray books = catalogue.optJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONArray units = books.optJSONObject(i).optJSONArray("units");
            for (int j = 0; j < units.length(); j++) {
                if (units.optJSONObject(j).optInt("id") == id) {
                    return new JSONObject[]{units.optJSONObject(j), books.optJSONObject(i)};
                }
            }
        }
        return null;
    }

    /** The word row [id, en, cn, pron uk, pron us, time] with this id. */
    public synchronized JSONArray word(int id) {
        JSONArray books = catalogue.optJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONArray units = books.optJSONObject(i).optJSONArray("units");
            for (int j = 0; j < units.length(); j++) {
                JSONArray words = units.optJSONObject(j).optJSONArray("words");
                for (int k = 0; k < words.length(); k++) {
                    if (words.optJSONArray(k).optInt(0) == id) {
                        return words.optJSONArray(k);
                    }
                }
            }
        }
        return null;
    }

    public synchronized User userForDevice(String device, int userIndex) {
        for (User u : users.values()) {
            if (u.device.equals(device) && u.userIndex == userIndex) {
                return u;
            }
        }
        return null;
    }

    public synchronized User newUser(String device, int userIndex) {
        User u = new User();
        u.id = nextUserId++;
        u.device = device;
        u.lastDevice = device;
        u.userIndex = userIndex;
        u.bookId = catalogue.optInt("defaultbook");
        u.token = StubServer.randomHex(16);
        users.put(u.id, u);
        return u;
    }

    public synchronized Order newOrder(int userId, int bookId, int amount, int payWay, String deviceId) {
        Order o = new Order();
        o.id = nextOrderId++;
        o.created = System.currentTimeMillis();
        o.tradeNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(o.created))
                + String.format(Locale.US, "%06d", o.id);
        o.userId = userId;
        o.bookId = bookId;
        o.amount = amount;
        o.payWay = payWay;
        o.deviceId = deviceId;
        orders.put(o.tradeNo, o);
        return o;
    }

    /** The user's paid order of this book that is still valid (a year from its date), or null. */
    public synchronized Order paidOrder(int userId, int bookId) {
        Order found = null;
        for (Order o : orders.values()) {
            if (o.paid && o.userId == userId && o.bookId == bookId && validTo(o) >= System.currentTimeMillis()) {
                found = o;
            }
        }
        return found;
    }

    public static long validTo(Order o) {
        return o.created + 365L * 24 * 3600 * 1000;
    }

    /** Binds an identity to a user and returns every user bound to it. */
    public synchronized Set<Integer> bind(String identity, int userId) {
        Set<Integer> bound = identities.computeIfAbsent(identity, k -> new LinkedHashSet<>());
        if (users.containsKey(userId)) {
            bound.add(userId);
        }
        return bound;
    }
}
