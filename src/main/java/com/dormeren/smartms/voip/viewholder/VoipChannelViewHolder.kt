/*
 * Supplies the view holder for real channel rows, built around a ChannelItemViewKt that is created
 * in code rather than inflated. Most base-contract calls go straight to that view: the channel and
 * its click handlers, the UI flow provider, and the checked-background state. The holder itself
 * adds only selection tracking. Once registered, it listens to the selector's selectionEnabled
 * observable and recomputes the checked background for the bound channel whenever that flag
 * changes.
 */
package com.dormeren.smartms.voip.viewholder

import android.content.Context
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.databinding.Observable

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.voip.view.VoipChannelItemUIFlow
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.voip.view.ChannelItemViewKt

import app.contact.ui2.AdapterSelector

import kotlinx.coroutines.flow.StateFlow

class VoipChannelViewHolderKt(private val channelItem: ChannelItemViewKt) : BaseVoipChannelViewHolderKt(channelItem) {

    companion object {
        private const val CLASS_NAME = "VoipChannelViewHolderKt"

        fun create(parent: ViewGroup): VoipChannelViewHolderKt {
            STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "create"), "VOIP|VOIP_Channel", "From creation du channelItem ")
            val channelItem = ChannelItemViewKt(parent.context)
            // The row takes the full width and wraps its height, so each row spans the list and
            // grows with its content.
            channelItem.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            return VoipChannelViewHolderKt(channelItem)
        }
    }

    var mCurrentSessionID: String? = null
    /**
     * The stored listener makes registration happen once per holder: repeat calls find it non-null
     * and add no second listener to the observable.
     */
    private var mIsSelectionModeCallback: Observable.OnPropertyChangedCallback? = null

    /**
     * Returns the root of the item's view hierarchy; the channel argument is not used.
     */
    override fun bind(channel: STWVoipChannel): View = channelItem.rootView

    override fun setChannelItem(voipChannel: STWVoipChannel?, toggleChannelButtonClick: ((STWVoipChannel, Boolean, ConfirmationCallback) -> Unit)?, emergencyButtonClick: ((STWVoipChannel) -> Unit)?) {
        channelItem.setChannelItem(voipChannel, toggleChannelButtonClick, emergencyButtonClick)
    }

    override fun setChannelConnectedUIFlow(getChannelConnectedUIFlow: ((STWVoipChannel) -> VoipChannelItemUIFlow?)) {
        channelItem.getChannelConnectedUIFlow = getChannelConnectedUIFlow
    }


    override fun registerForSelectionCallback(context: Context, selector: AdapterSelector?) {
        if (mIsSelectionModeCallback == null) {
            mIsSelectionModeCallback = object : Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                    // With a null selector the callback does nothing.
                    selector?.let {
                        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "registerForSelectionCallback"), "VOIP|VOIP_Channel", "mIsSelectionModeEnabled is changed : " + it.selectionEnabled)
                        // The row counts as checked when the selector's items contain the bound
                        // channel's session id. canDeselect supplies the checkbox flag, and
                        // isVisitor is always false. Example: with selection on, items {"a"} and a
                        // bound channel whose id is "a", the call becomes (true, true,
                        // canDeselect, false).
                        setCheckedBackground(it.selectionEnabled.get(), it.items.contains(mChannel?.channelSessionId), it.canDeselect, false)
                    }
                }
            }
            // The listener is attached to selectionEnabled only, so a change to the item set by
            // itself does not refresh the background through this path.
            selector?.selectionEnabled?.addOnPropertyChangedCallback(mIsSelectionModeCallback!!)
        }
    }

    override fun setCheckedBackground(isSelectionEnabled: Boolean, checked: Boolean, isSelectionWithCheckbox: Boolean, isVisitor: Boolean) {
        channelItem.setCheckedBackground(isSelectionEnabled, checked, isSelectionWithCheckbox, isVisitor)
    }


    /**
     * This is a no-op; channel rows here do no search highlighting.
     */
    override fun highlightSearchContent(context: Context, searchContent: String) {
    }

}
