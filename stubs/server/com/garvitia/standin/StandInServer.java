// Stand-in for the servers the app talks to, which can't be had here: the Garvitia API (accounts, vendors,
// in-app list, payments, logs, web pages), the payment-submit server, the net-log server and the host of the
// expansion files. One small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver); accounts live in memory and
// every answer is worked out from the request, in the Garvitia API's JSON:
// {"status":1,"data":...} or {"status":0,"error":{"message":"..."}}. An API post whose "vr" header is not the MD5
// of its form entries, joined as key=value&..., is refused.
package com.garvitia.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class StandInServer {

    private static StandInServer sServer;

    /** Starts the server once (later calls return it) and points the app's four URL properties at it. */
    public static synchronized StandInServer start() {
        if (sServer == null) {
            try {
                sServer = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.setProperty("garvitia.api.url", sServer.url());
            System.setProperty("sdkwarp.pay.submit.url", sServer.url() + "recharge.cgi");
            System.setProperty("netlog.url", sServer.url() + "Back/Racharge/record");
            System.setProperty("expansion.url", sServer.url() + "obb/");
        }
        return sServer;
    }

    /** An account as the API sends it; transient fields stay on the server. */
    private static class Account {
        String id, token, securityToken, name, username, email, phoneNumber, country, gender, birthdate,
                secretQuestion, secretAnswer;
        int isVerified, isSecured, isPlayNow, isBoundToGarvitia, isBoundToFacebook, isBoundToGoogle;
        transient String password, facebookId, googleId;
    }

    private static final String[] VENDOR_CODES = {"google", "web"};
    private static final String[] VENDOR_NAMES = {"Google Play", "Web payment"};
    private static final int EXPANSION_SIZE = 200 * 1024;

    private final HttpServer mHttp;
    private final Gson mGson = new Gson();
    private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
    private final Map<String, Map<String, String>> mLastParams = new HashMap<String, Map<String, String>>();
    private final Map<String, Integer> mCounts = new HashMap<String, Integer>();
    private final Set<String> mFailNext = new HashSet<String>();
    private List<String> mVendorCodes = Arrays.asList(VENDOR_CODES);
    private int mLastId = 10000;

    private StandInServer() throws IOException {
        System.setProperty("java.awt.headless", "true");
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttp.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", bytes(String.valueOf(e)));
                } finally {
                    exchange.close();
                }
            }
        });
        mHttp.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "StandInServer");
                t.setDaemon(true);
                return t;
            }
        }));
        mHttp.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
    }

    /** Form (or query) parameters of the last request to a path such as "v2.0/auth/login"; null if none came. */
    public synchronized Map<String, String> lastParams(String path) {
        return mLastParams.get(path);
    }

    public synchronized int count(String path) {
        Integer n = mCounts.get(path);
        return n == null ? 0 : n;
    }

    /** The next request to this path answers HTTP 500. */
    public synchronized void failNext(String path) {
        mFailNext.add(path);
    }

    /** Limits the vendor list to these codes ("google", "web"); no codes gives both. */
    public synchronized void vendors(String... codes) {
        mVendorCodes = codes.length == 0 ? Arrays.asList(VENDOR_CODES) : Arrays.asList(codes);
    }

    public synchronized void reset() {
        mAccounts.clear();
        mLastParams.clear();
        mCounts.clear();
        mFailNext.clear();
        mVendorCodes = Arrays.asList(VENDOR_CODES);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> p = parse(post ? new String(readAll(exchange.getRequestBody()), "UTF-8") : query);
        boolean signed = !post || !path.startsWith("v2.0/")
                || checksum(p).equals(exchange.getRequestHeaders().getFirst("vr"));
        boolean fail;
        String json;
        synchronized (this) {
            mLastParams.put(path, p);
            mCounts.put(path, count(path) + 1);
            fail = mFailNext.remove(path);
            json = fail ? null : signed ? api(path, p) : error("Checksum mismatch");
        }
        if (fail) {
            send(exchange, 500, "text/plain", bytes("Internal Server Error"));
        } else if (json != null) {
            send(exchange, 200, "application/json; charset=utf-8", bytes(json));
        } else if (path.startsWith("icons/") && path.endsWith(".png")) {
            // Icons are drawn on request as one-colour 64x64 squares whose hue comes from the
            // path's hash, in place of real vendor artwork; the same path always gives the same
            // colour.
            send(exchange, 200, "image/png", png(path));
        } else if (path.startsWith("v2.0/url/")) {
            // Web pages are one fixed template that only echoes the requested path and query, in
            // place of real page content.
            String page = "<html><body><h1>Garvitia</h1><p>" + path.substring("v2.0/url/".length())
                    + (query == null ? "" : "?" + query) + "</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", bytes(page));
        } else if (path.equals("recharge.cgi") || path.equals("Back/Racharge/record")) {
            // Payment-submit and net-log requests both get the body "true" whatever they carry;
            // only the count and last parameters kept above remember them.
            send(exchange, 200, "text/plain", bytes("true"));
        } else if (path.startsWith("obb/main.") && path.endsWith(".obb")) {
            // Any "obb/main.*.obb" name gets the same generated 200 KiB byte pattern, so the
            // download has a size and content to check but no real game data.
            byte[] data = new byte[EXPANSION_SIZE];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (i * 31 + 7);
            }
            send(exchange, 200, "application/octet-stream", data);
        } else {
            send(exchange, 404, "text/plain", bytes("Not found: " + path));
        }
    }

    /** The Garvitia API's JSON answer for a path, or null when the path is not an API call. */
    private String api(String path, Map<String, String> p) {
        String a = p.get("a");
        if (path.equals("v2.0/auth")) {
            if ("1".equals(a) && "1".equals(p.get("pn"))) {
                Account account = newAccount();
                account.isPlayNow = 1;
                account.name = "Player " + account.id;
                return ok(signIn(account));
            }
            if ("2".equals(a) || "3".equals(a)) {
                if (empty(p.get("ai"))) {
                    return error("Missing account id");
                }
                Account account = findByChannel(a, p.get("ai"));
                if (account == null) {
                    account = newAccount();
                    bindChannel(account, a, p);
                }
                return ok(signIn(account));
            }
            return error("Invalid request");
        }
        if (path.equals("v2.0/auth/login")) {
            Account account = null;
            for (Account each : mAccounts.values()) {
                if (each.username != null && each.username.equals(p.get("u"))) {
                    account = each;
                }
            }
            if (account == null) {
                return error("Account not found");
            }
            if (!account.password.equals(p.get("p"))) {
                return error("Wrong password");
            }
            return ok(signIn(account));
        }
        if (path.equals("v2.0/user/read") || path.equals("v2.0/auth/logout")
                || path.equals("v2.0/bindGarvitia") || path.equals("v2.0/user/bind")) {
            Account account = mAccounts.get(p.get("i"));
            if (account == null || account.token == null || !account.token.equals(p.get("tk"))) {
                return error("Session expired, please log in again");
            }
            if (path.equals("v2.0/auth/logout")) {
                account.token = null;
                return "{\"status\":1}";
            }
            if (path.equals("v2.0/bindGarvitia")) {
                if (account.isBoundToGarvitia == 1) {
                    return error("Account is already bound to Garvitia");
                }
                if (empty(p.get("u")) || empty(p.get("p"))) {
                    return error("Username and password are required");
                }
                for (Account each : mAccounts.values()) {
                    if (p.get("u").equals(each.username)) {
                        return error("Username is already taken");
                    }
                }
                account.username = p.get("u");
                account.password = p.get("p");
                account.email = p.get("e");
                account.isBoundToGarvitia = 1;
                account.isPlayNow = 0;
            } else if (path.equals("v2.0/user/bind")) {
                if (!"2".equals(a) && !"3".equals(a) || empty(p.get("ai"))) {
                    return error("Invalid request");
                }
                Account other = findByChannel(a, p.get("ai"));
                if (other == account) {
                    return error("Account is already bound");
                }
                if (other != null) {
                    return error("This " + ("2".equals(a) ? "Facebook" : "Google") + " account is bound to another account");
                }
                bindChannel(account, a, p);
            }
            return ok(account);
        }
        if (path.equals("v2.0/payment/vendors/load") || path.equals("v2.0/payment/gems/load")
                || path.equals("v2.0/transaction/sdk") || path.equals("v2.0/transaction/log")) {
            if (!mAccounts.containsKey(p.get("i"))) {
                return error("Unknown account");
            }
            if (path.equals("v2.0/payment/vendors/load")) {
                if (empty(p.get("gi"))) {
                    return error("Missing goods id");
                }
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (int i = 0; i < VENDOR_CODES.length; i++) {
                    if (mVendorCodes.contains(VENDOR_CODES[i])) {
                        list.add(item(String.valueOf(i + 1), VENDOR_CODES[i], VENDOR_NAMES[i], p.get("gi")));
                    }
                }
                return ok(list);
            }
            if (path.equals("v2.0/payment/gems/load")) {
                return ok(Arrays.asList(item("g1", "gems_60", "60 Gems", "gems_60"),
                        item("g2", "gems_300", "300 Gems", "gems_300")));
            }
            if (path.equals("v2.0/transaction/sdk") && empty(p.get("pt"))) {
                return error("Missing purchase token");
            }
            return "{\"status\":1}";
        }
        if (path.equals("v2.0/ads/tracking")) {
            return "{\"status\":1}";
        }
        return null;
    }

    private Account newAccount() {
        Account account = new Account();
        account.id = String.valueOf(++mLastId);
        mAccounts.put(account.id, account);
        return account;
    }

    private Account signIn(Account account) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.securityToken = UUID.randomUUID().toString().replace("-", "");
        return account;
    }

    private Account findByChannel(String a, String channelId) {
        for (Account each : mAccounts.values()) {
            if (channelId.equals("2".equals(a) ? each.facebookId : each.googleId)) {
                return each;
            }
        }
        return null;
    }

    private void bindChannel(Account account, String a, Map<String, String> p) {
        if ("2".equals(a)) {
            account.facebookId = p.get("ai");
            account.isBoundToFacebook = 1;
        } else {
            account.googleId = p.get("ai");
            account.isBoundToGoogle = 1;
        }
        if (account.name == null || account.isPlayNow == 1) {
            account.name = p.get("n");
        }
        if (account.email == null) {
            account.email = p.get("e");
        }
        account.isPlayNow = 0;
    }

    private Map<String, String> item(String id, String code, String name, String goodsCode) {
        Map<String, String> item = new LinkedHashMap<String, String>();
        item.put("id", id);
        item.put("code", code);
        item.put("name", name);
        item.put("goodsCode", goodsCode);
        item.put("iconUrl", url() + "icons/" + code + ".png");
        return item;
    }

    private String ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("status", 1);
        body.put("data", data);
        return mGson.toJson(body);
    }

    private String error(String message) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("status", 0);
        body.put("error", java.util.Collections.singletonMap("message", message));
        return mGson.toJson(body);
    }

    /** A 64x64 PNG in one colour taken from the icon's name. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.7f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String checksum(Map<String, String> p) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            joined.append(joined.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes(joined.toString()))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] bytes(String s) throws UnsupportedEncodingException {
        return s.getBytes("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
