/*
 * Supplies the requests behind the auto-login notice: token verification, guest login and TapTap
 * verification, each as an rx Observable. As in AccountModel, each method hands off to the static
 * RuntimeDirector when it redirects that method's index. verifyToken sends uid and token as a
 * plain string map to AccountService.autoLogin with no further processing. guestLogin forwards a
 * prebuilt request body.
 */
package com.landaRen.sdk.platform.module.login;

import com.landaRen.sdk.platform.common.http.AccountService;
import com.landaRen.sdk.platform.common.http.ApiContract;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

public class AutoLoginNoticeModel implements ApiContract.AutoLogin, ApiContract.GuestLogin, ApiContract.TapTapVerify {
    public static RuntimeDirector m__m;

    @Override
    public Observable<PhoneLoginEntity> verifyToken(String uid, String token) {
        RuntimeDirector m__m = AutoLoginNoticeModel.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (Observable<PhoneLoginEntity>) m__m.invocationDispatch(0, this, uid, token);
        } else {
            // Both values go in as given; a null uid or token is stored as a null map value.
            Map<String, String> params = new HashMap<>();
            params.put("uid",uid);
            params.put("token",token);
            return AccountService.INSTANCE.autoLogin(params);
        }
    }


    @Override
    public Observable<GuestLoginEntity> guestLogin(RequestBody params) {
        RuntimeDirector m__m = AutoLoginNoticeModel.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            return (Observable<GuestLoginEntity>) m__m.invocationDispatch(1, this, params);
        } else {
            return AccountService.INSTANCE.guestLogin(params);
        }
    }


    @Override
    public Observable<PhoneLoginEntity> taptapVerify(String macKey, String kid) {
        RuntimeDirector m__m = AutoLoginNoticeModel.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (Observable<PhoneLoginEntity>) m__m.invocationDispatch(2, this, macKey, kid);
        } else {
            // This is the same call as AccountModel.taptapVerify, but with false as the third
            // argument.
            return TapTapManager.Companion.getInstance().compileTaptapModel(macKey,kid,false);
        }
    }

}
