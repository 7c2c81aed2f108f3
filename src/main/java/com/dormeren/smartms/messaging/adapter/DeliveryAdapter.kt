/*
 * Shows a list of delivery reports, with one DeliveryDetailItemView per report. setDeliveriesList
 * keeps the caller's list reference and redraws all rows. getItem returns null for a missing list,
 * an empty list or a position out of range. In those cases getItemCount reports zero rows,
 * onBindViewHolder logs the miss and leaves the view untouched, and getItemId falls back to the
 * default id.
 */
package com.dormeren.smartms.messaging.adapter

import android.util.Pair
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWDeliveryReport
import com.dormeren.smartms.messaging.view.DeliveryDetailItemView
import com.dormeren.smartms.messaging.viewholder.DeliveryViewHolderKt
import app.util.ListUtils

/**
 * Used as the class part of the log tag in onBindViewHolder.
 */
private const val CLASS_NAME: String = "DeliveryAdapter"

/**
 * Adapt the disposition code view in the delivery history
 * list represented by [DeliveryDetailItemView]
 */
class DeliveryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mDeliveriesList: List<STWDeliveryReport>? = null

    private fun getItem(position: Int): STWDeliveryReport? {
        if (ListUtils.isNotEmpty(mDeliveriesList) && mDeliveriesList != null) {
            if (position >= 0 && position < mDeliveriesList!!.size) {
                return mDeliveriesList?.get(position)
            }
        }
        return null
    }

    override fun getItemCount(): Int {
        if (ListUtils.isNotEmpty(mDeliveriesList) && mDeliveriesList != null) {
            return mDeliveriesList!!.size
        }
        return 0
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position) ?: return super.getItemId(position)
        // Stable ids come from each report's own id.
        return item.id?.toLong()!!
    }

    /**
     * Return a new DeliveryViewHolderKt that holds a DeliveryDetailItemView
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val dispositionCodeView = DeliveryDetailItemView(parent.context)
        // Each row fills the list's width, and its height follows its content.
        val layoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dispositionCodeView.layoutParams = layoutParams
        return DeliveryViewHolderKt(dispositionCodeView)
    }

    /**
     * Fill data in the Disposition Code view in the view holder
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dispositionCodeView = holder.itemView as DeliveryDetailItemView
        val deliveryItem = getItem(position) ?: run {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onBindViewHolder"), "THREAD", "deliveryItem is null")
            return
        }
        dispositionCodeView.initView(deliveryItem)
    }

    fun setDeliveriesList(deliveryList: List<STWDeliveryReport>?) {
        // The list is stored as given, not copied.
        mDeliveriesList = deliveryList
        notifyDataSetChanged()
    }
}
