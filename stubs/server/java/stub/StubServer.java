/*
 * Stand-in for the app's API server, which can't be had here. It answers the app's calls from
 * the catalogue in /stub/catalogue.json and from what earlier requests created (StubState), on
 * this machine's loopback only. Used by tests and the launcher.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's API on 127.0.0.1 at a free port. Routes on the path only (/v3/Group/call); reads
 * the multipart part "JsonData" the way the app's FetchTask writes it (no closing boundary) and
 * answers [code, msg, funcid, data]: code 0 with msg = the request's nonce and data the rows
 * (an empty field when the catalogue has no such data), or a non-zero code with the reason.
 * Files named in the catalogue are served at /files/name, HTML pages at /pages/name. It never
 * marks an order paid.
 */
public final class StubServer {

    /** A request the server turns down: the reply carries this code and message. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Call {
        JSONArray answer(Map<String, String> req, String host) throws Exception;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public final StubState state = new StubState();
    /** Every request's path and parameters, in order of arrival. */
    public final List<String> log = new ArrayList<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, Integer> funcIds = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    private StubServer() {
        route(91, "/v3/Serve/appinfo", this::appInfo);
        route(96, "/v3/Ufiles/gethtml", this::getHtml);
        route(97, "/v3/Serve/userlogin3", this::userLogin);
        route(101, "/v3/bookdata/bookinfo2", this::bookInfo);
        route(102, "/v3/bookdata/bookdetail", this::bookDetail);
        route(103, "/v3/WXpay/wxreqpay", this::wxReqPay);
        route(105, "/v3/ALIpay/alireqpay", this::aliReqPay);
        route(107, "/v3/bookdata/getbooktype", this::bookTypes);
        route(108, "/v3/bookdata/getbooklist", this::bookList);
        route(109, "/v3/WXpay/getpaycode", (r, h) -> payCode(r, 2));
        route(110, "/v3/ALIpay/getpaycode", (r, h) -> payCode(r, 3));
        route(111, "/v3/WXpay/querypay", (r, h) -> queryPay(r, false));
        route(112, "/v3/ALIpay/querypay", (r, h) -> queryPay(r, true));
        route(113, "/v3/userdata/getpays", this::getPays);
        route(114, "/v3/WXpay/findpay", (r, h) -> findPay(r, "wx:" + need(r, "code")));
        route(114, "/v3/ALIpay/findpay", (r, h) -> findPay(r, "ali:" + need(r, "aliuserid")));
        route(115, "/v3/WXpay/qrcode", this::wxQrCode);
        route(116, "/v3/ALIpay/authinfo", this::aliAuthInfo);
        route(117, "/v3/Serve/servicecode", this::serviceCode);
        route(118, "/v3/Ufiles/getqcode", this::contact);
        route(119, "/v3/Ufiles/appupdate", this::appUpdate);
        route(120, "/v3/Serve/getlastdevice2", this::lastDevice);
        route(121, "/v3/bookdata/smallunit", this::units);
        route(122, "/v3/worddata/wordvideolist", this::words);
        route(123, "/v3/Ufiles/marketapp", this::marketApps);
        route(124, "/v3/userdata/submitword", this::submitWord);
    }

    private void route(int funcId, String path, Call call) {
        calls.put(path, call);
        funcIds.put(path, funcId);
    }

    /** Starts a server on a free loopback port. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/pages/")) {
                String html = state.catalogue.optJSONObject("pages").optString(path.substring("/pages/".length()), null);
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8), false);
            } else if (calls.containsKey(path)) {
                Map<String, String> req = readJsonData(ex.getRequestBody());
                synchronized (log) {
                    log.add(path + " " + req);
                }
                int funcId = funcIds.get(path);
                JSONArray reply = new JSONArray();
                try {
                    JSONArray data;
                    synchronized (state) {
                        data = calls.get(path).answer(req, host);
                    }
                    // null: the catalogue has no such data; the data field stays empty (the handlers see null)
                    reply.put(0).put(req.getOrDefault("nonce", "")).put(funcId).put(data == null ? "" : data);
                } catch (Refusal r) {
                    reply.put(r.code).put(r.getMessage()).put(funcId).put("");
                }
                send(ex, 200, "text/plain; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8), true);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean api) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (api) {
            ex.getResponseHeaders().set("Json-Length", String.valueOf(body.length));
            ex.getResponseHeaders().set("File-Length", "0");
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The "JsonData" part: the text between the first blank line and the final CRLF (FetchTask
     * writes no closing boundary), as a map of its string values.
     */
    static Map<String, String> readJsonData(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        int start = body.indexOf("\r\n\r\n");
        int end = body.lastIndexOf("\r\n");
        Map<String, String> req = new TreeMap<>();
        if (start < 0 || end < start + 4) {
            return req;
        }
        JSONObject json = new JSONObject(body.substring(start + 4, end));
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            req.put(key, json.optString(key));
        }
        return req;
    }

    // ---------------------------------------------------------------------------------------
    // Calls

    private JSONArray appInfo(Map<String, String> req, String host) {
        JSONObject info = state.catalogue.optJSONObject("appinfo");
        if (info == null) {
            return null;
        }
        return new JSONArray().put(new JSONArray().put(info.optString("message")).put("").put("").put("")
                .put(info.optString("version")).put(randomHex(16)).put(""));
    }

    private JSONArray getHtml(Map<String, String> req, String host) {
        String html = state.catalogue.optJSONObject("pages").optString(need(req, "filename"), null);
        if (html == null) {
            throw new Refusal(5, "文件不存在。");
        }
        return new JSONArray().put(html);
    }

    /**
     * 97: the user of the asking device. A saved user id names the account; a login from
     * another device than the one the account is bound to answers [12] = 2 (device changed) and
     * makes it the latest device; a 97 again from that latest device (the notice's OK) binds the
     * account to it and answers 0.
     * Without a user id, the user of this device and user index is found or made.
     */
    private JSONArray userLogin(Map<String, String> req, String host) {
        String device = need(req, "mobileinfo");
        int userIndex = num(req, "userindex");
        StubState.User u = state.users.get(num(req, "userid"));
        if (u == null) {
            u = state.userForDevice(device, userIndex);
            if (u == null) {
                u = state.newUser(device, userIndex);
            }
        }
        int deviceChanged = u.device.equals(device) ? 0 : 2;
        if (deviceChanged == 2 && device.equals(u.lastDevice)) {
            u.device = device;
            deviceChanged = 0;
        }
        u.lastDevice = device;
        JSONArray ads = new JSONArray();
        JSONArray adList = state.catalogue.optJSONArray("ads");
        for (int i = 0; adList != null && i < adList.length() && "1".equals(req.get("advs")); i++) {
            JSONObject ad = adList.optJSONObject(i);
            ads.put(new JSONArray().put(ad.optString("name")).put(pageUrl(host, ad.optString("page")))
                    .put(ad.optInt("style")).put(ad.optInt("option")).put(fileUrl(host, ad.optString("name"))));
        }
        return new JSONArray().put(u.id).put(u.userIndex).put(0).put("").put("").put(u.vip).put(ads)
                .put(new JSONArray()).put("").put(u.token).put("").put(u.bookId).put(deviceChanged);
    }

    /** 101: the book's names, its cover file and whether this user has bought it ([33]). */
    private JSONArray bookInfo(Map<String, String> req, String host) {
        int bookId = num(req, "bookid");
        JSONObject book = needBook(bookId);
        StubState.User u = state.users.get(num(req, "userid"));
        if (u != null) {
            u.bookId = bookId;
        }
        JSONArray data = new JSONArray().put(bookId).put(book.optInt("price")).put(book.optInt("oldprice"));
        for (int i = 3; i < 22; i++) {
            data.put(0);
        }
        data.put(book.optString("title")).put(book.optString("subtitle")).put(book.optString("cover"))
                .put(fileUrl(host, book.optString("cover")));
        data.put(0).put(0).put("").put("").put(0).put("").put("");
        data.put(u != null && state.paidOrder(u.id, bookId) != null ? 1 : 0);
        return data;
    }

    /** 102: price, detail and, when this user has a valid paid order of the book, that purchase. */
    private JSONArray bookDetail(Map<String, String> req, String host) {
        JSONObject book = state.book(num(req, "bookid"));
        if (book == null) {
            return new JSONArray().put(0);
        }
        StringBuilder lines = new StringBuilder();
        JSONArray l = book.optJSONArray("lines");
        for (int i = 0; l != null && i < l.length(); i++) {
            lines.append(i > 0 ? "\r\n" : "").append(l.optString(i));
        }
        JSONArray data = new JSONArray().put(1).put(book.optInt("oldprice")).put(book.optInt("price"))
                .put(book.optString("detail")).put(lines.toString());
        StubState.Order o = state.paidOrder(num(req, "userid"), book.optInt("id"));
        if (o == null) {
            return data.put(-1).put("").put("").put(999).put("");
        }
        return data.put(o.amount).put(dateTime(o.created)).put(date(StubState.validTo(o))).put(o.payWay).put(o.tradeNo);
    }

    /** A new unpaid order of the asked book at its catalogue price; a bought book is refused. */
    private StubState.Order order(Map<String, String> req, int payWay) {
        StubState.User u = state.users.get(num(req, "userid"));
        if (u == null) {
            throw new Refusal(2, "用户信息出错，请退出后重试。");
        }
        JSONObject book = needBook(num(req, "bookid"));
        if (state.paidOrder(u.id, book.optInt("id")) != null) {
            throw new Refusal(3, "本用户已经购买此书，请勿重复购买。");
        }
        return state.newOrder(u.id, book.optInt("id"), book.optInt("price"), payWay, req.getOrDefault("deviceid", ""));
    }

    /** 103: the order and the WeChat Pay request fields (APP pay, "Sign=WXPay"), signed with the API key. */
    private JSONArray wxReqPay(Map<String, String> req, String host) throws Exception {
        StubState.Order o = order(req, 0);
        JSONObject wx = state.catalogue.optJSONObject("wechat");
        Map<String, String> p = new TreeMap<>();
        p.put("appid", wx.optString("appid"));
        p.put("partnerid", wx.optString("partnerid"));
        p.put("prepayid", "wx" + o.tradeNo);
        p.put("package", "Sign=WXPay");
        p.put("noncestr", randomHex(16));
        p.put("timestamp", String.valueOf(o.created / 1000));
        JSONObject info = new JSONObject();
        info.put("return_code", "SUCCESS");
        info.put("result_code", "SUCCESS");
        for (Map.Entry<String, String> e : p.entrySet()) {
            info.put(e.getKey(), e.getValue());
        }
        info.put("sign", md5(join(p) + "&key=" + wx.optString("apikey")));
        return new JSONArray().put(0).put("success").put(o.tradeNo).put(info);
    }

    /** 105: the order and the Alipay order string (app pay), or "FAIL" when the catalogue has no Alipay account. */
    private JSONArray aliReqPay(Map<String, String> req, String host) throws Exception {
        StubState.Order o = order(req, 1);
        if (state.catalogue.optJSONObject("alipay") == null) {
            // no Alipay account to sign with: the order stays unpaid and no order string is made
            return new JSONArray().put(o.tradeNo).put("FAIL");
        }
        JSONObject book = state.book(o.bookId);
        JSONObject biz = new JSONObject();
        biz.put("out_trade_no", o.tradeNo);
        biz.put("total_amount", yuan(o.amount));
        biz.put("subject", book.optString("title") + book.optString("subtitle"));
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", state.catalogue.optJSONObject("alipay").optString("appid"));
        p.put("biz_content", biz.toString());
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("sign_type", "RSA2");
        p.put("timestamp", dateTime(o.created));
        p.put("version", "1.0");
        String sign = md5(join(p));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            s.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        s.append("sign=").append(sign);
        return new JSONArray().put(o.tradeNo).put(s.toString());
    }

    /** 107: [category, key] of every book, one row per distinct pair, in catalogue order. */
    private JSONArray bookTypes(Map<String, String> req, String host) {
        JSONArray rows = new JSONArray();
        List<String> seen = new ArrayList<>();
        JSONArray books = state.catalogue.optJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONObject b = books.optJSONObject(i);
            String pair = b.optString("category") + "\n" + b.optString("key");
            if (!seen.contains(pair)) {
                seen.add(pair);
                rows.put(new JSONArray().put(b.optString("category")).put(b.optString("key")));
            }
        }
        return rows;
    }

    /** 108: the books under the asked key: [id, name, cover file, author, intro, cover url, price]. */
    private JSONArray bookList(Map<String, String> req, String host) {
        String key = need(req, "bookname");
        JSONArray rows = new JSONArray();
        JSONArray books = state.catalogue.optJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONObject b = books.optJSONObject(i);
            if (key.equals(b.optString("key"))) {
                rows.put(new JSONArray().put(b.optInt("id")).put(b.optString("title") + " " + b.optString("subtitle"))
                        .put(b.optString("cover")).put(b.optString("author")).put(b.optString("intro"))
                        .put(fileUrl(host, b.optString("cover"))).put(b.optInt("price")));
            }
        }
        return rows;
    }

    /** 109 / 110: an order paid by scanning, and the text of its QR code. */
    private JSONArray payCode(Map<String, String> req, int payWay) {
        StubState.Order o = order(req, payWay);
        String code = payWay == 2 ? "weixin://wxpay/bizpayurl?pr=" + o.tradeNo : "https://qr.alipay.com/" + o.tradeNo;
        return new JSONArray().put(0).put("success").put(o.tradeNo).put(code);
    }

    /**
     * 111 / 112: the state of the asking user's order: paid only when a test set it paid.
     * [state, 1 when the catalogue's pay notice is set, notice title, notice text].
     */
    private JSONArray queryPay(Map<String, String> req, boolean alipay) {
        StubState.Order o = state.orders.get(req.getOrDefault("tradeno", ""));
        if (o == null || o.userId != num(req, "userid")) {
            throw new Refusal(4, "订单不存在。");
        }
        JSONObject notice = state.catalogue.optJSONObject("paynotice");
        boolean hasNotice = o.paid && notice != null && !notice.optString("title").isEmpty();
        String tradeState = o.paid ? (alipay ? "TRADE_SUCCESS" : "SUCCESS") : (alipay ? "WAIT_BUYER_PAY" : "NOTPAY");
        return new JSONArray().put(tradeState).put(hasNotice ? 1 : 0)
                .put(hasNotice ? notice.optString("title") : "").put(hasNotice ? notice.optString("text") : "");
    }

    /**
     * 113: the user's paid orders, newest first: [book title, subtitle, time, amount in yuan,
     * trade no, valid to, paid, amount in cents, pay way, book id, cover url].
     */
    private JSONArray getPays(Map<String, String> req, String host) {
        int userId = num(req, "userid");
        List<JSONArray> rows = new ArrayList<>();
        for (StubState.Order o : state.orders.values()) {
            if (o.paid && o.userId == userId) {
                JSONObject b = state.book(o.bookId);
                rows.add(0, new JSONArray().put(b.optString("title")).put(b.optString("subtitle"))
                        .put(dateTime(o.created)).put(yuan(o.amount)).put(o.tradeNo).put(date(StubState.validTo(o)))
                        .put(1).put(o.amount).put(o.payWay).put(o.bookId).put(fileUrl(host, b.optString("cover"))));
            }
        }
        return new JSONArray(rows);
    }

    /**
     * 114: binds the WeChat / Alipay identity to the asking user and lists the paid orders of
     * every user bound to it: [order id, user id, book id, book, author, valid to (the app's record date, checked for expiry), paid date, amount].
     */
    private JSONArray findPay(Map<String, String> req, String identity) {
        java.util.Set<Integer> bound = state.bind(identity, num(req, "userid"));
        JSONArray rows = new JSONArray();
        for (StubState.Order o : state.orders.values()) {
            if (o.paid && bound.contains(o.userId)) {
                JSONObject b = state.book(o.bookId);
                rows.put(new JSONArray().put(o.id).put(o.userId).put(o.bookId)
                        .put(b.optString("title") + " " + b.optString("subtitle")).put(b.optString("author"))
                        .put(dateTime(StubState.validTo(o))).put(date(o.created)).put(o.amount));
            }
        }
        return rows;
    }

    /**
     * 115: what WeChat's DiffDevOAuth.auth needs besides the app id and scope: [noncestr,
     * timestamp, signature], signature = SHA-1 of "appid=..&noncestr=..&sdk_ticket=..&timestamp=..".
     */
    private JSONArray wxQrCode(Map<String, String> req, String host) throws Exception {
        JSONObject wx = state.catalogue.optJSONObject("wechat");
        String nonce = randomHex(16);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = hash("SHA-1", "appid=" + wx.optString("appid") + "&noncestr=" + nonce + "&sdk_ticket="
                + wx.optString("sdkticket") + "&timestamp=" + time).toLowerCase(Locale.US);
        return new JSONArray().put(nonce).put(time).put(sign);
    }

    /**
     * 116: the Alipay auth info string for AuthTask.authV2. It names the Alipay account that
     * authorises on the asking user's device as user_id (2088 + the user id).
     */
    private JSONArray aliAuthInfo(Map<String, String> req, String host) throws Exception {
        JSONObject ali = state.catalogue.optJSONObject("alipay");
        Map<String, String> p = new TreeMap<>();
        p.put("apiname", "com.alipay.account.auth");
        p.put("app_id", ali.optString("appid"));
        p.put("app_name", "mc");
        p.put("auth_type", "AUTHACCOUNT");
        p.put("biz_type", "openservice");
        p.put("pid", ali.optString("pid"));
        p.put("product_id", "APP_FAST_LOGIN");
        p.put("scope", "kuaijie");
        p.put("sign_type", "RSA2");
        p.put("target_id", randomHex(16));
        p.put("user_id", String.format(Locale.US, "2088%012d", num(req, "userid")));
        return new JSONArray().put(join(p) + "&sign=" + md5(join(p)));
    }

    /** 117: keeps the code the device sent as its service code and answers it. */
    private JSONArray serviceCode(Map<String, String> req, String host) {
        int code = num(req, "servcode");
        if (code <= 0) {
            code = 100000 + RANDOM.nextInt(900000);
        }
        state.serviceCodes.put(req.getOrDefault("deviceid", ""), code);
        return new JSONArray().put(code);
    }

    /** 118: [WeChat account, "", its QR code text, "", "", e-mail]. */
    private JSONArray contact(Map<String, String> req, String host) {
        JSONObject c = state.catalogue.optJSONObject("contact");
        if (c == null) {
            return null;
        }
        return new JSONArray().put(c.optString("wechat")).put("").put(c.optString("qrcode")).put("").put("")
                .put(c.optString("email"));
    }

    /**
     * 119: [version, text, "", "", apk url, page url, apk file, status, 0, 0, size, 0, 0] when
     * the asking version is older than the one held, else [0].
     */
    private JSONArray appUpdate(Map<String, String> req, String host) {
        if (num(req, "innerversion") >= state.appVersion) {
            return new JSONArray().put(0);
        }
        JSONObject v = state.catalogue.optJSONObject("appversion");
        if (v == null) {
            // a catalogue without version data: the reply carries no data
            return null;
        }
        String apk = v.optString("apk");
        return new JSONArray().put(state.appVersion).put(v.optString("text")).put("").put("")
                .put(fileUrl(host, apk)).put(pageUrl(host, v.optString("page"))).put(apk).put(v.optInt("status"))
                .put(0).put(0).put(fileBytes(apk).length).put(0).put(0);
    }

    /** 120: [user id, 2] when the account's latest login came from another device than its own. */
    private JSONArray lastDevice(Map<String, String> req, String host) {
        StubState.User u = state.users.get(num(req, "userid"));
        if (u == null) {
            return new JSONArray().put(0).put(0);
        }
        return new JSONArray().put(u.id).put(u.device.equals(u.lastDevice) ? 0 : 2);
    }

    /** 121: [id, title, icon file, icon url, 1, word count, sort, icon url, icon file] per unit. */
    private JSONArray units(Map<String, String> req, String host) {
        JSONObject book = needBook(num(req, "bookid"));
        JSONArray rows = new JSONArray();
        JSONArray units = book.optJSONArray("units");
        for (int i = 0; i < units.length(); i++) {
            JSONObject u = units.optJSONObject(i);
            String icon = u.optString("icon");
            rows.put(new JSONArray().put(u.optInt("id")).put(u.optString("title")).put(icon).put(fileUrl(host, icon))
                    .put(1).put(u.optJSONArray("words").length()).put(u.optInt("sort")).put(fileUrl(host, icon))
                    .put(icon));
        }
        return rows;
    }

    /**
     * 122: the unit's words: [id, en, cn, pron uk, pron us, time, video file, video url, audio
     * file, audio url]; the files are w(id).mp4 and w(id).mp3.
     */
    private JSONArray words(Map<String, String> req, String host) {
        JSONObject[] unit = state.unit(num(req, "unitid"));
        if (unit == null) {
            throw new Refusal(6, "单元不存在。");
        }
        JSONArray rows = new JSONArray();
        JSONArray words = unit[0].optJSONArray("words");
        for (int i = 0; i < words.length(); i++) {
            JSONArray w = words.optJSONArray(i);
            String video = "w" + w.optInt(0) + ".mp4";
            String audio = "w" + w.optInt(0) + ".mp3";
            rows.put(new JSONArray().put(w.optInt(0)).put(w.optString(1)).put(w.optString(2)).put(w.optString(3))
                    .put(w.optString(4)).put(w.optString(5)).put(video).put(fileUrl(host, video)).put(audio)
                    .put(fileUrl(host, audio)));
        }
        return rows;
    }

    /**
     * 123: [package, label, "", "", apk file name, apk url, icon files "##", icon urls "##",
     * web page url, 0, 0, 0, 0, 0] per app.
     */
    private JSONArray marketApps(Map<String, String> req, String host) {
        JSONArray rows = new JSONArray();
        JSONArray apps = state.catalogue.optJSONArray("marketapps");
        if (apps == null) {
            return null;
        }
        for (int i = 0; i < apps.length(); i++) {
            JSONObject a = apps.optJSONObject(i);
            rows.put(new JSONArray().put(a.optString("package")).put(a.optString("label")).put("").put("")
                    .put(a.optString("apk")).put(fileUrl(host, a.optString("apk")))
                    .put(a.optString("icon")).put(fileUrl(host, a.optString("icon"))).put(pageUrl(host, a.optString("page")))
                    .put(0).put(0).put(0).put(0).put(0));
        }
        return rows;
    }

    /** 124: records the word result; answers how many the user has sent. */
    private JSONArray submitWord(Map<String, String> req, String host) {
        StubState.WordResult r = new StubState.WordResult();
        r.userId = num(req, "userid");
        r.unitId = num(req, "unitid");
        r.wordId = num(req, "wordid");
        r.allCount = num(req, "allcount");
        r.params = new LinkedHashMap<>(req);
        state.submittedWords.add(r);
        int count = 0;
        for (StubState.WordResult w : state.submittedWords) {
            count += w.userId == r.userId ? 1 : 0;
        }
        return new JSONArray().put(count);
    }

    // ---------------------------------------------------------------------------------------
    // Files: every name the catalogue gives (and the words' w<id>.mp4 / .mp3) has bytes made
    // from its name: a small PNG of a colour of its own, a short WAV tone, an MP4-typed
    // placeholder of about 2 KB (the pager drops video files of 1000 bytes or less), an APK
    // (zip); all well over the 32 bytes the downloaders require.

    private void sendFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = known(name) ? fileBytes(name) : null;
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), false);
        } else {
            send(ex, 200, "application/octet-stream", bytes, false);
        }
    }

    private boolean known(String name) {
        synchronized (state) {
            if (name.matches("w\\d+\\.mp[34]")) {
                return state.word(Integer.parseInt(name.substring(1, name.length() - 4))) != null;
            }
            return state.catalogue.toString().contains("\"" + name + "\"");
        }
    }

    static byte[] fileBytes(String name) {
        int seed = name.hashCode();
        try {
            if (name.endsWith(".png")) {
                return png(64, 64, 0x404040 | (seed & 0xBFBFBF));
            } else if (name.endsWith(".mp3") || name.endsWith(".wav")) {
                return wav(400 + Math.abs(seed % 400));
            } else if (name.endsWith(".apk")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                    zip.write(("placeholder package " + name).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                return out.toByteArray();
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                        'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
                byte[] text = ("placeholder video " + name).getBytes(StandardCharsets.UTF_8);
                byte[] free = new byte[8 + 2040];
                free[2] = (byte) (free.length >> 8);
                free[3] = (byte) free.length;
                free[4] = 'f';
                free[5] = 'r';
                free[6] = 'e';
                free[7] = 'e';
                System.arraycopy(text, 0, free, 8, Math.min(text.length, 256));
                out.write(free);
                return out.toByteArray();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(int32(data.length));
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /** A quarter second of an 8 kHz 8-bit mono tone. */
    private static byte[] wav(int hz) throws IOException {
        int n = 2000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        out.write(le32(36 + n));
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        out.write(le32(16));
        out.write(new byte[]{1, 0, 1, 0});
        out.write(le32(8000));
        out.write(le32(8000));
        out.write(new byte[]{1, 0, 8, 0});
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        out.write(le32(n));
        for (int i = 0; i < n; i++) {
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
        }
        return out.toByteArray();
    }

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private JSONObject needBook(int id) {
        JSONObject book = state.book(id);
        if (book == null) {
            throw new Refusal(1, "书本不存在，请重新选书。");
        }
        return book;
    }

    private static String need(Map<String, String> req, String key) {
        String v = req.get(key);
        if (v == null || v.isEmpty()) {
            throw new Refusal(9, "缺少参数：" + key);
        }
        return v;
    }

    private static int num(Map<String, String> req, String key) {
        try {
            return Integer.parseInt(req.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String fileUrl(String host, String name) {
        return "http://" + host + "/files/" + name;
    }

    private static String pageUrl(String host, String name) {
        return "http://" + host + "/pages/" + name;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String join(Map<String, String> sorted) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            s.append(s.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return s.toString();
    }

    private static String md5(String text) throws Exception {
        return hash("MD5", text);
    }

    private static String hash(String algorithm, String text) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            s.append(String.format("%02X", b));
        }
        return s.toString();
    }

    private static String yuan(int cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
    }

    private static String dateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
