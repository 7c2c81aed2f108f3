/*
 * Shows a dialog that lists the participants of one VoIP call and puts a summary of participant
 * counts in its title. newInstance stores the call ID in the arguments. onViewCreated reads the ID
 * back, gets the activity-scoped view model, attaches a paging adapter and starts
 * refreshParticipantList. Sessions flagged isInLargeGroup ask the call object for its participants
 * and receive the answer through the listener, which calls the two-argument overload. Other
 * sessions are built from the view model's user list. Both paths then run updateContent for the
 * title and push PagingData into the adapter. The dialog closes itself when the arguments or
 * session are missing, or when it is no longer added.
 */
package com.dormeren.smartms.voip.ui.fragment

import com.dormeren.smartms.R

import android.os.Bundle
import android.text.Spanned
import android.util.Pair
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import databinding.VoipSessionContactsDetailBinding
import app.util.StringUtils
import androidx.core.text.HtmlCompat
import logging.LogHelper
import text.StringFormatter
import geolocation2.GeoCoderManager
import androidx.paging.PagingData
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.collectLatest
import com.dormeren.smartms.lib.core.api.call.STWRequestParticipantListListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.network.voip.STWConferenceCall
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.voip.ui.adapter.VoipContactItemAdapter
import com.dormeren.smartms.voip.util.VoipContactItem
import com.dormeren.smartms.voip.viewmodel.VoipSessionContactDetailViewModel

class VoipSessionContactsDetailDialogFragmentKt : DialogFragment() {

    /**
     * Channel looked up by call ID on each refresh. When it is null, priority and linked-channel
     * text are never shown.
     */
    private var mChannelItem: STWGroup? = null
    /**
     * Assigned only in onViewCreated when arguments exist. Any refresh before that, or after the
     * arguments-null path, would touch an uninitialized property.
     */
    lateinit var mViewModel: VoipSessionContactDetailViewModel
    lateinit var mBinding: VoipSessionContactsDetailBinding
    /**
     * May be null, because newInstance accepts a null ID and stores it as is.
     */
    private var mCallID: String? = null
    /**
     * Stays null if there is no context when the view is created. In that case submitData calls do
     * nothing.
     */
    private var voipContactItemAdapter: VoipContactItemAdapter? = null

    companion object {
        const val TAG = "VoipSessionContactsDetailDialogFragmentKt"

        /**
         * Bundle key shared by newInstance, which writes it, and onViewCreated, which reads it.
         */
        private const val CALL_ID_STRING = "call_id_key"
        private const val CLASS_NAME = "VoipSessionContactsDetailDialogFragmentKt"

        @JvmStatic
        fun newInstance(callID: String?): VoipSessionContactsDetailDialogFragmentKt {
            STWLoggerHelper.LOGGER.d(
                Pair.create("VoipSessionContactsDetailDialogFragmentKt", "newInstance"),
                "VOIP",
                "callID = $callID"
            )
            // The ID travels in the arguments bundle, so the framework restores it when it
            // recreates the fragment.
            return VoipSessionContactsDetailDialogFragmentKt().apply {
                arguments = Bundle().apply {
                    putString(CALL_ID_STRING, callID)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        STWLoggerHelper.LOGGER.d(
            Pair.create("VoipSessionContactsDetailDialogFragmentKt", "onCreateView"),
            "VOIP",
            "onCreateView"
        )
        // attachToRoot is false because the returned root is attached by the fragment machinery,
        // not by this call.
        mBinding = VoipSessionContactsDetailBinding.inflate(inflater, container, false)

        dialog?.setCanceledOnTouchOutside(true)
        // A window feature must be requested before the dialog's content is set, so it is done
        // here before the view is returned.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currentArguments = arguments
        // Without arguments there is no call ID. The dialog closes before the view model or
        // adapter are set up.
        if (currentArguments == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("VoipSessionContactsDetailDialogFragmentKt", "onViewCreated"),
                "VOIP",
                "getArguments()  is null"
            )
            dismiss()
        } else {
            mCallID = currentArguments.getString(CALL_ID_STRING)
            STWLoggerHelper.LOGGER.d(
                Pair.create("VoipSessionContactsDetailDialogFragmentKt", "onViewCreated"),
                "VOIP",
                "mCallID = $mCallID"
            )
            // Scoped to the activity, so every fragment of the same activity shares one instance
            // and its session and participant maps.
            mViewModel = ViewModelProvider(requireActivity())[VoipSessionContactDetailViewModel::class.java]
            voipContactItemAdapter = context?.let {
                VoipContactItemAdapter(it, mViewModel)
            }
            mBinding.contactList.adapter = voipContactItemAdapter
            // The adapter is attached before the first refresh so the first submitted page has
            // somewhere to go.
            initEvent()
            refreshParticipantList()
        }
    }

    private fun initEvent() {
        mBinding.closeButton.setOnClickListener { this@VoipSessionContactsDetailDialogFragmentKt.dismiss() }
    }

    fun refreshParticipantList() {

        // Expected to fill mViewModel.mSession for this call ID; the result is read from mSession
        // on the next line, not from a return value.
        mViewModel.getSessionHolder(mCallID)
        if (mViewModel.mSession == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("VoipSessionContactsDetailDialogFragmentKt", "refreshParticipantList"),
                "VOIP",
                "sessionHolder is null"
            )
            dismiss()
        } else {
            val sessionHolder = mViewModel.mSession
            // Large groups fetch participants asynchronously; the reply comes back through
            // mSTWRequestParticipantListListener. Only STWPTTCall and STWConferenceCall sessions
            // are asked, so other session types with this flag get no list.
            if (sessionHolder != null && sessionHolder.isInLargeGroup) {
                if (sessionHolder is STWPTTCall) {
                    sessionHolder.requestParticipantList(mSTWRequestParticipantListListener)
                }
                if (sessionHolder is STWConferenceCall) {
                    sessionHolder.requestParticipantList(mSTWRequestParticipantListListener)
                }
            } else {
                context?.let { context ->
                    mChannelItem = mViewModel.getChannelItem(context, mCallID)
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("VoipSessionContactsDetailDialogFragmentKt", "refreshParticipantList"),
                        "VOIP",
                        "getChannelItem = $mChannelItem"
                    )
                    // The callback gets PagingData. updateContent runs first so the title reflects
                    // the counts. External channels also get this list directly. After that the
                    // contacts paging flow is collected, and collectLatest cancels handling of an
                    // emission when a newer one arrives.
                    mViewModel.getUserList(context, mCallID) {

                        updateContent()
                        if (mChannelItem != null && mChannelItem!!.isExternalChannel) {
                            updateList(it)
                        }
                        mViewModel.getPagingSourceContacts(context) { flow ->
                            flow.collectLatest { contactList ->
                                updateList(contactList)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by the listener with the participant list from a large-group request. The channel is
     * reloaded, and the user list is built from the received participants instead of being
     * fetched.
     */
    fun refreshParticipantList(
        participantListMap: SparseArray<List<PhoneItem>>,
        linkedChannelListMap: SparseArray<List<String>>?
    ) {
        context?.let { context ->
            mChannelItem = mViewModel.getChannelItem(context, mCallID)
            // The casts only widen the element type to nullable, matching the view model's
            // parameter types.
            mViewModel.getUserListFromExistingParticipants(
                mCallID,
                participantListMap as SparseArray<List<PhoneItem?>>,
                linkedChannelListMap as SparseArray<List<String?>>?
            ) {
                updateContent()
                if (mChannelItem != null && mChannelItem!!.isExternalChannel) {
                    updateList(it)
                }
                mViewModel.getPagingSourceContacts(context) { flow ->
                    flow.collectLatest { contactList ->
                        updateList(contactList)
                    }
                }
            }
        }
    }

    private fun setPriority() {
        val isMultiChannelAllowed =
            mViewModel.isMultiChannelAllowed.value

        // Hidden by default, so a refresh that no longer qualifies clears an earlier priority
        // banner.
        mBinding.priorityLayout.visibility = View.GONE

        mChannelItem?.let { channel ->
            if (isMultiChannelAllowed && channel.multiChannelLevel > 0) {
                val message = resources.getString(
                    R.string.multichannel_priority_message,
                    channel.multiChannelLevel.toString()
                )
                mBinding.priorityLayout.visibility = View.VISIBLE
                mBinding.priorityText.text = message
            }
        }

    }

    private fun updateContent() {
        // Checked because this runs from asynchronous callbacks that can arrive after the fragment
        // was removed.
        if (mViewModel.mSession != null && isAdded) {

            mBinding.progressView.visibility = View.GONE
            // Default title, kept for call types not handled below.
            mBinding.titleText.text = getString(R.string.username_default)

            val sessionHolder = mViewModel.mSession
            var title: Spanned? = null

            sessionHolder?.let { session ->

                val type = session.currentCallType
                LogHelper.logValue(
                    "sessionHolder currentCallType = ",
                    type,
                    STWLoggerHelper.LOGGER,
                    Pair.create("VoipSessionContactsDetailDialogFragmentKt", "updateContent"),
                    "VOIP"
                )

                // Counts map entries whose value is 1. For example, {a:1, b:2, c:1} gives
                // attendingSize 2.
                val talkingParticipant =
                    mViewModel.mapOfParticipantNumbers
                        .filterValues { it == 1 }

                val attendingSize = talkingParticipant.size

                when (type) {
                    4 -> {
                        handlePTTCallUI(session, attendingSize)
                    }
                    // Adds entries valued 2 to those valued 1. The same example map gives onHook =
                    // 1 + 2 = 3.
                    3 -> {
                        val heldParticipant =
                            mViewModel.mapOfParticipantNumbers
                                .filterValues { it == 2 }
                        val onHook = heldParticipant.size + attendingSize
                        title = HtmlCompat.fromHtml(
                            resources.getString(R.string.on_hold_and_attending, onHook.toString()),
                            0
                        )
                        mBinding.titleText.text = title
                    }
                    // Shows attending over all entries. The example map gives "2" of "3".
                    6 -> {
                        val total = mViewModel.mapOfParticipantNumbers.size
                        // If the fragment has no activity, title stays null and the text view is
                        // set to null.
                        title = activity?.resources?.getString(
                            R.string.call_type_multi,
                            attendingSize.toString(),
                            total.toString()
                        )?.let { HtmlCompat.fromHtml(it, 0) }

                        mBinding.titleText.text = title
                    }
                    else -> {
                        // other call types keep the default title
                    }
                }
                STWLoggerHelper.LOGGER.d(
                    Pair.create("VoipSessionContactsDetailDialogFragmentKt", "updateContent"),
                    "VOIP",
                    "title = $title"
                )
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("VoipSessionContactsDetailDialogFragmentKt", "updateContent"),
                "VOIP",
                if (!isAdded) "fragment  is not added " else "session is null"
            )
            dismiss()
        }
    }

    /**
     * Only reached for call type 4. The session is cast to STWPTTCall to read isChannel.
     */
    private fun handlePTTCallUI(mSession: STWVCall, attendingSize: Int) {
        var title: Spanned
        // For channels, the title uses the channel's display name, which is null when mChannelItem
        // is null.
        if ((mSession as STWPTTCall).isChannel) {
            val callName = mChannelItem?.displayName
            title = HtmlCompat.fromHtml(
                getString(R.string.on_call, attendingSize.toString(), callName),
                0
            )
            mChannelItem?.let {
                if (it.isExternalChannel) {
                    // External channels append the linked-channel names. Keys {A, B} become "A,B"
                    // after the linked_channels label. With no keys, the title is parsed again
                    // from its own plain text.
                    val strLinkedChannels = title.toString()
                    val linkedChannels: MutableSet<String> =
                        mViewModel.mapOfLinkedChannels.keys
                    val strLinkedChannelList = linkedChannels.joinToString(",")
                    title = HtmlCompat.fromHtml(
                        if (!StringUtils.isEmpty(strLinkedChannelList)) {
                            StringFormatter.concat(
                                strLinkedChannels,
                                getString(R.string.linked_channels),
                                strLinkedChannelList
                            )
                        } else {
                            strLinkedChannels
                        },
                        0
                    )
                }
            }

            // The priority banner is updated only for PTT channels.
            setPriority()
        } else {
            // Non-channel PTT uses attending count over total participants, as in type 6.
            val totalMembers: Int = mViewModel.mapOfParticipantNumbers.size
            title = HtmlCompat.fromHtml(
                getString(R.string.on_call_multiuser, attendingSize.toString(), totalMembers.toString()),
                0
            )
        }
        mBinding.titleText.text = title
    }

    /**
     * Suspends because submitData waits for the adapter to take the page. It is called only from
     * inside flow collectors.
     */
    private suspend fun updateList(pagingData: PagingData<VoipContactItem>) {
        voipContactItemAdapter?.submitData(pagingData)
    }

    /**
     * Only the overload that carries the linked-channel list reacts, and it passes both maps to
     * the refresh overload.
     */
    private val mSTWRequestParticipantListListener = object : STWRequestParticipantListListener {
        override fun onParticipantListReceived(participantList: SparseArray<List<PhoneItem>>) {
            // Nothing to do
        }

        override fun onParticipantListReceived(
            participantList: SparseArray<List<PhoneItem>>,
            linkedChannelList: SparseArray<List<String>>?
        ) {
            refreshParticipantList(participantList, linkedChannelList)
        }
    }
}
