/*
 * Declares, for each screen, the requests that screen's model implements, each answered as an
 * RxJava Observable of the server's parsed entity. The presenter subscribes to it, as
 * TapTapManager.compilePresenterVerify does with taptapVerify.
 */
package com.landaRen.sdk.platform.common.http;

import com.landaRen.sdk.platform.entity.CreateOrderEntity;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;

import okhttp3.RequestBody;
import rx.Observable;

/**
 * The requests each screen's model makes, by screen.
 */
public interface ApiContract {
    interface AccountLoginWithManMachineVerify {
        Observable<PhoneLoginEntity> login(String username, String password, String header);
    }

    interface AutoLogin {
        Observable<PhoneLoginEntity> verifyToken(String uid, String token);
    }

    interface GuestLogin {
        Observable<GuestLoginEntity> guestLogin(RequestBody body);
    }

    interface TapTapVerify {
        /**
         * Takes the kid and mac_key of a saved TapTap session. TapTapManager skips the call when
         * either one is empty or the screen is finishing.
         */
        Observable<PhoneLoginEntity> taptapVerify(String macKey, String kid);
    }

    interface PhoneBinding {
        /**
         * The answer is typed Object, so a successful bind gives callers no parsed entity.
         */
        Observable<Object> bind(RequestBody body);
    }

    interface Pay {
        Observable<PayCheckOrderEntity> checkOrder(String orderId);

        Observable<CreateOrderEntity> createOrder(String deviceId, String country, String gameOrderId, String payPlat,
                                                  String payType, String currency, int amount, String productId,
                                                  String productName, String productDesc, String notifyUrl,
                                                  String priceTier, String expend);
    }
}
