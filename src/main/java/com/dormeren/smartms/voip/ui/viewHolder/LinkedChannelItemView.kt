/*
 * Holds one linked-channel row from the data-binding layout. The row is created through create,
 * filled through bind with the channel name and a fixed radio icon, and then dimmed or marked as
 * on hold through updateView. The stored name and context are only written here.
 */
package com.dormeren.smartms.voip.ui.viewHolder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.R
import databinding.LinkedChannelItemBinding

class LinkedChannelItemView(private val mBinding: LinkedChannelItemBinding) : RecyclerView.ViewHolder(mBinding.root) {

    private var mLinkedChannelName: String? = null
    private var mContext: Context? = null

    /**
     * A null name shows as empty text. The status view is always hidden, and the root view is
     * returned.
     */
    fun bind(context: Context, linkedChannel: String?): View {
        mContext = context
        mLinkedChannelName = linkedChannel
        // Item name
        mBinding.channelNameView.text = linkedChannel ?: ""
        // Remove status view
        mBinding.statusView.visibility = View.GONE
        // default Avatar
        mBinding.iconView.setImageResource(R.drawable.ic_radio_selected)
        return mBinding.root
    }

    fun updateView(isOnHold: Boolean, isInvited: Boolean) {
        mBinding.onHoldView.visibility = if (isOnHold) View.VISIBLE else View.GONE

        // The condition reduces to isOnHold || isInvited. On hold alone gives 0.3, invited alone
        // gives 0.3, and neither gives 1.0.
        itemView.alpha = if (isOnHold && !isInvited || isInvited) 0.3f else 1.0f
    }

    companion object {
        /**
         * Inflates against the parent without attaching it, leaving RecyclerView to add the row.
         */
        fun create(parent: ViewGroup): LinkedChannelItemView {
            val binding: LinkedChannelItemBinding = LinkedChannelItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return LinkedChannelItemView(
                binding
            )
        }
    }
}
