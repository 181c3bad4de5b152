package com.landaren.combo.plugin.ui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.openapi.ComboApplication
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * The user interfaces by id. The SDK registers its own implementation of each (the default); an
 * implementation the game registers for the same id (a plugin UI) takes precedence. Interfaces are
 * shown, updated and closed by id; toasts go through the interface "Common.Toast" when one is
 * registered, else to the current activity.
 */
object ReplaceableUIManager {
    private const val TOAST = "Common.Toast"
    private const val TOAST_NOTICE = "Common.Toast.Notice"

    private val defaultImpls = ConcurrentHashMap<String, AbstractComboUIEvent<out IUILifecycle>>()
    private val pluginImpls = ConcurrentHashMap<String, AbstractComboUIEvent<out IUILifecycle>>()
    private var loadingActivity: WeakReference<Activity>? = null

    val hasRegisterPluginUi: Boolean
        get() = pluginImpls.isNotEmpty()

    /** Registers (or replaces) the SDK's own implementation; gives the elements of the one in use. */
    fun registerDefaultInterfaceImpl(event: AbstractComboUIEvent<out IUILifecycle>): IElementsManager {
        defaultImpls[event.interfaceId] = event
        return getInterfaceEvent(event.interfaceId).elementsManager()
    }

    /** Registers the game's own implementation of an interface, such as a [BridgeProxyUIEvent]. */
    fun registerPluginInterfaceImpl(event: AbstractComboUIEvent<out IUILifecycle>): IElementsManager {
        pluginImpls[event.interfaceId] = event
        return event.elementsManager()
    }

    fun getInterfaceEvent(interfaceId: String): AbstractComboUIEvent<out IUILifecycle> =
        pluginImpls[interfaceId] ?: defaultImpls[interfaceId]
            ?: throw IllegalStateException("no user interface registered for $interfaceId")

    /** Shows the interface; it goes on the UI stack unless its default presenter says otherwise. */
    fun showUserInterface(interfaceId: String) {
        val event = getInterfaceEvent(interfaceId)
        if ((defaultImpls[interfaceId] ?: event).lifecyclePresenter.needTraceUIStack()) {
            UIStack.push(interfaceId)
        }
        event.showUI()
    }

    /** Closes the interface if one is registered for the id. */
    fun closeUserInterface(interfaceId: String) {
        (pluginImpls[interfaceId] ?: defaultImpls[interfaceId])?.closeUI()
    }

    fun showToast(text: String?) = onMain {
        val toast = pluginImpls[TOAST] ?: defaultImpls[TOAST]
        if (toast != null) {
            toast.elementsManager().registerElement(ComboElementFactory.baseElement(TOAST_NOTICE, { _, _ -> }, text, true, null))
            toast.showUI()
        } else {
            ComboApplication.getCurrentActivity()?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
        }
    }

    /** Shows the loading toast on the current activity, until [closeToastWithLoading]. */
    fun showToastWithLoading(text: String?) = onMain {
        val activity = ComboApplication.getCurrentActivity() ?: return@onMain
        loadingActivity?.get()?.takeIf { it !== activity }?.let { ProgressViewUtils.hide(it) }
        loadingActivity = WeakReference(activity)
        ProgressViewUtils.show(activity, text)
    }

    /** Closes the loading toast on the activity it was shown on. */
    fun closeToastWithLoading() = onMain {
        loadingActivity?.get()?.let { ProgressViewUtils.hide(it) }
        loadingActivity = null
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
}
