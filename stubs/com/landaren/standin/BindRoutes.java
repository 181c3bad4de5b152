// Stand-in for the account server's bind endpoints: binding the guest to an account, the e-mail
// code behind a human check (and that check's set-up), action tickets and the codes sent under
// them, binding a safe phone, binding a TapTap user, and the device check (its code to the bound or
// the safe phone, then the code), answered from the shared account store (Accounts). Codes are
// made per request and kept there (Accounts.lastCode): an e-mail code of the "regist" scene under
// the registration's purpose (LoginRoutes.CODE_REGISTER), a code of an action ticket under the
// ticket's action type, a device code under CODE_DEVICE_GRANT; each with the phone or e-mail it
// went to. Every bind changes the stored account that later logins read.
package com.landaren.standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BindRoutes {
    public static final String GUEST_BIND = "/mdk/guest/bind";
    public static final String EMAIL_CAPTCHA = "/mdk/shield/api/emailCaptcha";
    public static final String CREATE_MMT = "/mdk/shield/api/createMMT";
    public static final String CREATE_TICKET = "/mdk/shield/api/createTicket";
    public static final String EMAIL_CAPTCHA_BY_TICKET = "/mdk/shield/api/emailCaptchaByActionTicket";
    public static final String MOBILE_CAPTCHA_BY_TICKET = "/mdk/shield/api/mobileCaptchaByActionTicket";
    public static final String BIND_SAFE_MOBILE = "/mdk/shield/api/bindSafeMobile";
    public static final String TAPTAP_BIND = "/mdk/taptap/api/bind";
    public static final String PRE_GRANT = "/mdk/device/api/preGrantByTicket";
    public static final String GRANT = "/mdk/device/api/grant";

    public static final String CODE_DEVICE_GRANT = "device_grant";
    public static final String ACTION_SAFE_MOBILE = "bind_safe_mobile";
    public static final String ACTION_TAPTAP = "bind_taptap";

    public static final int HUMAN_CHECK_FAILED = -110;
    public static final int TICKET_EXPIRED = -276;

    private final Accounts accounts;
    /** Human checks set up and not answered yet: mmt_key -> challenge. */
    private final Map<String, String> checks = new ConcurrentHashMap<>();
    /** Device checks whose code was sent: ticket -> {uid, phone}. */
    private final Map<String, String[]> grants = new ConcurrentHashMap<>();

    private BindRoutes(Accounts accounts) {
        this.accounts = accounts;
    }

    public static void install(ServerStandIn server) {
        BindRoutes routes = new BindRoutes(Accounts.of(server));
        server.route(GUEST_BIND, routes::guestBind);
        server.route(EMAIL_CAPTCHA, routes::emailCaptcha);
        server.route(CREATE_MMT, routes::createMMT);
        server.route(CREATE_TICKET, routes::createTicket);
        server.route(EMAIL_CAPTCHA_BY_TICKET, request -> routes.captchaByTicket(request, false));
        server.route(MOBILE_CAPTCHA_BY_TICKET, request -> routes.captchaByTicket(request, true));
        server.route(BIND_SAFE_MOBILE, routes::bindSafeMobile);
        server.route(TAPTAP_BIND, routes::tapTapBind);
        server.route(PRE_GRANT, routes::preGrant);
        server.route(GRANT, routes::grant);
    }

    /** The device's guest (guest_id) is bound to the logged-in account aid. */
    private String guestBind(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        if (body.optString("sign").isEmpty()) {
            return ServerStandIn.answer(-1, "sign is required", null);
        }
        String aid = body.optString("aid");
        if (accounts.byUid(aid) == null || !accounts.isSession(aid, body.optString("token"))) {
            return ServerStandIn.answer(LoginRoutes.TOKEN_INVALID, "登录失效，请重新登录", null);
        }
        if (!accounts.bindGuest(body.optString("device"), body.optString("guest_id"))) {
            return ServerStandIn.answer(-1, "该游客账号无法绑定", null);
        }
        return ServerStandIn.ok(null);
    }

    /** A code to the e-mail, once the human check set up for it was answered right. */
    private String emailCaptcha(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        String email = body.optString("email");
        String challenge = checks.remove(body.optString("mmt_key"));
        if (challenge == null || !challenge.equals(body.optString("geetest_challenge"))
                || !md5(challenge).equals(body.optString("geetest_validate"))) {
            return ServerStandIn.answer(HUMAN_CHECK_FAILED, "人机验证失败", null);
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return ServerStandIn.answer(LoginRoutes.BAD_PHONE_OR_EMAIL, "邮箱格式错误", null);
        }
        String scene = body.optString("scene");
        if ("regist".equals(scene)) {
            if (accounts.byEmail(email) != null) {
                return ServerStandIn.answer(LoginRoutes.ALREADY_REGISTERED, "该账号已注册", null);
            }
            scene = LoginRoutes.CODE_REGISTER;
        }
        accounts.newCode(scene, email);
        return ServerStandIn.ok(null);
    }

    /** A Geetest captcha to answer before a code is sent. */
    private String createMMT(ServerStandIn.Request request) throws Exception {
        String key = accounts.newTicket();
        String challenge = accounts.newTicket();
        checks.put(key, challenge);
        JSONObject data = new JSONObject().put("mmt_key", key).put("gt", "standin")
                .put("challenge", challenge).put("success", 1).put("new_captcha", true);
        return ServerStandIn.ok(new JSONObject().put("mmt_type", 1).put("mmt_data", data));
    }

    /** An action ticket of the account (account_id) logged in with game_token. */
    private String createTicket(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        String uid = body.optString("account_id");
        String action = body.optString("action_type");
        if (accounts.byUid(uid) == null || !accounts.isSession(uid, body.optString("game_token"))) {
            return ServerStandIn.answer(LoginRoutes.TOKEN_INVALID, "登录失效，请重新登录", null);
        }
        if (action.isEmpty()) {
            return ServerStandIn.answer(-1, "action_type is required", null);
        }
        return ServerStandIn.ok(new JSONObject().put("ticket", accounts.newActionTicket(uid, action).ticket));
    }

    /**
     * A code of the ticket's action to the account's e-mail, or to its phone; to the given mobile
     * instead when the ticket is one to bind a safe phone.
     */
    private String captchaByTicket(ServerStandIn.Request request, boolean mobile) throws Exception {
        JSONObject body = request.json();
        Accounts.ActionTicket ticket = accounts.actionTicket(body.optString("ticket"));
        Accounts.Account account = ticket == null ? null : accounts.byUid(ticket.uid);
        if (account == null || !ticket.actionType.equals(body.optString("action_type"))) {
            return ServerStandIn.answer(TICKET_EXPIRED, "操作已过期，请重新操作", null);
        }
        String target = mobile ? account.mobile : account.email;
        if (mobile && ACTION_SAFE_MOBILE.equals(ticket.actionType)) {
            target = body.optString("mobile");
        }
        if (target == null || !(mobile ? target.matches("1\\d{10}") : target.contains("@"))) {
            return ServerStandIn.answer(LoginRoutes.BAD_PHONE_OR_EMAIL, mobile ? "手机号格式错误" : "账号未绑定邮箱", null);
        }
        accounts.newCode(ticket.actionType, target);
        return ServerStandIn.ok(null);
    }

    /** The ticket's account takes the mobile its code went to as its safe phone. */
    private String bindSafeMobile(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        Accounts.ActionTicket ticket = accounts.actionTicket(body.optString("ticket"));
        Accounts.Account account = ticket == null ? null : accounts.byUid(ticket.uid);
        if (account == null || !ACTION_SAFE_MOBILE.equals(ticket.actionType)) {
            return ServerStandIn.answer(TICKET_EXPIRED, "操作已过期，请重新操作", null);
        }
        String mobile = body.optString("mobile");
        if (!accounts.useCode(ACTION_SAFE_MOBILE, mobile, body.optString("captcha"))) {
            return ServerStandIn.answer(LoginRoutes.CAPTCHA_WRONG, "验证码错误", null);
        }
        accounts.useActionTicket(ticket.ticket);
        account.safeMobile = mobile;
        return ServerStandIn.ok(null);
    }

    /** The TapTap user (kid, mac_key) logs in to the ticket's account from now on. */
    private String tapTapBind(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        Accounts.ActionTicket ticket = accounts.actionTicket(body.optString("ticket"));
        if (ticket == null || !ACTION_TAPTAP.equals(ticket.actionType) || accounts.byUid(ticket.uid) == null) {
            return ServerStandIn.answer(TICKET_EXPIRED, "操作已过期，请重新操作", null);
        }
        Accounts.TapTapUser user = accounts.tapTapUser(body.optString("kid"));
        if (user == null || !user.macKey.equals(body.optString("mac_key"))) {
            return ServerStandIn.answer(LoginRoutes.TAPTAP_SESSION_INVALID, "TapTap 授权已失效，请重新登录", null);
        }
        accounts.useActionTicket(ticket.ticket);
        user.uid = ticket.uid;
        return ServerStandIn.ok(null);
    }

    /** The device check's code to the bound phone (Way_BindMobile) or the safe phone of the login's account. */
    private String preGrant(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        Accounts.Account account = accounts.byDeviceGrantTicket(body.optString("ticket"));
        if (account == null) {
            return ServerStandIn.answer(TICKET_EXPIRED, "登录已过期，请重新登录", null);
        }
        String phone = "Way_BindMobile".equals(body.optString("way")) ? account.mobile : account.safeMobile;
        if (phone == null || phone.isEmpty()) {
            return ServerStandIn.answer(LoginRoutes.BAD_PHONE_OR_EMAIL, "账号未绑定该手机", null);
        }
        accounts.newCode(CODE_DEVICE_GRANT, phone);
        String ticket = accounts.newTicket();
        grants.put(ticket, new String[]{account.uid, phone});
        return ServerStandIn.ok(new JSONObject().put("ticket", ticket));
    }

    /** A right code trusts the device: the account's logins ask for the check no more. */
    private String grant(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        String[] grant = grants.get(body.optString("ticket"));
        Accounts.Account account = grant == null ? null : accounts.byUid(grant[0]);
        if (account == null) {
            return ServerStandIn.answer(TICKET_EXPIRED, "登录已过期，请重新登录", null);
        }
        if (!accounts.useCode(CODE_DEVICE_GRANT, grant[1], body.optString("code"))) {
            return ServerStandIn.answer(LoginRoutes.CAPTCHA_WRONG, "验证码错误", null);
        }
        grants.remove(body.optString("ticket"));
        account.deviceGrantRequired = false;
        account.deviceGrantTicket = null;
        return ServerStandIn.ok(new JSONObject().put("game_token", accounts.newSession(account)));
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
