/*
 * Runs the screen where a saved account is picked for login. Construction marks login as started,
 * takes the account from firstNotTapTap as current and all accounts by login time as the list,
 * builds SelectLayout and wires its buttons. The list lives in a drop-down PopupWindow built on
 * first open. Picking a row makes it current, while deletes go through AdapterClickHandler and
 * AdapterDeleteListener, which use data, list and delShowDialog and call compareCurrent. Each
 * accessor of currentAccount and mLayout and each method first asks m__m whether its index is
 * redirected, and if so hands the call to invocationDispatch and skips its own body.
 */
package com.landaRen.sdk.platform.module.login

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.adapter.SelectAdapter
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager
import com.landaRen.sdk.platform.module.login.view.SelectLayout
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class SelectUiActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<SelectUiPresenter>(sdkActivity) {
    companion object {
        var m__m: RuntimeDirector? = null
    }

    /**
     * Created lazily by showPopupWindow and reused after that; AdapterDeleteListener reaches its
     * adapter to refresh rows after a delete.
     */
    internal var list: RecyclerView? = null

    /**
     * Null until the drop-down is first opened, and set back to null in onDestroy.
     */
    private var window: PopupWindow? = null

    /**
     * The adapter gets this list, so removing an entry here and notifying the adapter removes the
     * row; it stays null when no account was found at start.
     */
    internal var data: MutableList<Account>? = null

    /**
     * The account the login button verifies; a row tap or compareCurrent replaces it, and
     * compareCurrent can set it to null.
     */
    var currentAccount: Account? = null
        get() {
            val director = m__m
            if (director != null && director.isRedirect(2)) {
                return director.invocationDispatch(
                    2,
                    this,
                    *ArrayHelper.EMPTY
                ) as Account?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(3)) {
                director.invocationDispatch(3, this, value)
                return
            }
            field = value
        }

    var mLayout: SelectLayout? = null
        get() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as SelectLayout?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                director.invocationDispatch(1, this, value)
                return
            }
            field = value
        }

    /**
     * Assigned last in init, after data is loaded, so the adapter receives the loaded list.
     */
    private val adapter: SelectAdapter

    /**
     * Not assigned in this class; AdapterDeleteListener and onDestroy dismiss it.
     */
    internal var delShowDialog: TwoBottomBtnDialog? = null

    init {
        PreferenceTools.saveBoolean(sdkActivity, "login_status", true)//true准备登录

        // With no such account there is nothing to choose, so the screen closes instead of
        // building its layout.
        val currentAccount = DBManager.getInstance().firstNotTapTap

        if (currentAccount == null) {
            finish()
        } else {
            data = DBManager.getInstance().allByLoginTime
            this.currentAccount = currentAccount

            currentAccount.let {
                LogUtils.d("account:$it")
                val showName = it.getShowName()
                val loginNotice = it.getLoginNotice()
                val icon = it.getIcon()

                mLayout = SelectLayout(sdkActivity, showName, loginNotice, icon)
                sdkActivity.setContentView(mLayout)

                // Opening the drop-down turns the arrow up; the window's dismiss listener turns it
                // back down.
                mLayout?.setRightClickListener {
                    showPopupWindow()

                    mLayout?.let {
                        it.changeRightIcon(
                            Icon.getIconPath("sdk/image/mdk/normal/select_up.png")
                        )
                    }
                }

                // Goes to phone login when initConfig.isNormal holds and to account login
                // otherwise, closes this screen, then clears the account LoginManager holds.
                mLayout?.setOtherLoginListener {
                    if (MDKConfig.getInstance().initConfig.isNormal) {
                        LoginManager.getInstance().phoneLogin(null)
                        mSdkActivity.finish()
                    } else {
                        LoginManager.getInstance().accountLogin(null)
                        mSdkActivity.finish()
                    }
                    LoginManager.getInstance().clearAccount()
                }

                mLayout?.setLoginListener {
                    // Reads the property rather than the init-time local of the same name, so an
                    // account picked from the list is the one verified.
                    mPresenter.startVerify(this@SelectUiActivity.currentAccount)
                }

                // Moves the host window down by 43 design units, converted to pixels by
                // ScreenUtils.getDesignPx.
                val lp: WindowManager.LayoutParams = sdkActivity.window.attributes
                lp.y = ScreenUtils.getDesignPx(sdkActivity, 43f)
                sdkActivity.window.attributes = lp
            }
        }

        // A row tap makes that account current, shows it in the layout and closes the drop-down;
        // the handler gets this activity for delete actions.
        adapter =
            SelectAdapter(sdkActivity, data,
                { item: Account ->
                    this@SelectUiActivity.currentAccount = item
                    mLayout?.update(item)

                    window?.dismiss()
                },
                AdapterClickHandler(this, sdkActivity)
            )
    }

    private fun showPopupWindow() {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, *ArrayHelper.EMPTY)
            return
        }
        // Returns early while the window is showing, so repeated taps never stack a second
        // drop-down.
        window?.let {
            if (it.isShowing)
                return
        }

        if (list == null) {
            list = RecyclerView(getSdkActivity())
            list?.layoutManager = LinearLayoutManager(getSdkActivity())
            list?.adapter = adapter
        }

        if (window == null) {
            // The width matches the selector view and the height wraps the rows; the last argument
            // makes the popup focusable.
            window = PopupWindow(list, mLayout!!.getSelectWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true)
            window?.setBackgroundDrawable(ColorDrawable(0x00ffffff))
            window?.setOnDismissListener {
                mLayout?.let {
                    it.changeRightIcon(
                        Icon.getIconPath("sdk/image/mdk/normal/select_down.png")
                    )
                }
            }
        }

        // mLayout is set here, because this method is only reached from the right-click listener
        // that is attached after the layout is built.
        window?.showAsDropDown(mLayout!!.getSelectView())
    }

    override fun getPresenter(): SelectUiPresenter {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            return director.invocationDispatch(5, this, *ArrayHelper.EMPTY) as SelectUiPresenter
        }
        return SelectUiPresenter(this)
    }

    /**
     * Acts only when the removed account has the current uid. Then the first remaining stored
     * account becomes current: deleting shown account A with B still stored shows B. With none
     * left, it opens the auth login view if one exists, otherwise phone or account login by
     * isNormal, and closes this screen.
     */
    fun compareCurrent(account: Account) {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, account)
            return
        }

        if (currentAccount?.uid == account.uid) {
            val firstNotTapTap = DBManager.getInstance().firstNotTapTap
            // Set before the null check, so currentAccount is already null while the screen
            // closes.
            currentAccount = firstNotTapTap

            if (firstNotTapTap == null) {
                if (AuthLoginManager.hasAuthLoginView()) {
                    AuthLoginManager.openAuthLoginView()
                    mSdkActivity.finish()
                } else {
                    if (MDKConfig.getInstance().initConfig.isNormal) {
                        LoginManager.getInstance().phoneLogin(null)
                        mSdkActivity.finish()
                    } else {
                        LoginManager.getInstance().accountLogin(null)
                        mSdkActivity.finish()
                    }
                }
                return
            }
            mLayout?.update(firstNotTapTap)
        }
    }

    override fun onDestroy() {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            director.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            return
        }

        // Dismisses the dialog and popup after super.onDestroy and nulls window so no old window
        // is reused, then tells UIStack the select screen is closed.
        super.onDestroy()
        delShowDialog?.dismiss()
        window?.dismiss()
        window = null
        UIStack.closeSelectUi()
    }
}
