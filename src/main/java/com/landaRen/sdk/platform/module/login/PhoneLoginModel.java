package com.landaRen.sdk.platform.module.login;

import com.landaRen.sdk.platform.common.http.AccountService;
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * The requests of a phone login: the code to a mainland number, then the login with that code.
 */
public class PhoneLoginModel {

    public Observable<LoginOrRegistCaptchaResp> sendCaptcha(String mobile, String verifyHeader) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("area", "+86");
        return AccountService.INSTANCE.sendLoginCaptcha(verifyHeader, map);
    }

    public Observable<PhoneLoginEntity> phoneLogin(String mobile, String captcha, String action) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("captcha", captcha);
        map.put("action", action);
        map.put("area", "+86");
        return AccountService.INSTANCE.phoneLogin(map);
    }
}
