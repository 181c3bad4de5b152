/*
 * Keeps the path of each built-in image asset as a constant under the BASE folder, and resolves a
 * path to an icon through getIconPath. getIconPath removes the BASE prefix and passes the
 * remaining file name to the support library's Icon.INSTANCE.getIcon. The nested Ext class holds
 * bare file names without the prefix.
 */
package com.landaRen.sdk.platform.constants;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class Icon {
    /**
     * Each of these paths starts with BASE, so getIconPath reduces it to just its file name.
     */
    public static final String ACCOUNT = "sdk/image/mdk/normal/select_account.png";
    public static final String ACCOUNT_LIST_DELETE = "sdk/image/mdk/normal/account_list_delete.png";
    public static final String ACCOUNT_PRESSED = "sdk/image/mdk/normal/select_account_pressed.png";
    public static final String ALIPAY_BLUE_BG = "sdk/image/mdk/normal/alipay_blue_bg.png";
    /**
     * The ".9.png" suffix marks an Android nine-patch image, which stretches only in its marked
     * regions.
     */
    public static final String ALIPAY_PAY_BTN_BG = "sdk/image/mdk/normal/btn_alipay.9.png";
    public static final String ALIPAY_PAY_BTN_PRESSED_BG = "sdk/image/mdk/normal/btn_alipay_pressed.9.png";
    public static final String ALIPAY_WHITE_BG = "sdk/image/mdk/normal/alipay_white_bg.png";
    public static final String AUTO_LOGIN_LOADING = "sdk/image/mdk/normal/auto_login_loading.png";
    public static final String BACK = "sdk/image/mdk/normal/back.png";
    /**
     * String.replace removes every occurrence of this prefix, not only a leading one; for
     * constants that start with it, the effect is the same.
     */
    public static final String BASE = "sdk/image/mdk/normal/";
    public static final String BG = "sdk/image/mdk/normal/bg.9.png";
    public static final String BG_TWO = "sdk/image/mdk/normal/bg_two.9.png";
    public static final String BTN = "sdk/image/mdk/normal/btn.9.png";
    public static final String BTN_FRAME = "sdk/image/mdk/normal/btn_frame.9.png";
    public static final String BTN_FRAME_PRESSED = "sdk/image/mdk/normal/btn_frame_pressed.9.png";
    public static final String BTN_PRESSED = "sdk/image/mdk/normal/btn_pressed.9.png";
    public static final String BTN_TWO = "sdk/image/mdk/normal/btn_two.9.png";
    public static final String BTN_TWO_PRESSED = "sdk/image/mdk/normal/btn_two_pressed.9.png";
    public static final String BTN_UNCLICK = "sdk/image/mdk/normal/btn_unclick.9.png";
    public static final String CLEAR = "sdk/image/mdk/normal/clear.png";
    public static final String CLOSE = "sdk/image/mdk/normal/close.png";
    public static final String CLOSE_GRAY = "sdk/image/mdk/normal/close_gray.png";
    public static final String DELETE = "sdk/image/mdk/normal/delete.png";
    public static final String EYES_CLOSE = "sdk/image/mdk/normal/eyes_close.png";
    public static final String EYES_OPEN = "sdk/image/mdk/normal/eyes_open.png";
    public static final String GUEST = "sdk/image/mdk/normal/select_guest.png";
    public static final String GUEST_PRESSED = "sdk/image/mdk/normal/select_guest_pressed.png";
    public static final String HUA_BEI_BLUE_BG = "sdk/image/mdk/normal/huabei_blue_bg.png";
    public static final String HUA_BEI_WHITE_BG = "sdk/image/mdk/normal/huabei_white_bg.png";
    public static final String INPUT_BG = "sdk/image/mdk/normal/input_bg.9.png";
    public static final String MYS = "sdk/image/mdk/normal/select_mibbs.png";
    public static final String MYS_PRESSED = "sdk/image/mdk/normal/select_mibbs_pressed.png";
    public static final String PAY_BTN_LOADING = "sdk/image/mdk/normal/pay_btn_loading.png";
    public static final String PAY_FAILED = "sdk/image/mdk/normal/pay_failed.png";
    public static final String PAY_LOADING = "sdk/image/mdk/normal/pay_loading.png";
    public static final String PAY_QUESTION = "sdk/image/mdk/normal/pay_question.png";
    public static final String PAY_SELECTED = "sdk/image/mdk/normal/pay_selected.png";
    public static final String PAY_SUCCESS = "sdk/image/mdk/normal/pay_success.png";
    public static final String PAY_TIME_OUT = "sdk/image/mdk/normal/pay_time_out.png";
    public static final String PAY_UNSELECTED = "sdk/image/mdk/normal/pay_unselected.png";
    public static final String QUESTION = "sdk/image/mdk/normal/question.png";
    public static final String SELECT_BG = "sdk/image/mdk/normal/select_bg.9.png";
    public static final String SELECT_DOWN = "sdk/image/mdk/normal/select_down.png";
    public static final String SELECT_EMAIL = "sdk/image/mdk/normal/select_email.png";
    public static final String SELECT_PHONE = "sdk/image/mdk/normal/select_phone.png";
    public static final String SELECT_PHONE_PRESSED = "sdk/image/mdk/normal/select_phone_pressed.png";
    public static final String SELECT_TIME = "sdk/image/mdk/normal/select_time.png";
    public static final String SELECT_UP = "sdk/image/mdk/normal/select_up.png";
    public static final String SELECT_USERNAME = "sdk/image/mdk/normal/select_username.png";
    public static final String SHIREN_LOADING = "sdk/image/mdk/normal/shiren_loading.png";
    public static final String TAP_TAP = "sdk/image/mdk/normal/select_taptap.png";
    public static final String TAP_TAP_PRESSED = "sdk/image/mdk/normal/select_taptap_pressed.png";
    public static final String TITLE = "sdk/image/mdk/normal/logo.png";
    public static final String UA_SELECTED = "sdk/image/mdk/normal/selected.png";
    public static final String UA_UNSELECTED = "sdk/image/mdk/normal/unselected.png";
    public static final String WECHAT_GREEN_BG = "sdk/image/mdk/normal/wechat_green_bg.png";
    public static final String WECHAT_PAY_BTN_BG = "sdk/image/mdk/normal/btn_wechat_pay.9.png";
    public static final String WECHAT_PAY_BTN_PRESSED_BG = "sdk/image/mdk/normal/btn_wechat_pay_pressed.9.png";
    public static final String WECHAT_WHITE_BG = "sdk/image/mdk/normal/wechat_white_bg.png";
    public static final String WEB_BACK = "sdk/image/mdk/normal/web_back.png";
    /**
     * These deprecated constants equal BASE exactly, so getIconPath reduces them to an empty name.
     */
    public static final String WEB_BACK_DEPRECATED = "sdk/image/mdk/normal/";
    public static final String WEB_BACK_GRAY_DEPRECATED = "sdk/image/mdk/normal/";
    public static final String WEB_BACK_PRESSED = "sdk/image/mdk/normal/web_back_pressed.png";
    public static final String WEB_CLOSE = "sdk/image/mdk/normal/web_close.png";
    public static final String WEB_CLOSE_DEPRECATED = "sdk/image/mdk/normal/";
    public static final String WEB_CLOSE_PRESSED = "sdk/image/mdk/normal/web_close_pressed.png";
    public static final String WEB_NEXT_DEPRECATED = "sdk/image/mdk/normal/";
    public static final String WEB_NEXT_GRAY_DEPRECATED = "sdk/image/mdk/normal/";
    public static final String WEB_REFRESH_DEPRECATED = "sdk/image/mdk/normal/";
    /**
     * When set and isRedirect(0) returns true, getIconPath forwards its argument to
     * invocationDispatch and returns the result cast to String.
     */
    public static RuntimeDirector m__m;

    /**
     * These names carry no BASE prefix, so getIconPath passes them through unchanged.
     */
    public static class Ext {
        public static final String BG = "bg.png";
        public static final String BTN = "btn.png";
        public static final String INPUT_BG = "input_bg.png";
        public static final String TIPS_BG = "tips_bg.png";
    }

    /**
     * For example, BACK becomes "back.png" before the lookup. The argument must not be null, since
     * replace is called on it.
     */
    public static String getIconPath(final String str) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (String) runtimeDirector.invocationDispatch(0, null, str);
        }
        return com.torvinor.support.base.Icon.INSTANCE.getIcon(str.replace(BASE, ""));
    }
}
