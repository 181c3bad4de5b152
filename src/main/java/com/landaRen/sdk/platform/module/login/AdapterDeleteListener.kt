/*
 * Handles the answer of the delete-account dialog for one row of the account list; only button
 * index 1 acts, and any other index leaves everything unchanged.
 */
package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.entity.Account
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class AdapterDeleteListener(
    private val handler: AdapterClickHandler,
    private val account: Account,
    private val position: Int
) : TwoBottomBtnDialog.OnClick {
    companion object {
        var m__m: RuntimeDirector? = null
    }

    override fun onClick(i: Int) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, i)
            return
        }

        if (i == 1) {

            // Storage is cleared first because compareCurrent reads the first remaining account
            // back from it, so the deleted one cannot come back as current.
            DBManager.getInstance().deleteById(account.id)
            handler.activity.data?.removeAt(position)
            handler.activity.list?.adapter?.notifyDataSetChanged()
            handler.activity.compareCurrent(account)
            handler.activity.delShowDialog?.dismiss()
        }
    }
}
