/*
 * Combine transform that either configures the channel view from a channel/auto-connection pair
 * and a call state, or fills a contact fragment's list and empty view. Each call stores both
 * arguments and then dispatches on kind using unchecked casts, so a mismatched owner or argument
 * type throws ClassCastException. The result is Unit when work was done, and null when there was
 * no channel or the kind is unknown.
 */
package app.ptt2

import android.util.Pair
import android.view.View
import app.callstate.CallState
import app.callstate.InCall
import contact.ContactFragment
import com.dormeren.smartms.call.features.channel.activity.ChannelCallActivity
import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

/**
 * kind picks the branch: 0 and 1 set up a channel, 2 fills the contact list (the merged paging
 * hint branch had no caller and is taken out); owner and the argument types must match that branch.
 */
class ChannelSetupHandler(private val kind: Int, private val owner: Any) :
    suspend (Any?, Any?) -> Any? {

    /**
     * Holds the last arguments received; each call overwrites them and reads them back, so only
     * the newest pair is kept.
     */
    private var first: Any? = null
    private var second: Any? = null

    override suspend fun invoke(
        p1: Any?,
        p2: Any?
    ): Any? = apply {
        this.first = p1
        this.second = p2
    }.run {
        handle(
            this.first,
            this.second
        )
    }

    /**
     * Only the outer types are checked at runtime; generic arguments such as the Pair contents are
     * erased, so a wrong element type fails later, where it is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun handle(
        first: Any?,
        second: Any?
    ): Any? = when (kind) {
        0 -> setupChannelFromActivity(first as Pair<STWVoipChannel?, Boolean>, second as CallState)
        1 -> setupChannelFromDMActivity(first as Pair<STWVoipChannel?, Boolean>, second as CallState)
        2 -> showContacts(first as List<*>, second as List<*>)
        // No other kind is created anywhere.
        else -> null
    }

    /**
     * Returns null without touching the view when the pair holds no channel. An InCall state sets
     * up the channel only when it is neither reconnecting nor on hold. The let block yields Unit
     * rather than null, so the fallback runs only for states that are not InCall. Example: InCall
     * with onHold true does nothing, while any non-InCall state sets up the channel at once.
     */
    private fun setupChannelFromActivity(first: Pair<STWVoipChannel?, Boolean>, second: CallState): Any? {
        val activity = owner as ChannelCallActivity
        val channelPair = run {
            val channel = first.first
            channel
        } ?: return null
        (second as? InCall)?.let { state ->
            if (!state.reconnecting && !state.onHold) {
                activity.channelCallView.setupChannel(
                    channelPair.channelDisplayName,
                    channelPair.isLinkedChannel,
                    first.second,
                    false /* console flag: nothing on this path supplies it */
                )
            }
        } ?: run {
            activity.channelCallView.setupChannel(
                channelPair.channelDisplayName,
                channelPair.isLinkedChannel,
                first.second,
                false /* console flag: nothing on this path supplies it */
            )
        }

        return Unit
    }

    /**
     * Follows the same rules as the ChannelCallActivity branch, applied to a DMChannelCallActivity
     * owner.
     */
    private fun setupChannelFromDMActivity(first: Pair<STWVoipChannel?, Boolean>, second: CallState): Any? {
        val activity = owner as DMChannelCallActivity
        val channelPair = run {
            val channel = first.first
            channel
        } ?: return null
        // Direct mode channels are never shown as console channels.
        (second as? InCall)?.let { state ->
            if (!state.reconnecting && !state.onHold) {
                activity.channelCallView.setupChannel(
                    channelPair.channelDisplayName,
                    channelPair.isLinkedChannel,
                    first.second,
                    activity.viewModel.let { false }
                )
            }
        } ?: activity.channelCallView.setupChannel(
            channelPair.channelDisplayName,
            channelPair.isLinkedChannel,
            first.second,
            activity.viewModel.let { false }
        )

        return Unit
    }

    /**
     * The second list becomes the adapter's content and the first its selection; the current query
     * is set on the adapter before the list is submitted.
     */
    private fun showContacts(selection: List<*>, items: List<*>): Any? {
        val fragment = owner as ContactFragment
        fragment.contactsAdapter?.setSearchContent(fragment.viewModel.query.value)
        @Suppress("UNCHECKED_CAST")
        fragment.contactsAdapter?.submitList(items as List<STWContact>?, selection as List<STWContact>?)
        // Only tab 0 updates the empty view: it is visible when the adapter has no items for a
        // non-empty query and hidden otherwise, while other tabs leave it as it was.
        if (fragment.selectedTab == 0) {
            val adapter = fragment.contactsAdapter
            if (adapter != null && adapter.itemCount == 0 &&
                fragment.viewModel.query.value.isNotEmpty()
            ) {
                fragment.binding?.header?.emptyStateView?.visibility = View.VISIBLE
                return Unit
            }
            fragment.binding?.header?.emptyStateView?.visibility = View.GONE
        }
        return Unit
    }
}
