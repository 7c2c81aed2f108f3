/*
 * Defines the common contract for RecyclerView view holders in the VoIP channel list, so an
 * adapter can handle channel rows and separator rows through one type. A caller binds a channel,
 * passes click handlers and a per-channel UI flow provider, registers for selection changes, and
 * pushes selection and search state. Each subclass decides which of these calls has any effect.
 */
package com.dormeren.smartms.voip.viewholder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dormeren.smartms.voip.view.VoipChannelItemUIFlow
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel

import app.contact.ui2.AdapterSelector

import kotlinx.coroutines.flow.StateFlow

abstract class BaseVoipChannelViewHolderKt(channelItemView: View) : RecyclerView.ViewHolder(channelItemView) {

    /**
     * This is the channel the holder represents. It is nullable because a holder exists before any
     * channel is bound, and the channel row's selection callback reads its channelSessionId to
     * test membership.
     */
    var mChannel: STWVoipChannel? = null

    abstract fun bind(channel: STWVoipChannel): View

    /**
     * Both handlers default to null, so callers may pass only the channel.
     */
    abstract fun setChannelItem(voipChannel: STWVoipChannel?, toggleChannelButtonClick: ((STWVoipChannel, Boolean, ConfirmationCallback) -> Unit)? = null, emergencyButtonClick: ((STWVoipChannel) -> Unit)? = null)

    abstract fun setChannelConnectedUIFlow(getChannelConnectedUIFlow:((channel: STWVoipChannel)-> VoipChannelItemUIFlow?))

    abstract fun registerForSelectionCallback(context: Context, selector: AdapterSelector?)

    abstract fun highlightSearchContent(context: Context, searchContent: String)

    /**
     * Every flag defaults to false, so a bare call means no selection, unchecked and no checkbox.
     */
    abstract fun setCheckedBackground(isSelectionEnabled: Boolean = false, checked: Boolean = false, isSelectionWithCheckbox: Boolean = false, isVisitor: Boolean = false)

}
