package com.torvinor.module.platform.zxing.common;

/**
 * The scan screen's intent keys.
 */
public class Constant {
    /** The ZxingConfig the scan screen is started with. */
    public static String INTENT_ZXING_CONFIG = "zxingConfig";
}
