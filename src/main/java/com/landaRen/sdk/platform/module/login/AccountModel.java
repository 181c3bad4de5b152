/*
 * Builds the network calls for account login, guest login and TapTap verification, each returned
 * as an rx Observable for the caller to subscribe to. Each method first checks the shared static
 * RuntimeDirector. If that director reports a redirect for the method's index, the arguments go to
 * invocationDispatch and its result replaces the body. Otherwise the method calls AccountService
 * or the TapTapManager singleton.
 */
package com.landaRen.sdk.platform.module.login;

import com.landaRen.sdk.platform.common.http.AccountService;
import com.landaRen.sdk.platform.common.http.ApiContract;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.support.utils.RSAUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

public class AccountModel implements ApiContract.AccountLoginWithManMachineVerify, ApiContract.GuestLogin, ApiContract.TapTapVerify {

    /**
     * Static, so it is shared by all instances; while it is null every method runs its own body.
     * Indexes 0, 1 and 2 select login, guestLogin and taptapVerify.
     */
    public static RuntimeDirector m__m;

    @Override
    public Observable<PhoneLoginEntity> login(String username, String password, String region) {
        RuntimeDirector m__m = AccountModel.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (Observable<PhoneLoginEntity>) m__m.invocationDispatch(0, this, username, password, region);
        } else {
            final String RSAPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"; //公钥

            // The plain password never enters the map; only the output of encryptByPublicKey with
            // the embedded key is sent, with is_crypto=true beside it.
            String finalPassword = RSAUtils.encryptByPublicKey(password, RSAPublicKey);
            Map<String, Object> param = new HashMap<>();
            param.put("account", username);
            param.put("password", finalPassword);
            param.put("is_crypto",true);
            // region is passed separately from the body map, and the map goes through
            // completeNotSign first.
            return AccountService.INSTANCE.login(region, HttpCompleteUtils.Companion.completeNotSign(param));
        }
    }

    @Override
    public Observable<GuestLoginEntity> guestLogin(RequestBody params) {
        RuntimeDirector m__m = AccountModel.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            return (Observable<GuestLoginEntity>) m__m.invocationDispatch(1, this, params);
        } else {
            return AccountService.INSTANCE.guestLogin(params);
        }
    }


    @Override
    public Observable<PhoneLoginEntity> taptapVerify(String macKey, String kid) {
        RuntimeDirector m__m = AccountModel.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (Observable<PhoneLoginEntity>) m__m.invocationDispatch(2, this, macKey, kid);
        } else {
            // The third argument is true here; AutoLoginNoticeModel passes false for the same
            // call.
            return TapTapManager.Companion.getInstance().compileTaptapModel(macKey,kid,true);
        }
    }
}
