// Stand-in for the combo server's account endpoints: the combo login made from a platform login
// (the open id and combo token come from the platform uid and token the account store knows),
// its token refresh and logout, orders (created unpaid), price tiers and product lists, and the
// QR-code login (a ticket another screen shows is scanned, then confirmed with the session's data).
// Every request is signed with its app's key; a wrong sign is refused. Answers are computed from
// the request and the state kept here.
package com.landaren.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ComboRoutes {
    public static final String LOGIN = "/combo/login/verify";
    public static final String REFRESH = "/combo/login/refresh";
    public static final String LOGOUT = "/combo/login/logout";
    public static final String CREATE_ORDER = "/combo/order/create";
    public static final String PRICE_TIER = "/combo/price/tier";
    public static final String PRODUCT_LIST = "/combo/product/list";
    public static final String PRODUCT_LIST_V2 = "/combo/product/list/v2";
    public static final String SCAN_QR = "/combo/qrcode/scan";
    public static final String CONFIRM_QR = "/combo/qrcode/confirm";

    public static final int SIGN_WRONG = -1001;
    public static final int CHANNEL_TOKEN_INVALID = -1002;
    public static final int SESSION_INVALID = -1003;
    public static final int PARAMS_WRONG = -1004;
    public static final int TICKET_INVALID = -1005;

    /** A combo session. */
    public static class Session {
        public final String openId;
        public volatile String uid;

        Session(String openId, String uid) {
            this.openId = openId;
            this.uid = uid;
        }
    }

    /** An order as created; only a test's own call marks it paid. */
    public static class Order {
        public final String orderId;
        public final String openId;
        public final int amount;
        public final JSONObject request;
        public volatile boolean paid;

        Order(String orderId, String openId, int amount, JSONObject request) {
            this.orderId = orderId;
            this.openId = openId;
            this.amount = amount;
            this.request = request;
        }
    }

    /** A price tier: its price in cents and currency. */
    public static class Tier {
        public final String tierId;
        public final int price;
        public final String currency;

        public Tier(String tierId, int price, String currency) {
            this.tierId = tierId;
            this.price = price;
            this.currency = currency;
        }
    }

    /** A QR-code login ticket, scanned by a device and then confirmed with a payload. */
    public static class QrTicket {
        public final int appId;
        public volatile String scannedBy;
        public volatile JSONObject payload;

        QrTicket(int appId) {
            this.appId = appId;
        }
    }

    private static final Map<ServerStandIn, ComboRoutes> all = new WeakHashMap<>();

    /** The apps the server knows, by id, with their signing keys (the example host's app to start with). */
    public final Map<Integer, String> appKeys = new ConcurrentHashMap<>(Map.of(4, "example-app-key"));
    /** The price tiers, in the order they are listed. */
    public final List<Tier> tiers = new CopyOnWriteArrayList<>(List.of(
            new Tier("Tier_1", 600, "CNY"), new Tier("Tier_2", 3000, "CNY"), new Tier("Tier_3", 6800, "CNY")));
    /** The games' products: product id to price tier. */
    public final Map<String, String> products = new ConcurrentHashMap<>(Map.of(
            "example.coin.60", "Tier_1", "example.coin.300", "Tier_2"));
    /** The play-time reminders (minutes) a login hands out; none to start with. */
    public final List<Integer> fatigueMinutes = new CopyOnWriteArrayList<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final Map<String, QrTicket> qrTickets = new ConcurrentHashMap<>();

    private final Accounts accounts;
    private final Map<String, String> openIds = new ConcurrentHashMap<>();
    private final AtomicLong openIdSeq = new AtomicLong(70000001);
    private final AtomicLong comboIdSeq = new AtomicLong(1);
    private final AtomicLong orderSeq = new AtomicLong(1);

    private ComboRoutes(Accounts accounts) {
        this.accounts = accounts;
    }

    public static void install(ServerStandIn server) {
        ComboRoutes routes = new ComboRoutes(Accounts.of(server));
        synchronized (all) {
            all.put(server, routes);
        }
        server.route(LOGIN, request -> routes.signed(request, routes::login));
        server.route(REFRESH, request -> routes.signed(request, routes::refresh));
        server.route(LOGOUT, request -> routes.signed(request, routes::logout));
        server.route(CREATE_ORDER, request -> routes.signed(request, routes::createOrder));
        server.route(PRICE_TIER, request -> routes.signed(request, routes::priceTier));
        server.route(PRODUCT_LIST, request -> routes.signed(request, body -> routes.productList(body, false)));
        server.route(PRODUCT_LIST_V2, request -> routes.signed(request, body -> routes.productList(body, true)));
        server.route(SCAN_QR, request -> routes.signed(request, routes::scanQr));
        server.route(CONFIRM_QR, request -> routes.signed(request, routes::confirmQr));
    }

    /** The combo routes of a started server stand-in. */
    public static ComboRoutes of(ServerStandIn server) {
        synchronized (all) {
            return all.get(server);
        }
    }

    /** A ticket of a QR code another screen shows for this app. */
    public String newQrTicket(int appId) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        qrTickets.put(ticket, new QrTicket(appId));
        return ticket;
    }

    private interface Body {
        String handle(JSONObject body) throws Exception;
    }

    private String signed(ServerStandIn.Request request, Body handler) throws Exception {
        JSONObject body = request.json();
        String key = appKeys.get(body.optInt("app_id"));
        Map<String, Object> signedParams = new TreeMap<>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String name = it.next();
            Object value = body.get(name);
            if (name.equals("sign")) {
                continue;
            }
            if (value instanceof JSONObject) {
                // A nested object is signed as its flattened "name.key" entries.
                JSONObject nested = (JSONObject) value;
                for (Iterator<String> keys = nested.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    signedParams.put(name + "." + k, nested.get(k));
                }
            } else {
                signedParams.put(name, value);
            }
        }
        if (key == null || !sign(signedParams, key).equals(body.optString("sign"))) {
            return ServerStandIn.answer(SIGN_WRONG, "sign error", null);
        }
        return handler.handle(body);
    }

    private static String sign(Map<String, Object> params, String key) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null || entry.getValue() == JSONObject.NULL) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String login(JSONObject body) throws Exception {
        JSONObject data = new JSONObject(body.optString("data", "{}"));
        Accounts.Account account = verified(data);
        if (account == null) {
            return ServerStandIn.answer(CHANNEL_TOKEN_INVALID, "channel token invalid", null);
        }
        String openId = openIds.computeIfAbsent(body.optInt("app_id") + "|" + account.uid,
                k -> String.valueOf(openIdSeq.getAndIncrement()));
        return ServerStandIn.ok(session(openId, account));
    }

    private String refresh(JSONObject body) throws Exception {
        Session session = sessions.get(body.optString("combo_token"));
        if (session == null || !session.openId.equals(body.optString("open_id"))) {
            return ServerStandIn.answer(SESSION_INVALID, "combo token invalid", null);
        }
        JSONObject data = new JSONObject(body.optString("data", "{}"));
        Accounts.Account account = verified(data);
        if (account == null) {
            return ServerStandIn.answer(CHANNEL_TOKEN_INVALID, "channel token invalid", null);
        }
        // The open id stays with the account the session now belongs to (a guest bound a phone).
        sessions.remove(body.optString("combo_token"));
        openIds.put(body.optInt("app_id") + "|" + account.uid, session.openId);
        return ServerStandIn.ok(session(session.openId, account));
    }

    /** The account the channel's data names, if its token is a live session or it is a device's guest; else null. */
    private Accounts.Account verified(JSONObject data) {
        Accounts.Account account = accounts.byUid(data.optString("uid"));
        boolean verified = account != null && (accounts.isSession(account.uid, data.optString("token"))
                || data.optBoolean("guest") && accounts.isGuest(account.uid));
        return verified ? account : null;
    }

    private JSONObject session(String openId, Accounts.Account account) throws Exception {
        String comboToken = UUID.randomUUID().toString().replace("-", "");
        sessions.put(comboToken, new Session(openId, account.uid));
        boolean guest = accounts.isGuest(account.uid);
        JSONObject answer = new JSONObject()
                .put("combo_id", String.valueOf(comboIdSeq.getAndIncrement()))
                .put("open_id", openId)
                .put("combo_token", comboToken)
                .put("heartbeat", false)
                .put("account_type", 1)
                .put("data", new JSONObject().put("guest", guest).toString());
        if (!fatigueMinutes.isEmpty()) {
            answer.put("fatigue_remind", new JSONObject().put("durations", new JSONArray(fatigueMinutes)));
        }
        return answer;
    }

    private Session session(JSONObject body) {
        Session session = sessions.get(body.optString("combo_token"));
        return session != null && session.openId.equals(body.optString("open_id")) ? session : null;
    }

    private String logout(JSONObject body) {
        if (session(body) == null) {
            return ServerStandIn.answer(SESSION_INVALID, "combo token invalid", null);
        }
        sessions.remove(body.optString("combo_token"));
        return ServerStandIn.ok(null);
    }

    private Tier tier(String tierId) {
        for (Tier tier : tiers) {
            if (tier.tierId.equals(tierId)) {
                return tier;
            }
        }
        return null;
    }

    private String createOrder(JSONObject body) throws Exception {
        Session session = session(body);
        if (session == null) {
            return ServerStandIn.answer(SESSION_INVALID, "combo token invalid", null);
        }
        Tier tier = tier(body.optString("price_tier"));
        int amount = tier != null ? tier.price : body.optInt("amount");
        if (amount <= 0 || body.optString("product_id").isEmpty()) {
            return ServerStandIn.answer(PARAMS_WRONG, "amount and product_id are required", null);
        }
        String orderId = String.valueOf(orderSeq.getAndIncrement());
        orders.put(orderId, new Order(orderId, session.openId, amount, body));
        String encoded = Base64.getEncoder().encodeToString(new JSONObject()
                .put("order_id", orderId).put("amount", amount).put("product_id", body.optString("product_id"))
                .toString().getBytes(StandardCharsets.UTF_8));
        return ServerStandIn.ok(new JSONObject()
                .put("order_id", orderId)
                .put("amount", amount)
                .put("foreign_serial", body.optString("order_id"))
                .put("encode_order", encoded));
    }

    private String priceTier(JSONObject body) throws Exception {
        String currency = body.optString("currency");
        JSONArray list = new JSONArray();
        for (Tier tier : tiers) {
            if (currency.isEmpty() || currency.equals(tier.currency)) {
                list.put(new JSONObject().put("tier_id", tier.tierId).put("price", tier.price).put("currency", tier.currency));
            }
        }
        return ServerStandIn.ok(list);
    }

    private String productList(JSONObject body, boolean withTier) throws Exception {
        String currency = body.optString("currency", "");
        if (currency.isEmpty()) {
            currency = "CNY";
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> product : new TreeMap<>(products).entrySet()) {
            Tier tier = tier(product.getValue());
            if (tier == null || !tier.currency.equals(currency)) {
                continue;
            }
            JSONObject item = new JSONObject().put("product_id", product.getKey())
                    .put("price", tier.price).put("currency", tier.currency);
            if (withTier) {
                item.put("price_tier", tier.tierId);
            }
            list.put(item);
        }
        return ServerStandIn.ok(list);
    }

    private String scanQr(JSONObject body) {
        QrTicket ticket = qrTickets.get(body.optString("ticket"));
        if (ticket == null || ticket.appId != body.optInt("app_id") || ticket.scannedBy != null) {
            return ServerStandIn.answer(TICKET_INVALID, "ticket expired", null);
        }
        ticket.scannedBy = body.optString("device");
        return ServerStandIn.ok(null);
    }

    private String confirmQr(JSONObject body) throws Exception {
        QrTicket ticket = qrTickets.get(body.optString("ticket"));
        if (ticket == null || !body.optString("device").equals(ticket.scannedBy) || ticket.payload != null) {
            return ServerStandIn.answer(TICKET_INVALID, "ticket expired", null);
        }
        JSONObject payload = body.optJSONObject("payload");
        if (payload == null || !"Combo".equals(payload.optString("proto"))) {
            return ServerStandIn.answer(PARAMS_WRONG, "payload is required", null);
        }
        // The raw data must be a live combo session of this app.
        JSONObject raw = new JSONObject(payload.optString("raw", "{}"));
        Session session = sessions.get(raw.optString("combo_token"));
        if (session == null || !session.openId.equals(raw.optString("open_id"))) {
            return ServerStandIn.answer(SESSION_INVALID, "combo token invalid", null);
        }
        ticket.payload = payload;
        return ServerStandIn.ok(null);
    }
}
