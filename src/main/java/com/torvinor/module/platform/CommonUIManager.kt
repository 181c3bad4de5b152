package com.torvinor.module.platform

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.view.AlertActivity
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/**
 * The common user interfaces: the confirm ("Common.Confirm": a notice with a left and a right
 * button) and the alert ("Common.Alert": a notice with a confirm button, and a close button and a
 * "no more" check box when asked for). Each is shown with the texts and actions of one call, as
 * elements of the interface, so that a game's own implementation can show it instead. The SDK's
 * own confirm is a dialog over the current activity; its own alert is [AlertActivity]. Back on
 * either runs the action's onBackPressed (the element "….BackButton").
 */
object CommonUIManager {
    const val CONFIRM = "Common.Confirm"
    const val ALERT = "Common.Alert"

    interface IConfirmAction {
        fun onLeftButtonClick(param: JSONObject?, callback: INormalCallback?)

        fun onRightButtonClick(param: JSONObject?, callback: INormalCallback?)

        fun onBackPressed()
    }

    interface IAlertAction {
        fun onCloseButtonClick(param: JSONObject?, callback: INormalCallback?)

        fun onConfirmButtonClick(param: JSONObject?, callback: INormalCallback?)

        fun onBackPressed()
    }

    private var registered = false

    /** Registers the SDK's own confirm and alert, once. */
    @Synchronized
    fun registerCommonUIEvents() {
        if (registered) return
        registered = true
        ReplaceableUIManager.registerDefaultInterfaceImpl(ConfirmEvent())
        val presenter = CommonPresenter(ALERT)
        ReplaceableUIManager.registerDefaultInterfaceImpl(object : BaseActivityComboUIEvent<CommonPresenter>(ALERT) {
            override fun getLifecyclePresenter(): CommonPresenter = presenter

            override fun show() {
                val activity = ComboApplication.getCurrentActivity()
                val intent = Intent(activity ?: ComboApplication.getContext(), AlertActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(activity, intent)
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        })
    }

    /** Asks the user to choose: the action runs for the button pressed. */
    fun showDefaultConfirm(message: String, leftText: String, rightText: String, action: IConfirmAction) {
        registerCommonUIEvents()
        val elements = ReplaceableUIManager.getInterfaceEvent(CONFIRM).elementsManager()
        elements.registerElement(ComboElementFactory.baseElement("$CONFIRM.Notice", { _, _ -> }, message, true, null))
        elements.registerElement(ComboElementFactory.baseElement("$CONFIRM.LeftButton",
            { param, callback -> action.onLeftButtonClick(param, callback) }, leftText, true, null))
        elements.registerElement(ComboElementFactory.baseElement("$CONFIRM.RightButton",
            { param, callback -> action.onRightButtonClick(param, callback) }, rightText, true, null))
        elements.registerElement(ComboElementFactory.baseElement("$CONFIRM.BackButton",
            { _, _ -> action.onBackPressed() }, "", false, null))
        ReplaceableUIManager.showUserInterface(CONFIRM)
    }

    /** A notice with one button, which closes it. */
    fun showDefaultAlert(message: String?, confirmText: String) {
        showAlertUI(message ?: "", confirmText, false, object : IAlertAction {
            override fun onCloseButtonClick(param: JSONObject?, callback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface(ALERT)
            }

            override fun onConfirmButtonClick(param: JSONObject?, callback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface(ALERT)
            }

            override fun onBackPressed() {
                ReplaceableUIManager.closeUserInterface(ALERT)
            }
        })
    }

    fun showAlertUI(message: String, confirmText: String, showClose: Boolean, action: IAlertAction) {
        showAlert(message, confirmText, "", showClose, false, false, action)
    }

    /** An alert with a "no more" check box, shown when [showCheckBox], and checked at first when [checked]. */
    fun showAlertWithCheckBoxUI(
        message: String, confirmText: String, checkBoxText: String, showCheckBox: Boolean, checked: Boolean,
        action: IAlertAction
    ) {
        showAlert(message, confirmText, checkBoxText, true, showCheckBox, checked, action)
    }

    private fun showAlert(
        message: String, confirmText: String, checkBoxText: String, showClose: Boolean, showCheckBox: Boolean,
        checked: Boolean, action: IAlertAction
    ) {
        registerCommonUIEvents()
        val elements = ReplaceableUIManager.getInterfaceEvent(ALERT).elementsManager()
        elements.registerElement(ComboElementFactory.baseElement("$ALERT.Notice", { _, _ -> }, message, true, null))
        elements.registerElement(ComboElementFactory.baseElement("$ALERT.ConfirmButton",
            { param, callback -> action.onConfirmButtonClick(param, callback) }, confirmText, true, null))
        elements.registerElement(ComboElementFactory.baseElement("$ALERT.CloseButton",
            { param, callback -> action.onCloseButtonClick(param, callback) }, "", showClose, null))
        elements.registerElement(ComboElementFactory.baseElement("$ALERT.CheckBox",
            { param, _ -> elements.getElement("$ALERT.CheckBox").setChecked(param.optBoolean("checked")) },
            checkBoxText, showCheckBox, null, if (checked) 1L else 0L))
        elements.registerElement(ComboElementFactory.baseElement("$ALERT.BackButton",
            { _, _ -> action.onBackPressed() }, "", false, null))
        ReplaceableUIManager.showUserInterface(ALERT)
    }

    /** The SDK's own confirm: a dialog over the current activity. */
    private class ConfirmEvent : AbstractComboUIEvent<IUILifecycle>(CONFIRM, DefaultElementsManager(CONFIRM)) {
        private var dialog: EnsureTwoBtnDialog? = null

        override fun getLifecyclePresenter(): IUILifecycle = IUILifecycle.NONE

        override fun show() = onMain {
            val activity = ComboApplication.getCurrentActivity() ?: return@onMain
            dialog?.dismiss()
            dialog = EnsureTwoBtnDialog(activity, text("Notice"), text("LeftButton"), text("RightButton")).apply {
                setLeftCallback { press("LeftButton") }
                setRightCallback { press("RightButton") }
                setOnCancelListener { press("BackButton") }
                show()
            }
        }

        override fun close() = onMain {
            dialog?.dismiss()
            dialog = null
        }

        private fun text(id: String): String = findElementById("$CONFIRM.$id")?.text ?: ""

        private fun press(id: String) {
            findElementById("$CONFIRM.$id")?.invocation?.invoke(JSONObject(), null)
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
}
