package com.landaRen.sdk.platform.common.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.view.SelectView
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.login.AdapterClickHandler

/**
 * The select screen's list of saved accounts, one SelectView row each: a tap on the row picks the
 * account, a tap on its delete mark asks to delete it. It shows the list it is given as that list
 * changes (the screen removes deleted rows from it).
 */
class SelectAdapter(
    private val context: SdkActivity,
    private val data: MutableList<Account>?,
    private val onItemClick: (Account) -> Unit,
    private val handler: AdapterClickHandler
) : RecyclerView.Adapter<SelectAdapter.Holder>() {

    class Holder(val row: SelectView) : RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val row = SelectView(context, stroke = false)
        row.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return Holder(row)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val account = data?.get(position) ?: return
        holder.row.setContent(account.getShowName(), account.getLoginNotice(), account.getIcon())
        holder.row.setOnClickListener { onItemClick(account) }
        holder.row.setRightClickListener { handler.onDeleteClick(account, position) }
    }

    override fun getItemCount(): Int = data?.size ?: 0
}
