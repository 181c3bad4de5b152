package com.landaRen.sdk.platform.module.realname;

import android.content.Intent;

import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.BaseActivity;
import com.landaRen.sdk.platform.module.realname.view.RealNameLayout;
import com.landaren.combo.plugin.ui.AbstractComboUIEvent;
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import org.json.JSONObject;

/**
 * The SDK's own "Login.RealName" interface that RealNameManager.open shows: the real-name form
 * (RealNameLayout). When the interface closes it (the real name is bound, or the player left),
 * the screen goes back to its back_model, with the payload it was opened with.
 */
public class NewRealNameActivity extends BaseActivity {
    private static final String INTERFACE_ID = "Login.RealName";
    private BaseActivityComboUIEvent<?> uiEvent;

    public NewRealNameActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);
        AbstractComboUIEvent<?> event = ReplaceableUIManager.INSTANCE.getInterfaceEvent(INTERFACE_ID);
        if (event instanceof BaseActivityComboUIEvent) {
            uiEvent = (BaseActivityComboUIEvent<?>) event;
            uiEvent.attachActivity(sdkActivity);
        }
        MDKTracker.traceRealName(1, 1);
        sdkActivity.setContentView(new RealNameLayout(sdkActivity));
    }

    /**
     * Back is the form's back button: it asks whether to leave.
     */
    @Override
    public boolean interceptBackPressed() {
        ReplaceableUIManager.INSTANCE.getInterfaceEvent(INTERFACE_ID)
                .findElementById(INTERFACE_ID + ".BackButton").getInvocation().invoke(new JSONObject(), null);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiEvent != null) {
            uiEvent.onActivityDestroyed(mSdkActivity);
        }
        if (mSdkActivity.isFinishing()) {
            onBackPressed(true);
        }
    }
}
