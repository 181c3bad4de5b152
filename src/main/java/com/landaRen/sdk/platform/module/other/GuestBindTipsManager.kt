/*
 * Shows one alert that either asks a guest to bind the account or reports that the experience
 * limit is full, through the replaceable UI system. show registers a "Common.Alert" event that
 * opens AlertActivity and supplies a GuestBindTipsPresenter, then hands CommonUIManager the
 * message, button label and button actions. The actions close the alert through destroy, except
 * the confirm button in bind mode, which calls guestLogin on the event's presenter.
 */
package com.landaRen.sdk.platform.module.other

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.view.AlertActivity
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

class GuestBindTipsManager private constructor() {

    // 静态内部类
    object GuestBindTipsHolder {
        /**
         * The holder object and the companion's instance both refer to this single object built by
         * the private constructor.
         */
        val holder = GuestBindTipsManager()
    }

    companion object {
        val instance = GuestBindTipsHolder.holder
    }

    fun show(isBindTips: Boolean, notice: String?) {
        // A new event is built and registered on each show call, so the actions below use the
        // presenter of the latest event.
        val guestBindEvent = object : BaseActivityComboUIEvent<GuestBindTipsPresenter>("Common.Alert") {
            override fun getLifecyclePresenter(): GuestBindTipsPresenter {
                return GuestBindTipsPresenter(interfaceId)
            }

            override fun show() {
                val activity = ComboApplication.getCurrentActivity()
                val intent = Intent(activity, AlertActivity::class.java)
                // CLEAR_TOP reuses an AlertActivity already in the task by clearing activities
                // above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(activity, intent)
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        }
        ReplaceableUIManager.registerDefaultInterfaceImpl(guestBindEvent)

        // A non-empty notice wins; with notice null and isBindTips true the text is
        // "tips_bind_account" and the button "fast_game".
        CommonUIManager.showAlertUI(
            if (TextUtils.isEmpty(notice)) {
                if (isBindTips) MDKTools.getString("tips_bind_account") else MDKTools.getString("tips_exprience_full")
            } else {
                notice!!
            },
            if (isBindTips) MDKTools.getString("fast_game") else MDKTools.getString("tips_ok"),
            true,
            object : CommonUIManager.IAlertAction {
                override fun onCloseButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                    if (isBindTips) {
                        // Only in bind mode does closing store "login_status" as true.
                        PreferenceTools.saveBoolean(MDKConfig.getInstance().activity, "login_status", true)
                    }
                    destroy()
                }

                override fun onConfirmButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                    if (isBindTips) {
                        // In bind mode confirm leaves the alert open and starts the guest login.
                        guestBindEvent.lifecyclePresenter.guestLogin()
                    } else {
                        destroy()
                    }
                }

                override fun onBackPressed() {
                    destroy()
                }
            })
    }

    fun destroy() {
        // Closes by the same "Common.Alert" id the event was registered with.
        ReplaceableUIManager.closeUserInterface("Common.Alert")
    }
}
