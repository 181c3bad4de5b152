// Stand-in for the account server's real-name and real-person endpoints, and for the server of the
// face check service (see FaceCheck): binding and correcting an account's real name under an
// action ticket, checking the codes sent under such a ticket, and the real-person (face) check,
// started under a real-person ticket, captured by the face check, its verdict kept here until the
// SDK asks for it. Name and ID number arrive encrypted with a public key whose private key nobody
// here has, so a well-formed pair (one 1024-bit RSA block each) counts as a real name given, and
// the account keeps it as masked text only. A login asks for these steps while the account's
// state calls for them (see LoginRoutes.loginAnswer); binding or correcting the name, and a passed
// face check, end them.
package com.landaren.standin;

import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RealNameRoutes {
    public static final String BIND_REALNAME = "/mdk/shield/api/bindRealname";
    public static final String MODIFY_REALNAME = "/mdk/shield/api/modifyRealname";
    public static final String VERIFY_MOBILE_CAPTCHA = "/mdk/shield/api/verifyMobileCaptcha";
    public static final String VERIFY_EMAIL_CAPTCHA = "/mdk/shield/api/verifyEmailCaptcha";
    public static final String REALPERSON_VERIFY = "/mdk/realperson/api/verify";
    public static final String REALPERSON_BIND = "/mdk/realperson/api/bind";
    public static final String REALPERSON_CONFIRM = "/mdk/realperson/api/confirm";
    /** The face check service's: a capture was made under a started check. */
    public static final String FACE_CAPTURE = "/mdk/face/capture";

    public static final int CAPTCHA_WRONG = -102;
    public static final int REALNAME_MALFORMED = -270;
    public static final int TICKET_EXPIRED = -276;
    public static final int REALPERSON_NOT_CAPTURED = -281;
    public static final int REALPERSON_FAILED = -282;

    /** What the account keeps for a name and number the server cannot read. */
    public static final String MASKED = "******";

    /** A real-person check started under a ticket. */
    private static class PersonCheck {
        final String uid;
        final String certifyId;
        volatile boolean captured;

        PersonCheck(String uid, String certifyId) {
            this.uid = uid;
            this.certifyId = certifyId;
        }
    }

    private final Accounts accounts;
    private final Map<String, PersonCheck> checks = new ConcurrentHashMap<>();

    private RealNameRoutes(Accounts accounts) {
        this.accounts = accounts;
    }

    public static void install(ServerStandIn server) {
        RealNameRoutes routes = new RealNameRoutes(Accounts.of(server));
        server.route(BIND_REALNAME, request -> routes.realName(request, false));
        server.route(MODIFY_REALNAME, request -> routes.realName(request, true));
        server.route(VERIFY_MOBILE_CAPTCHA, request -> routes.verifyCaptcha(request, true));
        server.route(VERIFY_EMAIL_CAPTCHA, request -> routes.verifyCaptcha(request, false));
        server.route(REALPERSON_VERIFY, request -> routes.startCheck(request, "verify_realperson"));
        server.route(REALPERSON_BIND, request -> routes.startCheck(request, "bind_realperson"));
        server.route(REALPERSON_CONFIRM, routes::confirm);
        server.route(FACE_CAPTURE, routes::capture);
    }

    /**
     * Binds (or corrects) the real name of the ticket's account. A correction needs a ticket its
     * code check verified, unless the account has no phone and no verified e-mail to check by.
     */
    private String realName(ServerStandIn.Request request, boolean modify) throws Exception {
        JSONObject body = request.json();
        Accounts.ActionTicket ticket = accounts.actionTicket(body.optString("ticket"));
        Accounts.Account account = ticket == null ? null : accounts.byUid(ticket.uid);
        if (account == null || !ticket.actionType.equals(modify ? "modify_realname" : "bind_realname")
                || (modify && !ticket.verified && (hasText(account.mobile) || (account.emailVerified && hasText(account.email))))) {
            return ServerStandIn.answer(TICKET_EXPIRED, "凭证已失效，请重新验证", null);
        }
        if (!body.optBoolean("is_crypto") || !isCiphertext(body.optString("realname"))
                || !isCiphertext(body.optString("identity"))) {
            return ServerStandIn.answer(REALNAME_MALFORMED, "实名信息格式错误", null);
        }
        accounts.useActionTicket(ticket.ticket);
        account.realName = MASKED;
        account.identityCard = MASKED;
        account.realNameInvalid = false;
        return ServerStandIn.ok(new JSONObject()
                .put("realperson_operation", account.realPersonOperation)
                .put("realname", MASKED)
                .put("identity_card", MASKED));
    }

    /** A right code sent under the ticket (to the account's phone or e-mail) verifies the ticket. */
    private String verifyCaptcha(ServerStandIn.Request request, boolean mobile) throws Exception {
        JSONObject body = request.json();
        Accounts.ActionTicket ticket = accounts.actionTicket(body.optString("ticket"));
        Accounts.Account account = ticket == null ? null : accounts.byUid(ticket.uid);
        if (account == null || !ticket.actionType.equals(body.optString("action_type"))) {
            return ServerStandIn.answer(TICKET_EXPIRED, "凭证已失效，请重新验证", null);
        }
        if (!accounts.useCode(ticket.actionType, mobile ? account.mobile : account.email, body.optString("captcha"))) {
            return ServerStandIn.answer(CAPTCHA_WRONG, "验证码错误", null);
        }
        ticket.verified = true;
        return ServerStandIn.ok(null);
    }

    /** Starts a real-person check under a ticket of that action; the face check captures under it. */
    private String startCheck(ServerStandIn.Request request, String actionType) throws Exception {
        Accounts.ActionTicket ticket = accounts.actionTicket(request.json().optString("ticket"));
        if (ticket == null || !ticket.actionType.equals(actionType) || accounts.byUid(ticket.uid) == null) {
            return ServerStandIn.answer(TICKET_EXPIRED, "凭证已失效，请重试", null);
        }
        PersonCheck check = new PersonCheck(ticket.uid, accounts.newTicket());
        checks.put(ticket.ticket, check);
        return ServerStandIn.ok(new JSONObject().put("certify_id", check.certifyId));
    }

    private String capture(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        PersonCheck check = checks.get(body.optString("ticket"));
        if (check == null || !check.certifyId.equals(body.optString("certify_id"))) {
            return ServerStandIn.answer(-1, "no such check", null);
        }
        check.captured = true;
        return ServerStandIn.ok(null);
    }

    /** The verdict of the check under the ticket: a match ends the account's real-person step. */
    private String confirm(ServerStandIn.Request request) throws Exception {
        String ticket = request.json().optString("ticket");
        PersonCheck check = checks.get(ticket);
        Accounts.Account account = check == null ? null : accounts.byUid(check.uid);
        if (account == null) {
            return ServerStandIn.answer(TICKET_EXPIRED, "凭证已失效，请重试", null);
        }
        if (!check.captured) {
            return ServerStandIn.answer(REALPERSON_NOT_CAPTURED, "尚未完成人脸识别", null);
        }
        checks.remove(ticket);
        accounts.useActionTicket(ticket);
        if (!account.faceMatches) {
            return ServerStandIn.answer(REALPERSON_FAILED, "人脸比对未通过", null);
        }
        account.realPersonOperation = "NONE";
        return ServerStandIn.ok(null);
    }

    private static boolean hasText(String s) {
        return s != null && !s.isEmpty();
    }

    private static boolean isCiphertext(String text) {
        try {
            return Base64.getDecoder().decode(text).length == 128;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
