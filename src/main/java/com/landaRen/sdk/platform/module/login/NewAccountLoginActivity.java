/*
 * Shows the account-and-password login screen under the "Login.AccountLogin" interface name. It
 * records a login trace, reads the back-button visibility from the replaceable UI settings, builds
 * AccountLoginLayout with that flag and makes it the activity's content. A listener on the same
 * interface event copies the first updated element's text into the layout's user info.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;

import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.login.view.AccountLoginLayout;
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity;
import com.landaren.combo.plugin.ui.AbstractComboUIEvent;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.IUILifecycle;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class NewAccountLoginActivity extends BaseInterfaceActivity {

    public AccountLoginLayout mLayout;

    public NewAccountLoginActivity(SdkActivity activity, Intent intent) {
        super("Login.AccountLogin", activity);

        MDKTracker.traceLogin(2, 1);
        AbstractComboUIEvent<? extends IUILifecycle> event = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.AccountLogin");
        // Visibility is read once here, so later changes to the element do not reach the layout
        // built below.
        boolean showBack = event.elementsManager().getElement("Login.AccountLogin.BackButton").getVisible();
        event.registerUpdateListener(new Function1<List<? extends ComboElement>, Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke(List<? extends ComboElement> elements) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    return (Unit) director.invocationDispatch(0, this, elements);
                }
                // Only the first element is used, with an empty second argument; elements.get(0)
                // throws on an empty list.
                mLayout.setUserInfo(elements.get(0).getText(), "");
                return null;
            }
        });

        mLayout = new AccountLoginLayout(activity, showBack);

        activity.setContentView(mLayout);
    }
}
