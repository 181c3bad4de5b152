package com.landaRen.sdk.platform.constants;

import com.torvinor.support.base.HostConfig;

/**
 * Every address of the account platform: its API and its web pages, all on the one server
 * address setting (HostConfig.server()). refresh() builds them again after that setting changes.
 */
public class MdkDomain {
    /** The account platform's API; request paths are added to it. */
    public static String api;
    /** The platform's init config. */
    public static String initConfig;
    public static String webForgetPwd;
    public static String webRegister;
    /** Takes token, uid, combo id and game key. */
    public static String webUserCenter;
    /** Takes uid and token. */
    public static String webBindEmail;
    /** Takes uid and token. */
    public static String webBindMobile;
    /** Takes uid and token. */
    public static String webBindRealName;
    /** Takes uid and token. */
    public static String webVerifyEmail;
    public static String webVerifyProblem;
    public static String webRealNameQuestion;
    /** The other way to pass a real-name change's code check; takes the action ticket. */
    public static String webVerifyOther;
    public static String webAntiAddictionRule;
    public static String webMinorPrivacy;
    /** The agreement of the real-person (face) check. */
    public static String webFaceAgreement;
    /** The server of the face check service a real-person check hands over to. */
    public static String faceCheck;
    public static String userAgreement;
    public static String privacyAgreement;

    static {
        refresh();
    }

    public static void refresh() {
        String server = HostConfig.server();
        api = server + "/mdk";
        initConfig = api + "/init/config";
        String web = server + "/mdk/web";
        webForgetPwd = web + "/forget_password";
        webRegister = web + "/register";
        webUserCenter = web + "/user_center?token=%s&uid=%s&combo_id=%s&game_key=%s";
        webBindEmail = web + "/bind_email?uid=%s&token=%s";
        webBindMobile = web + "/bind_mobile?uid=%s&token=%s";
        webBindRealName = web + "/bind_realname?uid=%s&token=%s";
        webVerifyEmail = web + "/verify_email?uid=%s&token=%s";
        webVerifyProblem = web + "/verify_problem";
        webRealNameQuestion = web + "/realname_question";
        webVerifyOther = web + "/verify_other?ticket=%s";
        webAntiAddictionRule = web + "/anti_addiction_rule";
        webMinorPrivacy = web + "/minor_privacy";
        webFaceAgreement = web + "/face_agreement";
        faceCheck = api + "/face";
        userAgreement = web + "/user_agreement";
        privacyAgreement = web + "/privacy_agreement";
    }
}
