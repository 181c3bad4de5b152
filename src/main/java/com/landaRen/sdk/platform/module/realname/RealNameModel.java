/*
 * Builds the two requests of the real-name bind as Observables. createTicket asks for a
 * bind_realname ticket for the account's uid and token. bindIdentityCard sends that ticket with
 * the encrypted name and ID number. Both pass their parameters through
 * HttpCompleteUtils.completeNotSign before going to AccountService. The caller subscribes to the
 * first and uses its ticket in the second.
 */
package com.landaRen.sdk.platform.module.realname;

import com.landaRen.sdk.platform.common.http.AccountService;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.entity.BindRealNameEntity;
import com.landaRen.sdk.platform.entity.TicketEntity;
import com.landaRen.support.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * The requests of the real-name form (RealNamePresenter): a "bind_realname" ticket of the account,
 * then the bind under it, with name and number RSA-encrypted.
 */
public class RealNameModel {
    private static final String PUBLIC_KEY_FOR_ACCOUNT =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n";

    public Observable<TicketEntity> createTicket(String uid, String token) {
        Map<String, Object> params = new HashMap<>();
        params.put("action_type", "bind_realname");
        params.put("account_id", uid);
        params.put("game_token", token);
        return AccountService.INSTANCE.createTicket(HttpCompleteUtils.completeNotSign(params));
    }

    public Observable<BindRealNameEntity> bindIdentityCard(String ticket, String name, String number) {
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", ticket);
        // Name and number are each encrypted with the embedded public key, and is_crypto is sent
        // as true alongside them.
        params.put("realname", RSAUtils.encryptByPublicKey(name, PUBLIC_KEY_FOR_ACCOUNT));
        params.put("identity", RSAUtils.encryptByPublicKey(number, PUBLIC_KEY_FOR_ACCOUNT));
        params.put("is_crypto", true);
        return AccountService.INSTANCE.bindRealName(HttpCompleteUtils.completeNotSign(params));
    }
}
