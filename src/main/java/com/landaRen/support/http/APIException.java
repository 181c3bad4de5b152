package com.landaRen.support.http;

/**
 * A request the server answered with an error code (retcode other than 0) and its message.
 */
public class APIException extends RuntimeException {
    /** The session's token is no longer valid: the player must log in again. */
    public static final int TOKEN_INVALID = -210;
    /** The TapTap user has no account here yet: it must be bound to one first. */
    public static final int TAPTAP_NO_REG = -287;
    /** The pay server's risk checks refused the order: its automatic check, or its payment rules. */
    public static final int AI_RISK = -3101;
    public static final int PAY_RISK = -3102;

    private final int code;
    private final String describe;

    public APIException(int code, String describe) {
        super(code + ": " + describe);
        this.code = code;
        this.describe = describe;
    }

    public int getCode() {
        return code;
    }

    /**
     * The server's message, for the player.
     */
    public String getDescribe() {
        return describe;
    }

    public boolean isTokenInvalid() {
        return code == TOKEN_INVALID;
    }

    public boolean isTaptapNoReg() {
        return code == TAPTAP_NO_REG;
    }

    public boolean isAi() {
        return code == AI_RISK;
    }

    public boolean isPayRisk() {
        return code == PAY_RISK;
    }

    /**
     * A pay request was told the session's token is no longer valid.
     */
    public boolean isTokenInvalidWhenPay() {
        return code == TOKEN_INVALID;
    }
}
