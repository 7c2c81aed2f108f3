/*
 * Provides the view holder for separator rows in the VoIP channel list. create inflates the
 * separator layout through data binding and wraps it. Every channel-related hook from the base
 * contract is a no-op, so an adapter can run the same call sequence on any row without checking
 * its type.
 */
package com.dormeren.smartms.voip.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.dormeren.smartms.R
import com.dormeren.smartms.voip.view.VoipChannelItemUIFlow
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel

import app.contact.ui2.AdapterSelector
import app.databinding.BaseSimpleBinding

import kotlinx.coroutines.flow.StateFlow

class ChannelSeparatorViewHolder(private val mBinding: BaseSimpleBinding) : BaseVoipChannelViewHolderKt(mBinding.root) {

    companion object {
        fun create(parent: ViewGroup): BaseVoipChannelViewHolderKt {
            // attachToRoot is false because RecyclerView adds the holder's view to the list
            // itself; attaching it to the parent here would place the row outside the recycler's
            // control.
            val binding: BaseSimpleBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.separator_item_view,
                parent, false
            )
            return ChannelSeparatorViewHolder(binding)
        }
    }

    /**
     * The channel is ignored, since a separator shows no channel data, and each call returns the
     * same inflated root.
     */
    override fun bind(channel: STWVoipChannel): View {
        return mBinding.root
    }

    /**
     * Separator rows take no channel and no click handlers, so all three arguments are dropped.
     */
    override fun setChannelItem(voipChannel: STWVoipChannel?, toggleChannelButtonClick: ((STWVoipChannel, Boolean, ConfirmationCallback) -> Unit)?, emergencyButtonClick: ((STWVoipChannel) -> Unit)?) {
    }

    override fun setChannelConnectedUIFlow(getChannelConnectedUIFlow: ((STWVoipChannel) -> VoipChannelItemUIFlow?)) {

    }

    override fun registerForSelectionCallback(context: Context, selector: AdapterSelector?) {

    }

    override fun highlightSearchContent(context: Context, searchContent: String) {

    }

    /**
     * Separators never show selection state, so selection and checked flags are ignored.
     */
    override fun setCheckedBackground(isSelectionEnabled: Boolean, checked: Boolean, isSelectionWithCheckbox: Boolean, isVisitor: Boolean) {

    }

}
