/*
 * Opens the user center in the SDK web view for the signed-in account. getInstance returns one
 * lazily created instance held in UiHolder. openUserCenter checks that the SDK has an activity and
 * a current account. It then fills the user-center URL template with the account credentials and
 * game config, and passes the URL to WebManager with the SIMPLE view type and a localized title.
 */
package com.landaRen.sdk.platform.module;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaRen.sdk.platform.module.web.view.ExWebView;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.support.ToastUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class UiManager {

    public static RuntimeDirector m__m;
    private UiManager(){

    }

    public static UiManager getInstance(){
        RuntimeDirector m__m = UiManager.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (UiManager) m__m.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }
        // UiHolder is initialized on first access, so INSTANCE is built once, by the first call
        // that is not redirected.
        return UiHolder.INSTANCE;
    }

    public void openUserCenter(){
        RuntimeDirector m__m = UiManager.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        // Logs and returns when MDKTools reports no activity; with no current account, shows a
        // login_first toast and returns instead. In both cases nothing is loaded.
        if(MDKTools.isActivityEmpty()){
            LogUtils.e("please init first");
            return;
        }



        if (MDKConfig.getInstance().getCurrentAccount()==null) {
            ToastUtils.show(MDKTools.getString("login_first"));
            return;
        }
        String token="";
        String uid="";
        // a guest account opens the user center without token and uid
        if(MDKConfig.getInstance().getCurrentAccount().getType()!= Account.TYPE_GUEST){
            token=MDKConfig.getInstance().getCurrentAccount().getToken();
            uid=MDKConfig.getInstance().getCurrentAccount().getUid();
        }
        // The format arguments are token, uid, combo id and game key, in that order. For a guest
        // the first two are empty strings.
        String url=MdkDomain.webUserCenter;
        if(MDKConfig.getInstance().getCurrentAccount().getType()== Account.TYPE_TAPTAP){
            // Appended to the template before formatting, so String.format passes it through as
            // literal text.
            url+="&plat=taptap";
        }
        WebManager.getInstance()
                .load(String.format(url,token,uid,MDKConfig.getInstance().getGameConfig().getComboId(),MDKConfig.getInstance().getGameConfig().getGameKey()),null,null,ExWebView.Type.SIMPLE, MDKTools.getString("user_center"));
    }
    private static class UiHolder{
        public static final UiManager INSTANCE = new UiManager();
    }
}
