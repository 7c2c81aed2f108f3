/*
 * Builds the header bar of a conversation screen and turns its clicks into calls on
 * MessageActivityViewModel, dialogs and navigation. The init block inflates
 * MessageHeaderBaseBinding into this view and hands the binding the view itself as click listener,
 * the view model, the activity as lifecycle owner and two observables, so later changes to mMode
 * or mIsTechnicalDisconnect update the layout. Most click handlers log and then delegate to the
 * view model. Call and conference clicks first narrow the choices and show an options dialog only
 * when more than one remains. Subclasses decide what a chosen call option does through
 * handleSelectedOptions.
 */
package com.dormeren.smartms.messaging.view

import app.config5.ContextAction
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import androidx.lifecycle.LifecycleOwner
import contactutils.getListCallOptions
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.R
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel
import app.databinding.MessageHeaderBaseBinding
import dialogs.DialogHelper
import app.dialog.ImageAttachmentJob
import app.messages.MyBusinessNavigationManager
import app.util.StringUtils

/**
 * Every call into the view model or activity goes through a safe call or let, so a null
 * mMessageActivityViewModel turns most actions into no-ops after logging.
 */
abstract class BaseMessageActionBarView(
        context: Context,
        attrs: AttributeSet? = null,
        val mMessageActivityViewModel: MessageActivityViewModel?,
        val mActivity: Activity?,
        val mShowParticipantList: () -> Unit,
        val mHideParticipantList: () -> Unit,
        val mInviteParticipant: () -> Unit = {},
        val mForwardMessage: (List<*>) -> Unit = {}
) : RelativeLayout(context, attrs), MessageActionBarClicked {

    // Kept so showEditGroupNameDialog can refuse to open a second rename dialog while this one is
    // still showing.
    private var editConversationNameDialog: Dialog? = null
    // Bound through setCountState, so setting a new value redraws the header; expected values are
    // the MODE_ constants in the companion.
    var mMode = ObservableInt(MODE_DISPLAY)
    // Bound as the layout's visibleState; setTechnicalDisconnect is the only writer besides direct
    // access.
    var mIsTechnicalDisconnect = ObservableBoolean(false)
    var mBinding: MessageHeaderBaseBinding

    init {
        val inflater = LayoutInflater.from(context)
        // Passing true attaches the inflated layout to this RelativeLayout. The cast requires
        // mActivity to be a LifecycleOwner, or construction throws. executePendingBindings applies
        // the initial values at once instead of on the next frame.
        mBinding = MessageHeaderBaseBinding.inflate(inflater, this, true).apply {
            actionBarListener = this@BaseMessageActionBarView
            viewModel = mMessageActivityViewModel
            lifecycleOwner = mActivity as LifecycleOwner
            setCountState(mMode)
            visibleState = mIsTechnicalDisconnect
            executePendingBindings()
        }
    }

    private constructor(context: Context) : this(context, null, null, null, {}, {}, {}, {})

    // No check is made against the MODE_ constants; any Int is stored and pushed to the binding.
    fun setActionBarMode(mode: Int) {
        mMode.set(mode)
    }

    fun setTechnicalDisconnect(isTechnicalDisconnect: Boolean) {
        this.mIsTechnicalDisconnect.set(isTechnicalDisconnect)
    }

    // which is an index into dialogOptionsList; openCall passes 0 when a single option remains and
    // the dialog's clicked position otherwise.
    abstract fun handleSelectedOptions(dialogOptionsList: List<ContextAction>, stwSingleContact: STWSingleContact, which: Int)

    /* MessageActionBarClicked implementation */

    override fun onRecipientListIconClicked() {
        STWLoggerHelper.LOGGER.i(Pair.create(BaseMessageActionBarView.CLASS_NAME, "onRecipientListIconClicked"), "CUSTOM_VIEW", "RecipientList button is clicked")
        // The loading dialog is closed by the lambda that openRecipientDetails receives, once the
        // view model reports back.
        val dialog = DialogHelper.showProgressDialog(context, 0, R.string.label_loading)
        mMessageActivityViewModel?.openRecipientDetails(context, mShowParticipantList) { dialog.dismiss() }
    }

    override fun onForwardMessagesClicked() {
    }

    override fun onJoinCallButtonClicked() {
        STWLoggerHelper.LOGGER.i(Pair.create(BaseMessageActionBarView.CLASS_NAME, "onJoinCallButtonClicked"), "CUSTOM_VIEW", "JoinCall button is clicked")
        mMessageActivityViewModel?.joinCall(context)
    }

    override fun onOneClickPttButtonClicked() {
        STWLoggerHelper.LOGGER.i(Pair.create(BaseMessageActionBarView.CLASS_NAME, "onOneClickPttButtonClicked"), "CUSTOM_VIEW", "Ptt button is clicked")
        mMessageActivityViewModel?.startOutgoingCall(context, 4, false)
    }

    override fun onConferenceCallButtonClicked() {
        STWLoggerHelper.LOGGER.i(Pair.create(BaseMessageActionBarView.CLASS_NAME, "onOneClickPttButtonClicked"), "CUSTOM_VIEW", "ConferenceCall button is clicked")
        mMessageActivityViewModel?.startOutgoingCall(context, 6, false)
    }

    override fun onVideoConferenceButtonClicked() {
        showConferenceOptions()
    }

    override fun onGeolocationActionClicked() {
        STWLoggerHelper.LOGGER.i(Pair.create(BaseMessageActionBarView.CLASS_NAME, "onGeolocationActionClicked"), "CUSTOM_VIEW", "geoloc button is clicked")
        mMessageActivityViewModel?.startGeolocationActivity(context)
    }

    override fun onThreadRecipientOptionClicked() {

    }

    override fun onEditGroupNameClicked() {
        STWLoggerHelper.LOGGER.i(Pair.create(BaseMessageActionBarView.CLASS_NAME, "onEditGroupNameClicked"), "CUSTOM_VIEW", "edit group name button is clicked")
        showEditGroupNameDialog()
    }

    override fun onBackButtonClicked() {
        STWLoggerHelper.LOGGER.i(Pair.create(BaseMessageActionBarView.CLASS_NAME, "onBackButtonClicked"), "CUSTOM_VIEW", "Back button is clicked")
        // Going through the dispatcher lets any back callbacks the activity registered run before
        // the default back behaviour.
        val activity = mActivity as ComponentActivity?
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    override fun onRecipientNamesIconClicked() {
        STWLoggerHelper.LOGGER.i(Pair.create(BaseMessageActionBarView.CLASS_NAME, "onRecipientNamesIcon"), "CUSTOM_VIEW", "recipient name & icon is clicked")
        // Same flow as onRecipientListIconClicked: show loading, open recipient details, dismiss
        // in the completion lambda.
        val dialog = DialogHelper.showProgressDialog(context, 0, R.string.label_loading)
        mMessageActivityViewModel?.openRecipientDetails(context, mShowParticipantList) {
            dialog.dismiss()
        }
    }

    override fun onProcessIconClicked() {
        STWLoggerHelper.LOGGER.i(Pair.create(BaseMessageActionBarView.CLASS_NAME, "onProcessIconClicked"), "CUSTOM_VIEW", "Process icon is clicked")
        val context = context
        // If the view model, conversation, conversationId or the looked-up process is null,
        // openExistingProcess receives a null UUID.
        MyBusinessNavigationManager.openExistingProcess(
                context,
                mMessageActivityViewModel?.getConversation()?.conversationId?.let { conversationId ->
                    STWProcessApi.getProcessByUUID(context, conversationId)
                }?.processUUID
        )
    }

    override fun onRecipientCallButtonClicked() {
        STWLoggerHelper.LOGGER.d(Pair.create(BaseMessageActionBarView.CLASS_NAME, "onRecipientCallButtonClicked"), "MESSAGE", "Recipient free call button is pressed ")
        val conversation = mMessageActivityViewModel?.getConversation()
        // Calls are offered only when conversationType is 0 and the conversation has a one-to-one
        // recipient; otherwise the click does nothing.
        if (conversation != null && conversation.conversationType == 0) {
            conversation.recipientOneToOne?.let { recipient ->
                openCall(recipient)
            }
        }
    }

    override fun onCallBackInitiator(adminInitiator: String) {
        STWLoggerHelper.LOGGER.d(Pair.create(BaseMessageActionBarView.CLASS_NAME, "onCallBackInitiator"), "MESSAGE", "adminInitiator : $adminInitiator")
        // The application context is used here rather than the view's context, and nothing happens
        // when mActivity is null.
        mActivity?.applicationContext?.let { context ->
            mMessageActivityViewModel?.invokeFreeCallOrCallOut(context, adminInitiator)
        }
    }

    override fun onStartPttClicked() {
        STWLoggerHelper.LOGGER.i(Pair.create(BaseMessageActionBarView.CLASS_NAME, "onStartPttClicked"), "CUSTOM_VIEW", "start voipCall")
        mMessageActivityViewModel?.startOutgoingCall(context, 4, false)
    }

    private fun openCall(recipient: STWSingleContact?) {
        // A null recipient only logs a warning and returns.
        recipient ?: run {
            STWLoggerHelper.LOGGER.w(Pair.create(BaseMessageActionBarView.CLASS_NAME, "openCall"), "CUSTOM_VIEW", "Dialog option list is empty")
            return
        }

        val contacts = ArrayList<STWSingleContact>()
        contacts.add(recipient)

        val context = context
        // True only when conversationSubType is 1; a null view model or conversation gives false.
        val isGroupConversation = mMessageActivityViewModel?.getConversation()?.conversationSubType == 1
        val message = getListCallOptions(context, contacts, isGroupConversation)
        val title = message.first
        // A mutable copy, so the removals below never touch the list returned by
        // getListCallOptions.
        val optionsList = message.second.toMutableList()

        // remove deletes only the first matching entry; the isEmpty checks are redundant with
        // contains but harmless.
        if (!optionsList.isEmpty() && optionsList.contains(ContextAction.WALKIE_TALKIE))
            optionsList.remove(ContextAction.WALKIE_TALKIE)

        if (!optionsList.isEmpty() && optionsList.contains(ContextAction.RESTRICTED_ROOM))
            optionsList.remove(ContextAction.RESTRICTED_ROOM)

        // With exactly one option left the dialog is skipped, e.g. two options where one is
        // WALKIE_TALKIE become one and go straight to handleSelectedOptions with index 0. An empty
        // list also takes the else branch.
        if (optionsList.size == 1) {
            handleSelectedOptions(optionsList, recipient, 0)
        } else {
            // When toLabels returns null no dialog is shown and the click has no effect.
            ContextAction.toLabels(optionsList)?.let { labels ->
                DialogHelper.showOptionsDialog(
                    context,
                    title,
                    labels,
                    DialogInterface.OnClickListener { _, which ->
                        handleSelectedOptions(optionsList, recipient, which)
                    },
                    null
                )
            }
        }
    }

    private fun showConferenceOptions() {
        // The local copy lets the compiler smart-cast the property to non-null inside the block.
        val mMessageActivityViewModel = mMessageActivityViewModel
        if (mMessageActivityViewModel != null) {
            // The choice dialog appears only when video conferencing is enabled, meeting rooms are
            // allowed and the user is not a guest. In every other case a conference link is created
            // and sent straight away.
            if (mMessageActivityViewModel.getConversationBinding().videoConferenceEnabled && mMessageActivityViewModel.isMeetingRoomAllowed().value
                && !mMessageActivityViewModel.isGuest()
            ) {
                // The order of these two adds must match the indices handled in
                // onConferenceOptionSelected.
                val optionsList = ArrayList<String>()
                optionsList.add(context.getString(R.string.message_video_call_create_link_option))
                optionsList.add(context.getString(R.string.message_video_call_meeting_room_option))
                DialogHelper.showOptionsDialog(
                    context,
                    context.getString(R.string.offline_actions),
                    optionsList,
                    DialogInterface.OnClickListener { dialog, which ->
                        onConferenceOptionSelected(mMessageActivityViewModel, this, dialog, which)
                    },
                    null
                )
            } else {
                mMessageActivityViewModel.createAndSendVideoConferenceLink(context)
            }
        }
    }

    fun showEditGroupNameDialog() {

        // Returns early while a previous rename dialog is still visible, so repeated taps open
        // only one.
        if (editConversationNameDialog != null && editConversationNameDialog?.isShowing == true) return

        // The dialog opens only when the view model, conversation and threadId are all non-null;
        // otherwise the call is silently ignored.
        mMessageActivityViewModel?.let { model ->

            model.getConversation()?.let { conversation ->
                conversation.threadId?.let { threadId ->
                    editConversationNameDialog = app.dialog.DialogHelper.showTextInputDialog(
                            context, context.getString(R.string.title_edit_group_name),
                            conversation.conversationName, true, true, -1,
                            object : ImageAttachmentJob {
                                // Cancelling the rename still hides the participant list.
                                override fun onNegativeClick() {
                                    mHideParticipantList.invoke()
                                }

                                override fun onPositiveClick(conversationName: String) {
                                    STWLoggerHelper.LOGGER.i(
                                        Pair.create(BaseMessageActionBarView.CLASS_NAME, "showEditGroupNameDialog"),
                                        "MESSAGE",
                                        "GroupNameEdit is pressed"
                                    )

                                    // An empty name is only logged; no rename request is sent.
                                    if (StringUtils.isEmpty(conversationName)) {
                                        STWLoggerHelper.LOGGER.d(
                                            Pair.create(BaseMessageActionBarView.CLASS_NAME, "showEditGroupNameDialog"),
                                            "MESSAGE",
                                            "Group name from edit dialog is empty"
                                        )
                                    } else {
                                        // The loading dialog is dismissed in the completion
                                        // callback whether or not the rename succeeded.
                                        val dialog = DialogHelper.showProgressDialog(context, 0, R.string.label_loading)
                                        model.changeGroupConversationName(
                                            context,
                                            conversationName,
                                            threadId
                                        ) { success ->
                                            dialog.dismiss()
                                            // Tell the user when the rename did not succeed
                                            if (!success) {
                                                // A long toast is shown only on failure; success
                                                // relies on the conversation update to show the new
                                                // name.
                                                Toast.makeText(context, 2132018731, Toast.LENGTH_LONG).show()
                                            }
                                        }
                                    }
                                    // Runs after both branches, so the participant list is hidden
                                    // even when the name was empty.
                                    mHideParticipantList.invoke()
                                }
                            }
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Values stored in mMode; the binding reads them to choose which header layout state to
         * show.
         */
        const val MODE_DISPLAY = 1
        const val MODE_EDIT = 2
        const val MODE_SELECT = 3

        /**
         * First element of the Pair every log call in this class passes to the logger.
         */
        const val CLASS_NAME = "BaseMessageActionBarView"

        /**
         * The video conference choice dialog: 0 creates and sends a conference link, 1 opens the
         * meeting room search (request 2305).
         */
        @JvmStatic
        fun onConferenceOptionSelected(viewModel: MessageActivityViewModel, view: BaseMessageActionBarView, dialog: DialogInterface?, which: Int) {
            // Any which other than 0 or 1 is ignored; the view argument supplies both the context
            // and the activity for the meeting room search.
            when (which) {
                0 -> viewModel.createAndSendVideoConferenceLink(view.context)
                1 -> viewModel.searchMeetingRoom(
                    view.context,
                    view.mActivity,
                    2305
                )
            }
        }
    }
}
