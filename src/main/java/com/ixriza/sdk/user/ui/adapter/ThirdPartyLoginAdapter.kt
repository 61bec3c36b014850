/*
 * Binds one row per LoginTypeInfo. The text resource follows mode, and the start icon is the bound
 * icon only when showBound is on and the account reports that platform as bound. A tap reports the
 * row's current adapter position and its item to clickListener.
 */
package com.ixriza.sdk.user.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.ui.ItemClickListener

/**
 * The third-party sign-in buttons: [mode] 1 shows the sign-in texts, another mode the bind texts
 * (with the platforms the account is bound to marked when [showBound]).
 */
internal class ThirdPartyLoginAdapter(
    private val context: Context,
    private val accountInfo: AccountInfo?,
    private val items: List<LoginTypeInfo>,
    private val hasPassportIntegrated: Boolean,
    private val mode: Int,
    private val showBound: Boolean,
    private val clickListener: ItemClickListener<LoginTypeInfo>
) : RecyclerView.Adapter<ThirdPartyLoginAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tvThirdName)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.uc_third_party_login_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = items[position]
        // A null accountInfo counts as not bound, so every row then shows unBindIconRes.
        val bound = showBound && accountInfo?.hasBoundTo(info.platform) == true
        holder.nameView.setText(if (mode == 1) info.loginTextRes else info.bindTextRes)
        holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(if (bound) info.iconRes else info.unBindIconRes, 0, 0, 0)
        holder.itemView.setBackgroundResource(info.normalBackground)
        // getColorStateList with a null theme needs API 23 or higher.
        holder.nameView.setTextColor(context.resources.getColorStateList(info.normalTextColor, null))
        // bindingAdapterPosition is read at tap time, so it reflects moves since binding; it is
        // NO_POSITION (-1) if the row was removed.
        holder.itemView.setOnClickListener { clickListener.onItemClicked(holder.bindingAdapterPosition, info) }
    }
}
