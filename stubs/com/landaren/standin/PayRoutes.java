// Stand-in for the pay server and the account platform's web pages. Pay: the pay ways offered to a
// logged-in account, order creation (an order number and the encoded order: Alipay's order string,
// or for WeChat the address of the pay page below) and the order check. An order stays waiting
// for its payment unless a test's own call marks it paid (markPaid) or sets its status. The
// account's deletion. Pages, as plain HTML: the ones MdkDomain names (forgotten password,
// registration, user centre (a token error for an account it no longer knows), the bind pages,
// the help and agreement texts), the WeChat pay page (whose link hands the order to the WeChat
// app) and the web views' preload page. A page reports
// its outcome through a link "sdk://event?..." (and through the JS bridge MiHoYoSDKInvoke when
// the page has it), which the SDK's web clients handle. Everything is computed from the request
// and the account store.
package com.landaren.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class PayRoutes {
    public static final String PAY_WAYS = "/combo/pay/ways";
    public static final String CREATE_ORDER = "/mdk/pay/order/create";
    public static final String CHECK_ORDER = "/mdk/pay/order/check";
    public static final String UNREGISTER = "/mdk/account/unregister";
    public static final String WEB = "/mdk/web/";
    public static final String WECHAT_PAGE = "/mdk/pay/wechat";
    public static final String PRELOAD_PAGE = "/webview/preload";

    public static final int PARAMS_WRONG = -1;
    public static final int TOKEN_INVALID = -210;

    /** The statuses the order check answers; an order waits until a test changes it. */
    public static final String WAITING = "WAITING";
    public static final String SUCCESSFUL = "SUCCESSFUL";

    /** An order as created. */
    public static class Order {
        public final String orderNo;
        public final String uid;
        public final String payPlat;
        public final int amount;
        public final JSONObject order;
        public volatile String status = WAITING;

        Order(String orderNo, String uid, String payPlat, int amount, JSONObject order) {
            this.orderNo = orderNo;
            this.uid = uid;
            this.payPlat = payPlat;
            this.amount = amount;
            this.order = order;
        }
    }

    private static final Map<ServerStandIn, PayRoutes> installed = Collections.synchronizedMap(new WeakHashMap<>());

    /** The pay ways offered (1 Alipay, 2 WeChat, 3 Huabei), and what the answer says of Alipay. */
    public final List<Integer> payWays = new CopyOnWriteArrayList<>(List.of(1, 2, 3));
    public volatile boolean aliPayChecked;
    public volatile String aliPayMarketingKey = "";
    public volatile String aliPayMarketingContent = "";
    /** The amount an order's pay-limit notice names ("": no notice), and its check box ticked. */
    public volatile String noticeAmount = "";
    public volatile boolean showCheckBox;
    /** A code orders are refused with, e.g. a risk check's (0: none). */
    public volatile int refuseWith;
    public final Map<String, Order> orders = new ConcurrentHashMap<>();

    private final Accounts accounts;
    private final AtomicLong orderSeq = new AtomicLong(1000001);

    private PayRoutes(Accounts accounts) {
        this.accounts = accounts;
    }

    public static void install(ServerStandIn standIn, HttpServer server) {
        PayRoutes routes = new PayRoutes(Accounts.of(standIn));
        installed.put(standIn, routes);
        standIn.route(PAY_WAYS, routes::payWays);
        standIn.route(CREATE_ORDER, routes::createOrder);
        standIn.route(CHECK_ORDER, routes::checkOrder);
        standIn.route(UNREGISTER, routes::unregister);
        server.createContext(WEB, exchange -> routes.page(exchange, routes::webPage));
        server.createContext(WECHAT_PAGE, exchange -> routes.page(exchange, routes::weChatPage));
        server.createContext(PRELOAD_PAGE, exchange -> routes.page(exchange, request -> page("预加载",
                "<p>env: " + escape(request.query.get("env")) + "</p><p>game_biz: " + escape(request.query.get("game_biz")) + "</p>")));
    }

    /** The pay routes of a started stand-in. */
    public static PayRoutes of(ServerStandIn standIn) {
        return installed.get(standIn);
    }

    /** The payer paid the order (a test's own call). */
    public void markPaid(String orderNo) {
        orders.get(orderNo).status = SUCCESSFUL;
    }

    private boolean isSession(JSONObject who) {
        return who != null && accounts.isSession(who.optString("account"), who.optString("token"));
    }

    private String payWays(ServerStandIn.Request request) throws Exception {
        if (!isSession(request.json().optJSONObject("who"))) {
            return ServerStandIn.answer(TOKEN_INVALID, "登录失效，请重新登录", null);
        }
        return ServerStandIn.ok(new JSONObject()
                .put("pay_types", new JSONArray(payWays))
                .put("ali_pay_checked", aliPayChecked)
                .put("ali_pay_marketing_key", aliPayMarketingKey)
                .put("ali_pay_marketing_content", aliPayMarketingContent));
    }

    private String createOrder(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject who = body.optJSONObject("who");
        if (!isSession(who)) {
            return ServerStandIn.answer(TOKEN_INVALID, "登录失效，请重新登录", null);
        }
        if (refuseWith != 0) {
            return ServerStandIn.answer(refuseWith, "订单未通过风险检查", null);
        }
        JSONObject order = body.optJSONObject("order");
        String payPlat = order == null ? "" : order.optString("pay_plat");
        int amount = order == null ? 0 : order.optInt("amount");
        if (body.optString("sign").isEmpty() || amount <= 0 || order.optString("goods_title").isEmpty()
                || !(payPlat.equals("alipay") || payPlat.equals("weixin"))) {
            return ServerStandIn.answer(PARAMS_WRONG, "订单参数错误", null);
        }
        String orderNo = String.valueOf(orderSeq.getAndIncrement());
        orders.put(orderNo, new Order(orderNo, who.optString("account"), payPlat, amount, order));
        // The Alipay order string built here has only out_trade_no, total_amount, subject and
        // product_code as plain top-level parameters. It has no app_id, biz_content, method,
        // timestamp or sign. Alipay's real app-pay order strings carry those fields, with the
        // order fields inside biz_content and the whole string signed for the Alipay SDK.
        String encoded = payPlat.equals("weixin")
                ? "http://" + request.header("host") + WECHAT_PAGE + "?order_no=" + orderNo
                : "out_trade_no=" + orderNo + "&total_amount=" + String.format("%d.%02d", amount / 100, amount % 100)
                        + "&subject=" + encode(order.optString("goods_title"))
                        + "&product_code=" + ("pcredit".equals(order.optString("pay_type")) ? "PCREDIT_PAY" : "QUICK_MSECURITY_PAY");
        return ServerStandIn.ok(new JSONObject()
                .put("order_no", orderNo)
                .put("encode_order", encoded)
                .put("amount", amount)
                .put("notice_amount", body.optBoolean("do_not_notice_again") ? "" : noticeAmount)
                .put("show_check_box", showCheckBox));
    }

    private String checkOrder(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        if (!isSession(body.optJSONObject("who"))) {
            return ServerStandIn.answer(TOKEN_INVALID, "登录失效，请重新登录", null);
        }
        Order order = orders.get(body.optString("order_no"));
        if (order == null || !order.uid.equals(body.getJSONObject("who").optString("account"))) {
            return ServerStandIn.answer(PARAMS_WRONG, "订单不存在", null);
        }
        return ServerStandIn.ok(new JSONObject().put("order_no", order.orderNo).put("status", order.status));
    }

    private String unregister(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        String uid = body.optString("uid");
        if (!accounts.isSession(uid, body.optString("token"))) {
            return ServerStandIn.answer(TOKEN_INVALID, "登录失效，请重新登录", null);
        }
        accounts.remove(uid);
        return ServerStandIn.ok(null);
    }

    // ---- pages ----

    private interface Page {
        String render(ServerStandIn.Request request) throws Exception;
    }

    private void page(HttpExchange exchange, Page page) throws IOException {
        ServerStandIn.Request request = new ServerStandIn.Request(exchange, "");
        int status = 200;
        String html;
        try {
            html = page.render(request);
            if (html == null) {
                status = 404;
                html = page("页面不存在", "<p>页面不存在</p>");
            }
        } catch (Exception e) {
            status = 500;
            html = page("出错了", "<p>" + escape(String.valueOf(e)) + "</p>");
        }
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String webPage(ServerStandIn.Request request) {
        Map<String, String> q = request.query;
        switch (request.path.substring(WEB.length())) {
            case "forget_password":
                return forgetPassword(q);
            case "register":
                return register(q);
            case "user_center":
                return userCenter(q);
            case "user_center/change_password":
                return changePassword(q);
            case "bind_email":
                return bind(q, "email", "邮箱", "bind_email");
            case "bind_mobile":
                return bind(q, "mobile", "手机号", "bind_mobile");
            case "bind_realname":
                return bindRealName(q);
            case "verify_email":
                return verifyEmail(q);
            case "verify_problem":
                return page("遇到问题", "<p>收不到验证码时，请确认号码或邮箱无误，稍后再试。</p>");
            case "realname_question":
                return page("实名认证说明", "<p>按国家规定，游戏账号须完成实名认证。</p>");
            case "user_agreement":
                return page("用户协议", "<p>使用本服务即表示同意本协议。</p>");
            case "privacy_agreement":
                return page("隐私政策", "<p>我们只在提供服务所需的范围内处理你的信息。</p>");
            case "verify_other":
                return verifyOther(q);
            case "anti_addiction_rule":
                return page("防沉迷规则", "<p>未成年人的游戏时段与时长受国家防沉迷规定限制。</p>");
            case "minor_privacy":
                return page("儿童隐私保护指引", "<p>我们依法保护未成年人的个人信息。</p>");
            case "face_agreement":
                return page("人脸识别服务协议", "<p>人脸信息仅用于本次实人认证。</p>");
            default:
                return null;
        }
    }

    private String forgetPassword(Map<String, String> q) {
        String account = q.get("account");
        String password = q.get("password");
        if (account == null || password == null) {
            return page("找回密码", form(Map.of(), "account", "账号", "password", "新密码"));
        }
        Accounts.Account found = accounts.byLoginName(account);
        if (found == null || password.isEmpty()) {
            return page("找回密码", "<p>账号不存在或密码为空</p>" + form(Map.of(), "account", "账号", "password", "新密码"));
        }
        found.hasPassword = true;
        return event("密码已重置", "login?account=" + encode(account) + "&password=" + encode(password));
    }

    private String register(Map<String, String> q) {
        String account = q.get("account");
        String password = q.get("password");
        if (account == null || password == null) {
            return page("注册", form(Map.of(), "account", "账号", "password", "密码"));
        }
        if (account.isEmpty() || password.isEmpty() || accounts.byLoginName(account) != null) {
            return page("注册", "<p>账号已存在或信息不全</p>" + form(Map.of(), "account", "账号", "password", "密码"));
        }
        Accounts.Account created = accounts.create();
        created.name = account;
        created.hasPassword = true;
        return event("注册成功", "login?account=" + encode(account) + "&password=" + encode(password));
    }

    /** The account of the page's uid and token, or null when they are no live session. */
    private Accounts.Account session(Map<String, String> q) {
        return accounts.isSession(q.get("uid"), q.get("token")) ? accounts.byUid(q.get("uid")) : null;
    }

    private String userCenter(Map<String, String> q) {
        Accounts.Account account = session(q);
        if (account == null && q.get("uid") != null && !q.get("uid").isEmpty() && accounts.byUid(q.get("uid")) == null) {
            // An account the server no longer knows (deleted elsewhere): the page reports a token error.
            return event("登录信息有误", "token_error");
        }
        if (account == null) {
            return event("登录失效", "token_invalid?code=" + encode("登录失效，请重新登录"));
        }
        String session = "uid=" + encode(account.uid) + "&amp;token=" + encode(q.get("token"));
        return page("用户中心", "<p>UID: " + escape(account.uid) + "</p>"
                + "<p>手机号: " + (account.mobile == null ? "未绑定" : escape(Accounts.maskMobile(account.mobile))) + "</p>"
                + "<p>邮箱: " + (account.email == null ? "未绑定" : escape(account.email)) + "</p>"
                + "<p>实名: " + (account.identityCard == null ? "未实名" : "已实名") + "</p>"
                + "<p><a href=\"" + WEB + "user_center/change_password?" + session + "\">修改密码</a></p>"
                + "<p><a href=\"sdk://bind\">绑定手机号或邮箱</a></p>"
                + "<p><a href=\"sdk://logout\">退出登录</a></p>"
                + "<p><a href=\"sdk://unregister\">注销账号</a></p>");
    }

    private String changePassword(Map<String, String> q) {
        Accounts.Account account = session(q);
        if (account == null) {
            return event("登录失效", "token_invalid?code=" + encode("登录失效，请重新登录"));
        }
        String password = q.get("password");
        if (password == null || password.isEmpty()) {
            return page("修改密码", form(hidden(q), "password", "新密码"));
        }
        account.hasPassword = true;
        accounts.endSessions(account.uid);
        return event("密码已修改", "change_password?token=" + encode(accounts.newSession(account)));
    }

    private static Map<String, String> hidden(Map<String, String> q) {
        return Map.of("uid", String.valueOf(q.get("uid")), "token", String.valueOf(q.get("token")));
    }

    private String bind(Map<String, String> q, String field, String label, String eventName) {
        Accounts.Account account = session(q);
        if (account == null) {
            return page("绑定", "<p>登录失效，请重新登录</p>");
        }
        String value = q.get(field);
        if (value == null) {
            return page("绑定" + label, form(hidden(q), field, label));
        }
        boolean valid = field.equals("email") ? value.matches("[^@\\s]+@[^@\\s]+") : value.matches("1\\d{10}");
        if (!valid) {
            return page("绑定" + label, "<p>" + label + "格式错误</p>" + form(hidden(q), field, label));
        }
        if (field.equals("email")) {
            account.email = value;
        } else {
            account.mobile = value;
        }
        return event("绑定成功", eventName + "?" + field + "=" + encode(value));
    }

    private String bindRealName(Map<String, String> q) {
        Accounts.Account account = session(q);
        if (account == null) {
            return page("实名认证", "<p>登录失效，请重新登录</p>");
        }
        String name = q.get("name");
        String id = q.get("identity_card");
        if (name == null || id == null) {
            return page("实名认证", form(hidden(q), "name", "姓名", "identity_card", "身份证号"));
        }
        LocalDate birthday;
        try {
            birthday = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            birthday = null;
        }
        if (name.isEmpty() || id.length() != 18 || birthday == null) {
            return page("实名认证", "<p>姓名或身份证号有误</p>" + form(hidden(q), "name", "姓名", "identity_card", "身份证号"));
        }
        account.realName = name;
        account.identityCard = id;
        boolean child = Period.between(birthday, LocalDate.now()).getYears() < 18;
        return event("实名认证成功", "bind_realname?is_child=" + child);
    }

    private String verifyEmail(Map<String, String> q) {
        Accounts.Account account = session(q);
        if (account == null || account.email == null) {
            return page("验证邮箱", "<p>登录失效或未绑定邮箱</p>");
        }
        if (!"1".equals(q.get("verify"))) {
            return page("验证邮箱", "<p>" + escape(account.email) + "</p>"
                    + form(Map.of("uid", account.uid, "token", String.valueOf(q.get("token")), "verify", "1")));
        }
        account.emailVerified = true;
        return event("邮箱已验证", "bind_email?email=" + encode(account.email));
    }

    /** The other way through a real-name change's code check: the player confirms, and the ticket is verified. */
    private String verifyOther(Map<String, String> q) {
        Accounts.ActionTicket ticket = accounts.actionTicket(q.get("ticket"));
        if (ticket == null) {
            return event("验证失败", "ticket_invalid?reason=" + encode("凭证已失效，请重新验证"));
        }
        if (!"1".equals(q.get("verify"))) {
            return page("其他验证方式", "<p>确认由本人修改实名信息</p>" + form(Map.of("ticket", ticket.ticket, "verify", "1")));
        }
        ticket.verified = true;
        return event("验证通过", "verify_success");
    }

    private String weChatPage(ServerStandIn.Request request) {
        Order order = orders.get(String.valueOf(request.query.get("order_no")));
        if (order == null || !order.payPlat.equals("weixin")) {
            return page("微信支付", "<p>订单不存在</p>");
        }
        String link = "weixin://wap/pay?order_no=" + encode(order.orderNo);
        return page("微信支付", "<p>订单 " + escape(order.orderNo) + "</p><a id=\"pay\" href=\"" + link + "\">打开微信支付</a>"
                + "<script>location.href = document.getElementById('pay').href;</script>");
    }

    /** A page whose outcome is the event: its link, followed at once. */
    private static String event(String title, String event) {
        return page(title, "<p>" + escape(title) + "</p><a id=\"event\" href=\"sdk://" + event.replace("&", "&amp;") + "\">继续</a>"
                + "<script>var u = document.getElementById('event').href;"
                + " if (window.MiHoYoSDKInvoke) { MiHoYoSDKInvoke.invoke(u); } else { location.href = u; }</script>");
    }

    /** A form sent back to its own page: the hidden fields, then the inputs (name, label pairs). */
    private static String form(Map<String, String> hidden, String... inputs) {
        StringBuilder html = new StringBuilder("<form method=\"get\">");
        hidden.forEach((name, value) -> html.append("<input type=\"hidden\" name=\"").append(name)
                .append("\" value=\"").append(escape(value)).append("\">"));
        for (int i = 0; i + 1 < inputs.length; i += 2) {
            html.append("<p><label>").append(inputs[i + 1]).append(" <input name=\"").append(inputs[i]).append("\"></label></p>");
        }
        return html.append("<button type=\"submit\">确定</button></form>").toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String encode(String text) {
        return URLEncoder.encode(String.valueOf(text), StandardCharsets.UTF_8);
    }
}
