/*
 * Holder for a delivery detail row; it only wraps the given view.
 */
package com.dormeren.smartms.messaging.viewholder

import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.messaging.view.DeliveryDetailItemView

class DeliveryViewHolderKt(deliveryItemView: DeliveryDetailItemView) : RecyclerView.ViewHolder(deliveryItemView)
