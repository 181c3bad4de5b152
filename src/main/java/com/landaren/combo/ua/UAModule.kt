/*
 * Shows the user agreement dialog and reports the choice to the callback. Accepting persists a
 * flag in shared preferences, so later calls report CODE_SKIP without a dialog, as any call does
 * while the skip flag is set. Every path ends in onResult with one of the three codes.
 */
package com.landaren.combo.ua

import android.app.AlertDialog
import android.app.Application
import android.content.Context
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IUAModuleInternal
import com.landaren.combo.language.MultiLangManager
import com.torvinor.framework.base.SDKConfig
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/**
 * The user agreement: a dialog on the game's activity with accept and refuse. Once accepted, or
 * while auto-test skips it, it is not shown again and the callback hears a skip.
 */
object UAModule : IUAModuleInternal {
    const val CODE_ACCEPT = 0
    const val CODE_SKIP = 1
    const val CODE_REFUSE = -1

    private const val SP_NAME = "combo_ua"
    private const val KEY_ACCEPTED = "accepted"

    @Volatile
    private var skip = false

    /**
     * Init, environment and language are ignored, and the texts come from MultiLangManager on each
     * call.
     */
    override fun init(context: Application) {}

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {}

    override fun setSkipFlag(skip: Boolean) {
        this.skip = skip
    }

    override fun show(callback: IUAModule.IUACallback) = showWithParams("", callback)

    /**
     * [params] may give the dialog's `title` and `content`.
     */
    override fun showWithParams(params: String, callback: IUAModule.IUACallback) {
        // Empty or malformed params, such as the empty string from show, fall back to an empty
        // object, so both texts come from the language strings.
        val json = try {
            JSONObject(params)
        } catch (e: Exception) {
            JSONObject()
        }
        display(
            json.optString("title", MultiLangManager.getString("ua_title")),
            json.optString("content", MultiLangManager.getString("ua_content")),
            callback
        )
    }

    /**
     * The token is ignored.
     */
    override fun showWithToken(tokenJson: String, callback: IUAModule.IUACallback) = show(callback)

    private fun display(title: String, content: String, callback: IUAModule.IUACallback) {
        val sp = ComboApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // The skip flag is checked first, so the reason reads auto test even when the agreement
        // was already accepted.
        val reason = when {
            skip -> "auto test"
            sp.getBoolean(KEY_ACCEPTED, false) -> "accepted"
            else -> null
        }
        if (reason != null) {
            callback.onSkip(reason)
            callback.onResult(CODE_SKIP, reason)
            return
        }
        val activity = SDKConfig.getInstance().activity
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(MultiLangManager.getString("ua_accept")) { _, _ ->
                    sp.edit().putBoolean(KEY_ACCEPTED, true).apply()
                    // apply updates the in-memory preferences at once, so a show called from these
                    // callbacks already skips.
                    callback.onAccept()
                    callback.onResult(CODE_ACCEPT, "accept")
                }
                .setNegativeButton(MultiLangManager.getString("ua_refuse")) { _, _ ->
                    callback.onRefuse()
                    // A refusal stores nothing, so the next call shows the dialog again.
                    callback.onResult(CODE_REFUSE, "refuse")
                }
                .show()
            // Runs right after the dialog is shown, before any button can be pressed.
            callback.onShown()
        }
    }
}
