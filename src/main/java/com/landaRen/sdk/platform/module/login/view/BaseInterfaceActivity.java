package com.landaRen.sdk.platform.module.login.view;

import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.BaseActivity;
import com.landaren.combo.plugin.ui.AbstractComboUIEvent;
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

/**
 * A platform screen that shows a registered user interface (by its interface id): the interface's
 * event gets the Activity once the screen is made, and with it its results, back presses and end.
 */
public abstract class BaseInterfaceActivity extends BaseActivity {
    public final String interfaceId;
    private BaseActivityComboUIEvent<?> uiEvent;

    public BaseInterfaceActivity(String interfaceId, SdkActivity activity) {
        super(activity);
        this.interfaceId = interfaceId;
        AbstractComboUIEvent<?> event = ReplaceableUIManager.INSTANCE.getInterfaceEvent(interfaceId);
        if (event instanceof BaseActivityComboUIEvent) {
            uiEvent = (BaseActivityComboUIEvent<?>) event;
            uiEvent.attachActivity(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (uiEvent != null) {
            uiEvent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back belongs to the interface.
     */
    @Override
    public boolean interceptBackPressed() {
        if (uiEvent == null) {
            return super.interceptBackPressed();
        }
        uiEvent.onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiEvent != null) {
            uiEvent.onActivityDestroyed(getSdkActivity());
        }
    }

    /**
     * Finishing the screen finishes the Activity that shows it.
     */
    @Override
    public void finish() {
        super.finish();
        getSdkActivity().finish();
    }
}
