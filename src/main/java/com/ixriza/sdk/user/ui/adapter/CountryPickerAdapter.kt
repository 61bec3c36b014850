/*
 * Adapts a flat mixed list for a country picker RecyclerView. String entries render as category
 * headers, and CountryMobileAreaCodeInfo entries render as rows with a flag, name and area code.
 * getItemViewType picks the type from each item's class and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder then casts the holder and item back, so every entry that is
 * not a CountryMobileAreaCodeInfo must be a String. replaceItems swaps the whole list and redraws
 * it, and flag images load through Glide and are cleared on recycle.
 */
package com.ixriza.sdk.user.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.ui.ItemClickListener
import com.bumptech.glide.Glide

internal class CountryPickerAdapter(private val context: Context, private val clickListener:ItemClickListener<CountryMobileAreaCodeInfo>? = null): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These type ids are compared in getItemViewType, onCreateViewHolder and onBindViewHolder.
     * They must stay distinct, or area code rows would get the header layout and a failing cast.
     */
    var categoryViewType=0
    val areaCodeViewType=1


    /**
     * Headers and countries are held in display order in this one list. Positions index it
     * directly, so it must only change through replaceItems, which notifies the adapter.
     */
    val items=ArrayList<Any>()
    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position] is CountryMobileAreaCodeInfo){
            areaCodeViewType
        }else{
            categoryViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == areaCodeViewType){
            bindAreaCodeItem(holder as CountryViewHolder, position)
        }else{
            bindCategoryItem(holder as CategoryViewHolder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == areaCodeViewType){
            val view = inflater.inflate(R.layout.uc_coutry_mobile_area_code_list_item,parent,false)
            CountryViewHolder(view)
        }else{
            val view = inflater.inflate(R.layout.uc_coutry_mobile_area_code_list_category,parent,false)
            CategoryViewHolder(view)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is CountryViewHolder){
            try {
                // Clearing the Glide request keeps a pending load from landing in a reused flag
                // view. Any exception is only logged, so super.onViewRecycled still runs.
                Glide.with(context).clear(holder.flagView)
            }catch (e:Exception){
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
        super.onViewRecycled(holder)
    }

    /**
     * Synchronized keeps two replaceItems calls from interleaving clear and addAll.
     * notifyDataSetChanged rebinds every row, since no diff is computed.
     */
    @Synchronized
    fun replaceItems(list: List<Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    private fun bindCategoryItem(holder: CategoryViewHolder, i: Int) {
        holder.nameView.text = (items[i] as String)
    }

    private fun bindAreaCodeItem(holder: CountryViewHolder, position: Int) {
        val info = items[position] as CountryMobileAreaCodeInfo
        // The listener captures the position and item at bind time. Because replaceItems rebinds
        // all rows, they match the current list when clicked.
        holder.itemView.setOnClickListener {
            clickListener?.onItemClicked(position,info)
        }
        holder.nameView.text=info.countryName
        holder.codeView.text=info.areaCode
        Glide.with(context).load(info.icon).into(holder.flagView)
    }

    class CountryViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var flagView:ImageView=view.findViewById(R.id.iv_flag)
        var nameView: TextView=view.findViewById(R.id.tv_name)
        var codeView: TextView=view.findViewById(R.id.tv_code)
    }
    class CategoryViewHolder(view: View): RecyclerView.ViewHolder(view){
        var nameView: TextView=view.findViewById(R.id.tv_name)
    }
}
