/*
 * Shows VoIP channels in a RecyclerView, with favorites first, then a separator row, then the
 * other channels. submitList joins the two lists and marks the join with a null entry.
 * getItemViewType turns that null into the separator view type, and onCreateViewHolder builds the
 * matching holder. onBindViewHolder binds each channel row, draws its selection state from the
 * optional AdapterSelector and sets up taps: the selector gets the first chance to take a tap,
 * otherwise voipChannelClick fires. getChannelConnectedUIFlow must be assigned before any channel
 * row is bound.
 */
package com.dormeren.smartms.voip.adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.voip.viewholder.BaseVoipChannelViewHolderKt
import com.dormeren.smartms.voip.viewholder.ChannelSeparatorViewHolder
import com.dormeren.smartms.voip.viewholder.VoipChannelViewHolderKt

import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.voip.view.VoipChannelItemUIFlow

import app.contact.ui2.AdapterSelector

import android.content.Context
import android.util.Pair
import android.view.View
import android.view.ViewGroup

class VoipChannelAdapter(
        val context: Context,
        var mSelector: AdapterSelector? = null
) : ListAdapter<STWVoipChannel, BaseVoipChannelViewHolderKt>(CONTACT_COMPARATOR) {

    /**
     * This is lateinit and is passed to every channel holder during binding, so reading it
     * unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var getChannelConnectedUIFlow: (STWVoipChannel) -> VoipChannelItemUIFlow?
    var toggleChannelButtonClick: ((STWVoipChannel, Boolean, ConfirmationCallback) -> Unit)? = null
    var emergencyButtonClick: ((STWVoipChannel) -> Unit)? = null

    companion object {
        private const val VIEW_TYPE_SEPARATOR = 1
        private const val VIEW_TYPE_Normal = 2

        /** A plain tap on a channel row (when the selector takes no part). */
        @JvmStatic
        fun handleItemClick(adapter: VoipChannelAdapter, channel: STWVoipChannel, view: View?) {
            // Does nothing while no click callback is set.
            adapter.voipChannelClick?.invoke(channel)
        }

        /** A tap on a channel row: the selector may take it, otherwise it is a plain channel click. */
        @JvmStatic
        fun handleItemSelectionClick(
            adapter: VoipChannelAdapter,
            channel: STWVoipChannel,
            holder: BaseVoipChannelViewHolderKt,
            view: View?
        ) {
            // The channel must have a session id, or the !! throws. A missing selector or a false
            // result counts as not handled. The lambda redraws the row with the selection state
            // the selector reports.
            val isHandled = adapter.mSelector?.onItemSelected(
                adapter.context, channel.channelSessionId!!, { isSelected ->
                    handleCheckResult(adapter, holder, isSelected)
                }, false
            ) == true
            if (!isHandled)
                adapter.voipChannelClick?.invoke(channel)
        }

        /** Shows the row's new checked state once the selector has toggled it. */
        @JvmStatic
        fun handleCheckResult(adapter: VoipChannelAdapter, holder: BaseVoipChannelViewHolderKt, isChecked: Boolean) {
            // Without a selector the row keeps its current background.
            adapter.mSelector?.apply {
                holder.setCheckedBackground(selectionEnabled.get(), isChecked, canDeselect)
            }
        }

        /**
         * Rows match by channelSessionId and count as unchanged when contentEquals holds. A
         * channel that keeps its session id but changes fields is rebound in place, not removed
         * and inserted.
         */
        private val CONTACT_COMPARATOR = object : DiffUtil.ItemCallback<STWVoipChannel>() {
            override fun areContentsTheSame(oldItem: STWVoipChannel, newItem: STWVoipChannel): Boolean =
                    oldItem.contentEquals(newItem)

            override fun areItemsTheSame(oldItem: STWVoipChannel, newItem: STWVoipChannel): Boolean =
                    oldItem.channelSessionId == newItem.channelSessionId
        }

    }

    var voipChannelClick: ((STWVoipChannel) -> Unit)? = null
    var voipChannelLongClick: ((STWVoipChannel) -> Unit)? = null

    /**
     * Favorites [A, B] and contacts [C] give [A, B, null, C]. Favorites alone give [A, B] with no
     * separator. If both are null or empty, null is submitted, which clears the list.
     */
    fun submitList(contactList: List<STWVoipChannel>?, favoritesList: List<STWVoipChannel>? = null) {
        STWLoggerHelper.LOGGER.d(
                Pair.create("VoipChannelAdapter", "submitList"),
                "VOIP|VOIP_Channel",
                    "contactList = ${contactList?.size} + favoritesList = ${favoritesList?.size} "
        )
        val mergeList = when {
            // a null entry is shown as the separator between favorites and contacts
            (!favoritesList.isNullOrEmpty() && !contactList.isNullOrEmpty()) -> ArrayList<STWVoipChannel?>(
                    favoritesList.plus(null).plus(contactList)
            )
            (!favoritesList.isNullOrEmpty()) -> ArrayList(favoritesList)
            (!contactList.isNullOrEmpty()) -> ArrayList(contactList)
            else -> null
        }
        // ListAdapter diffs this against the current list with CONTACT_COMPARATOR and applies the
        // changes itself.
        submitList(mergeList)
    }

    override fun getItemViewType(position: Int) : Int {
        val channel = getItem(position)
        STWLoggerHelper.LOGGER.d(
                Pair.create("VoipChannelAdapter", "getItemViewType"),
                "VOIP|VOIP_Channel",
                    "channel = $channel "
        )
        return if (channel == null) VIEW_TYPE_SEPARATOR else VIEW_TYPE_Normal
    }


    override fun onBindViewHolder(holder: BaseVoipChannelViewHolderKt, position: Int) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipChannelAdapter", "onBindViewHolder"),
                "VOIP|VOIP_Channel",
                "voipChannelItem")
        val voipChannelItem = getItem(position)
        // Separator rows carry no channel, so there is nothing to bind.
        if (voipChannelItem == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelAdapter", "onBindViewHolder"),
                    "VOIP|VOIP_Channel",
                    "voipChannelItem is null")

            return
        }

        STWLoggerHelper.LOGGER.d(
                Pair.create("VoipChannelAdapter", "onBindViewHolder"),
                "VOIP|VOIP_Channel",
                "mSelectedItems of selector  = ${mSelector?.items} " +
                        ",size mSelectedItems of selector  = ${mSelector?.items?.size} " +
                        ", swtVoipChannelItem = $voipChannelItem ")

        val viewBinding = holder.bind(voipChannelItem)
      // A selector that cannot deselect gets the holder's default background. Otherwise the row
      // shows whether selection mode is on, whether this session id is among the selector's items,
      // and whether it is a visitor channel.
      mSelector?.apply {
          if(!canDeselect){
              holder.setCheckedBackground()
          }else{
              val isSelectionModeEnabled = selectionEnabled.get()
              val isItemSelected = items.contains(voipChannelItem.channelSessionId)
              holder.setCheckedBackground(isSelectionModeEnabled, isItemSelected, canDeselect, voipChannelItem.isVisitorChannel)
          }
      }
        holder.setChannelConnectedUIFlow(getChannelConnectedUIFlow)
        holder.setChannelItem(voipChannelItem,toggleChannelButtonClick, emergencyButtonClick)

        STWLoggerHelper.LOGGER.d(
                Pair.create("VoipChannelAdapter", "onBindViewHolder"),
                "VOIP|VOIP_Channel",
                        "isSelectionModeEnabled  = ${mSelector?.selectionEnabled?.get() == true} " +
                        ", isItemSelected = ${mSelector?.run {
                                items.contains(voipChannelItem.channelSessionId)
                        } == true} " +
                        ", isSelectionWithCheckbox = ${mSelector?.canDeselect == true} "
        )
        // mSelector is read again when the tap happens and again when the selector calls back, so
        // a selector swapped after binding is the one used.
        viewBinding.setOnClickListener {
            // the selector may consume the click; otherwise it is a plain channel click
            val isHandled = mSelector?.onItemSelected(
                context, voipChannelItem.channelSessionId!!, { isSelected ->
                    mSelector?.apply {
                        holder.setCheckedBackground(selectionEnabled.get(), isSelected, canDeselect)
                    }
                }, false
            ) == true
            if (!isHandled)
                voipChannelClick?.invoke(voipChannelItem)
        }
        // For a selector that cannot deselect, this replaces the listener set just above, so taps
        // skip the selector. Returning false from the long-click handler, when no long-click
        // callback is set, leaves the event unconsumed.
        mSelector?.apply {
            if (!canDeselect) {
                viewBinding.setOnClickListener {
                    voipChannelClick?.invoke(voipChannelItem)
                }
                viewBinding.setOnLongClickListener {
                    voipChannelLongClick?.let {
                        it.invoke(voipChannelItem)
                        true
                    } ?: false
                }
            }
        }

        // The holder receives the selector even when it is null.
        holder.registerForSelectionCallback(context,mSelector)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVoipChannelViewHolderKt {
        STWLoggerHelper.LOGGER.d(
                Pair.create("VoipChannelAdapter", "onCreateViewHolder"),
                "VOIP|VOIP_Channel",
                    "viewType = $viewType "
        )
        // Any view type other than the normal one gets a separator holder.
        return if (viewType == VIEW_TYPE_Normal)
            VoipChannelViewHolderKt.create(parent)
        else
            ChannelSeparatorViewHolder.create(parent)
    }
}
