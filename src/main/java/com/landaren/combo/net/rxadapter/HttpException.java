package com.landaren.combo.net.rxadapter;

/**
 * A request the server answered with an HTTP status other than 2xx.
 */
public class HttpException extends RuntimeException {
    private final int code;

    public HttpException(int code, String message) {
        super("HTTP " + code + " " + message);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
