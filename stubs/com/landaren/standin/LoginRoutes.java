// Stand-in for the account server's login endpoints: password login, phone code and phone login,
// session check, guest login, TapTap login, community-app ticket login, registration and
// reactivation, answered from the account store (Accounts). A password arrives encrypted with a
// public key whose private key nobody here has, so a well-formed ciphertext (one 1024-bit RSA
// block) counts as the right password of an account that has one. A login answer asks for a
// further step (reactivation, device check, safe phone, real name, real person) only when the
// account's state calls for it.
package com.landaren.standin;

import org.json.JSONObject;

import java.util.Base64;

public class LoginRoutes {
    public static final String LOGIN = "/mdk/shield/api/login";
    public static final String LOGIN_CAPTCHA = "/mdk/shield/api/loginCaptcha";
    public static final String LOGIN_MOBILE = "/mdk/shield/api/loginMobile";
    public static final String VERIFY = "/mdk/shield/api/verify";
    public static final String GUEST_LOGIN = "/mdk/guest/login";
    public static final String TAPTAP_LOGIN = "/mdk/taptap/api/login";
    public static final String AUTH_TICKET_LOGIN = "/mdk/shield/api/loginByAuthTicket";
    public static final String REGISTER_CAPTCHA = "/mdk/shield/api/registerCaptcha";
    public static final String REGISTER = "/mdk/shield/api/register";
    public static final String REACTIVATE = "/mdk/shield/api/reactivate";

    /** The purposes codes are kept under (Accounts.lastCode). */
    public static final String CODE_LOGIN = "login";
    public static final String CODE_REGISTER = "register";

    public static final int ACCOUNT_OR_PASSWORD_WRONG = -101;
    public static final int CAPTCHA_WRONG = -102;
    public static final int BAD_PHONE_OR_EMAIL = -103;
    public static final int ALREADY_REGISTERED = -104;
    public static final int TICKET_INVALID = -106;
    public static final int TOKEN_INVALID = -210;
    public static final int TAPTAP_NOT_REGISTERED = -287;
    public static final int TAPTAP_SESSION_INVALID = -288;

    private final Accounts accounts;

    private LoginRoutes(Accounts accounts) {
        this.accounts = accounts;
    }

    public static void install(ServerStandIn server) {
        LoginRoutes routes = new LoginRoutes(Accounts.of(server));
        server.route(LOGIN, routes::login);
        server.route(LOGIN_CAPTCHA, routes::loginCaptcha);
        server.route(LOGIN_MOBILE, routes::loginMobile);
        server.route(VERIFY, routes::verify);
        server.route(GUEST_LOGIN, routes::guestLogin);
        server.route(TAPTAP_LOGIN, routes::tapTapLogin);
        server.route(AUTH_TICKET_LOGIN, routes::authTicketLogin);
        server.route(REGISTER_CAPTCHA, routes::registerCaptcha);
        server.route(REGISTER, routes::register);
        server.route(REACTIVATE, routes::reactivate);
    }

    private String login(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        Accounts.Account account = accounts.byLoginName(body.optString("account"));
        if (account == null || !account.hasPassword || !body.optBoolean("is_crypto")
                || !isCiphertext(body.optString("password"))) {
            return ServerStandIn.answer(ACCOUNT_OR_PASSWORD_WRONG, "账号或密码错误", null);
        }
        return ServerStandIn.ok(loginAnswer(account, null, null));
    }

    private String loginCaptcha(ServerStandIn.Request request) throws Exception {
        String mobile = request.json().optString("mobile");
        if (!isPhone(mobile)) {
            return ServerStandIn.answer(BAD_PHONE_OR_EMAIL, "手机号格式错误", null);
        }
        accounts.newCode(CODE_LOGIN, mobile);
        String action = accounts.byMobile(mobile) == null ? "Regist" : "Login";
        return ServerStandIn.ok(new JSONObject().put("action", action));
    }

    private String loginMobile(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        String mobile = body.optString("mobile");
        if (!accounts.useCode(CODE_LOGIN, mobile, body.optString("captcha"))) {
            return ServerStandIn.answer(CAPTCHA_WRONG, "验证码错误", null);
        }
        Accounts.Account account = accounts.byMobile(mobile);
        if (account == null) {
            account = accounts.create();
            account.mobile = mobile;
        }
        return ServerStandIn.ok(loginAnswer(account, null, null));
    }

    private String verify(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        String uid = body.optString("uid");
        String token = body.optString("token");
        Accounts.Account account = accounts.byUid(uid);
        if (account == null || !accounts.isSession(uid, token)) {
            return ServerStandIn.answer(TOKEN_INVALID, "登录失效，请重新登录", null);
        }
        return ServerStandIn.ok(loginAnswer(account, token, null));
    }

    private String guestLogin(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        String device = body.optString("device");
        if (device.isEmpty() || body.optString("sign").isEmpty()) {
            return ServerStandIn.answer(-1, "device and sign are required", null);
        }
        boolean[] newly = new boolean[1];
        Accounts.Account guest = accounts.guestOf(device, newly);
        return ServerStandIn.ok(new JSONObject().put("guest_id", guest.uid).put("newly", newly[0]));
    }

    private String tapTapLogin(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        Accounts.TapTapUser user = accounts.tapTapUser(body.optString("kid"));
        if (user == null || !user.macKey.equals(body.optString("mac_key"))) {
            return ServerStandIn.answer(TAPTAP_SESSION_INVALID, "TapTap 授权已失效，请重新登录", null);
        }
        Accounts.Account account = accounts.byUid(user.uid);
        if (account == null) {
            return ServerStandIn.answer(TAPTAP_NOT_REGISTERED, "该 TapTap 账号未绑定", null);
        }
        return ServerStandIn.ok(loginAnswer(account, null, user.nickName));
    }

    private String authTicketLogin(ServerStandIn.Request request) throws Exception {
        Accounts.Account account = accounts.byUid(accounts.useAuthTicket(request.json().optString("ticket")));
        if (account == null) {
            return ServerStandIn.answer(TICKET_INVALID, "授权已失效，请重新授权", null);
        }
        return ServerStandIn.ok(loginAnswer(account, null, null));
    }

    private String registerCaptcha(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        String mobile = body.optString("mobile");
        String email = body.optString("email");
        String target = mobile.isEmpty() ? email : mobile;
        if (mobile.isEmpty() ? !isEmail(email) : !isPhone(mobile)) {
            return ServerStandIn.answer(BAD_PHONE_OR_EMAIL, "手机号或邮箱格式错误", null);
        }
        if ((mobile.isEmpty() ? accounts.byEmail(email) : accounts.byMobile(mobile)) != null) {
            return ServerStandIn.answer(ALREADY_REGISTERED, "该账号已注册", null);
        }
        accounts.newCode(CODE_REGISTER, target);
        return ServerStandIn.ok(null);
    }

    private String register(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        String mobile = body.optString("mobile");
        String email = body.optString("email");
        String target = mobile.isEmpty() ? email : mobile;
        if (target.isEmpty() || !accounts.useCode(CODE_REGISTER, target, body.optString("captcha"))) {
            return ServerStandIn.answer(CAPTCHA_WRONG, "验证码错误", null);
        }
        if (!body.optBoolean("is_crypto") || !isCiphertext(body.optString("password"))) {
            return ServerStandIn.answer(ACCOUNT_OR_PASSWORD_WRONG, "密码格式错误", null);
        }
        if ((mobile.isEmpty() ? accounts.byEmail(email) : accounts.byMobile(mobile)) != null) {
            return ServerStandIn.answer(ALREADY_REGISTERED, "该账号已注册", null);
        }
        Accounts.Account account = accounts.create();
        if (mobile.isEmpty()) {
            account.email = email;
        } else {
            account.mobile = mobile;
        }
        account.hasPassword = true;
        return ServerStandIn.ok(loginAnswer(account, null, null));
    }

    private String reactivate(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        Accounts.Account account = accounts.byUid(body.optString("uid"));
        String ticket = body.optString("reactivate_ticket");
        if (account == null || !((!ticket.isEmpty() && ticket.equals(account.reactivateTicket))
                || accounts.isSession(account.uid, body.optString("token")))) {
            return ServerStandIn.answer(TICKET_INVALID, "激活凭证已失效，请重新登录", null);
        }
        account.reactivateRequired = false;
        account.reactivateTicket = null;
        return ServerStandIn.ok(null);
    }

    /**
     * The login answer of an account: with a new session (or the given one), unless the account
     * must first be reactivated or this device checked; then with the ticket of that step and no
     * session.
     */
    private JSONObject loginAnswer(Accounts.Account a, String token, String nickName) throws Exception {
        JSONObject account = new JSONObject()
                .put("uid", a.uid)
                .put("name", a.name == null ? "" : a.name)
                .put("email", a.email == null ? "" : a.email)
                .put("mobile", a.mobile == null ? "" : Accounts.maskMobile(a.mobile))
                .put("safe_mobile", a.safeMobile == null ? "" : Accounts.maskMobile(a.safeMobile))
                .put("is_email_verify", a.emailVerified ? "1" : "0")
                .put("realname", a.realName == null ? "" : a.realName)
                .put("identity_card", a.identityCard == null ? "" : Accounts.maskIdentityCard(a.identityCard));
        if (nickName != null) {
            account.put("nick_name", nickName);
        }
        JSONObject data = new JSONObject().put("account", account);
        if (a.reactivateRequired) {
            a.reactivateTicket = accounts.newTicket();
            account.put("token", token == null ? "" : token).put("reactivate_ticket", a.reactivateTicket);
            return data.put("reactivate_required", true);
        }
        if (a.deviceGrantRequired) {
            a.deviceGrantTicket = accounts.newTicket();
            boolean bound = a.mobile != null && !a.mobile.isEmpty();
            account.put("token", "").put("device_grant_ticket", a.deviceGrantTicket)
                    .put("verify_mobile", Accounts.maskMobile(bound ? a.mobile : a.safeMobile))
                    .put("verify_type", bound ? 1 : 2);
            return data.put("device_grant_required", true);
        }
        account.put("token", token == null ? accounts.newSession(a) : token);
        if (a.safeMobileRequired && (a.safeMobile == null || a.safeMobile.isEmpty())) {
            data.put("safe_mobile_required", true);
        }
        boolean noRealName = a.identityCard == null || a.identityCard.isEmpty();
        data.put("realname_operation", a.realNameInvalid ? "MODIFY_NAME"
                : a.realNameRequired && noRealName ? "BIND_NAME" : "NONE");
        data.put("realperson_operation", a.realPersonOperation == null ? "NONE" : a.realPersonOperation);
        return data;
    }

    private static boolean isCiphertext(String password) {
        try {
            return Base64.getDecoder().decode(password).length == 128;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean isPhone(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    private static boolean isEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
