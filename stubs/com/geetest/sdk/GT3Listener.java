// Stand-in for the captcha vendor's SDK (the app's listener of one captcha flow), which Maven
// Central does not serve. Only the hooks the SDK overrides.
package com.geetest.sdk;

import android.app.Dialog;

public abstract class GT3Listener {
    /** The app's captcha button was pressed: the app sets the server data, then calls getGeetest. */
    public abstract void onButtonClick();

    /** The user solved the captcha: geetest_challenge, geetest_validate, geetest_seccode as JSON. */
    public abstract void onDialogResult(String result);

    public abstract void onFailed(GT3ErrorBean errorBean);

    public void actionBeforeDialogShow(Dialog dialog) {
    }

    public void actionAfterDialogShow(Dialog dialog) {
    }

    /** The user closed the captcha without solving it. */
    public abstract void onClosed(int num);

    public abstract void onStatistics(String result);

    public abstract void onReceiveCaptchaCode(int code);

    public abstract void onSuccess(String result);
}
