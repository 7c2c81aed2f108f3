/*
 * Shows the conversations that belong to one group contact as a paged list under a toolbar. The
 * contact id and group name come from intent extras. onCreate reads the extras first, because the
 * toolbar title needs the name and the list needs the id, then builds the views, starts reacting
 * to view model effects, and subscribes to the conversation flow. Taps open a conversation. Long
 * presses and join-call taps go to ThreadViewModel, whose UI effects come back here as dialogs
 * whose choices are forwarded to the view model again. The screen closes itself once a finished
 * load leaves the list empty.
 */
package com.dormeren.smartms.messaging.activity

import androidx.appcompat.content.res.AppCompatResources
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.adapter.ThreadAdapter
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import com.dormeren.smartms.messaging.view.ThreadItemViewKt
import com.dormeren.smartms.messaging.viewmodel.ThreadEvent
import com.dormeren.smartms.messaging.viewmodel.ThreadUIEffect
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel
import com.dormeren.smartms.ui.activity.BaseActivity
import app.databinding.ToolbarListBinding
import dialogs.DialogHelper
import events.MainEvent
import lifecycle.collectLifecycleFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.config5.ContextAction
import app.util3.AppHelper
import androidx.paging.LoadState

class ListConversationByGroupActivityKt : BaseActivity() {

    /**
     * Assigned in onCreate before any init method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mBinding: ToolbarListBinding
    /**
     * Both values are set only by initResolver and stay null when the intent carries no extras or
     * lacks the keys.
     */
    private var mGroupName: String? = null
    private var mGroupContactId: String? = null

    /**
     * Built in initView; initConversation submits data to it and reads its load state, so initView
     * must run first.
     */
    private lateinit var mConversationAdapter: ThreadAdapter

    /**
     * The viewModels delegate creates the view model lazily with the given factory, scoped to this
     * activity, so it outlives configuration changes.
     */
    private val mViewModel: ThreadViewModel by viewModels { ThreadViewModel.factory }

    /**
     * Only the conversation is used; if it is null, a null thread id is passed on as is.
     */
    private val onThreadItemClick: (STWConversation?, Boolean, ThreadItemViewKt, Int) -> Unit =
        { conversation, _, _, _ ->
            ConversationUseCase.openConversation(
                this,
                conversation?.threadId
            )
        }

    /**
     * Forwards the long press to the view model with this activity as context; the remaining
     * arguments are ignored.
     */
    private val onThreadItemLongClick: (STWConversation?, Boolean, ThreadItemViewKt, Int) -> Unit =
        { conversation, _, _, _ ->
            mViewModel.onEvent(ThreadEvent.OnThreadItemLongPress(this, conversation))
        }

    /**
     * Bundle.getString returns null for an absent key, so either field can stay null even when
     * extras exist.
     */
    private fun initResolver() {
        val intent = intent
        if (intent != null && intent.extras != null) {
            mGroupContactId = intent.extras!!.getString(EXTRA_GROUP_SYSTEM_CONTACT_ID)
            mGroupName = intent.extras!!.getString(EXTRA_GROUP_NAME)
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "initResolver"), TAG,
                "GroupContactId value : $mGroupContactId GroupName value : $mGroupName"
            )
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "initResolver"), TAG,
                "intent or extra : null"
            )
        }
    }

    private fun initView() {
        val binding = mBinding
        setSupportActionBar(binding!!.toolbar)

        // The drawable and the title string are looked up by raw resource id; the group name is
        // passed as the format argument of the title.
        val upArrowId2 = 2131231210
        val drawable =
            AppCompatResources.getDrawable(this, upArrowId2)
        val titleId = 2132019260
        val title =
            applicationContext.resources.getString(titleId, mGroupName)

        supportActionBar?.run {
            setHomeAsUpIndicator(drawable)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setTitle(title)
        }

        // The trailing lambda handles the join-call button of a row, logging the tap before
        // handing the conversation to the view model.
        mConversationAdapter = ThreadAdapter(
            mViewModel
        ) { conversation ->
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "initAdapter"), TAG,
                "Join call button is clicked"
            )
            mViewModel.onJoinCallButtonClicked(conversation)
        }

        mBinding!!.recyclerView.run {
            adapter = mConversationAdapter
            layoutManager = LinearLayoutManager(context)
            // Tells RecyclerView that adapter content changes do not resize the list itself, so it
            // can skip a full relayout on updates.
            setHasFixedSize(true)
        }

        mBinding.toolbar.setNavigationOnClickListener {
            // Routing the up arrow through the back dispatcher means any registered back callbacks
            // run, just as for the system back button.
            onBackPressedDispatcher.onBackPressed()
        }

        // Click handlers are attached after the adapter and layout manager are set up, replacing
        // whatever the adapter had before.
        mConversationAdapter.threadItemClick = onThreadItemClick
        mConversationAdapter.threadItemLongClick = onThreadItemLongClick
    }

    /**
     * Renders one-shot view model effects as dialogs; effect types not matched here fall into else
     * and are ignored.
     */
    fun initObservers() {
        collectLifecycleFlow(mViewModel.uiEffect) {
            when (it) {
                is ThreadUIEffect.PrepareJoinCallOptions -> {
                    showJoinCallOptionsDialog(
                        it.joinCallOptionsList,
                        it.messageOptionsList
                    )
                }
                is ThreadUIEffect.PrepareConversationOptions -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(CLASS_NAME, "initObservers"),
                        "APPLICATION",
                        "uiEffect: ShowConversationOptionsDialog"
                    )
                    showConversationOptionsDialog(it.conversationOptionList)
                }
                is ThreadUIEffect.NetworkConnectivityError -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(CLASS_NAME, "initObservers"),
                        "APPLICATION",
                        "uiEffect: NoInternet"
                    )
                    // Shows title and text taken from the effect's message pair; no click handlers
                    // are passed, so the dialog only informs.
                    DialogHelper.showAlertDialog(
                        this,
                        it.message.first,
                        it.message.second,
                        2132017766,
                        0,
                        true,
                        null,
                        null
                    )
                }
                is ThreadUIEffect.ConfirmDeletion -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(CLASS_NAME, "initObservers"),
                        "APPLICATION",
                        "uiEffect: ShowDeleteConfirmationDialog"
                    )
                    val positiveId = 2132017766
                    val negativeId = 2132017763

                    // OK confirms the deletion the view model has staged, and Cancel leaves delete
                    // mode, so the view model's pending state is always resolved one way or the
                    // other.
                    DialogHelper.showAlertDialog(
                        this,
                        2132017759,
                        it.message,
                        positiveId,
                        negativeId,
                        false,
                        { _, _ ->
                            STWLoggerHelper.LOGGER.i(
                                Pair.create(CLASS_NAME, "showDeleteConversationConfirmation"),
                                "MESSAGE",
                                "Ok dialog button pressed"
                            )
                            mViewModel.onConfirmDeleteConversationDialogButtonClicked()
                        },
                        { _, _ ->
                            STWLoggerHelper.LOGGER.i(
                                Pair.create(CLASS_NAME, "showDeleteConversationConfirmation"),
                                "MESSAGE",
                                "Cancel button pressed"
                            )
                            mViewModel.cancelDeleteMode()
                        }
                    )
                }
                else -> Unit
            }
        }
    }

    /**
     * The init order matters: the extras feed the title and the query, and the adapter must exist
     * before observers or data use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding =
            ToolbarListBinding.inflate(
                (layoutInflater)
            )
        val view = mBinding!!.root
        setContentView(view)
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "onCreate"), TAG,
            "Thread Activity Created"
        )
        initResolver()
        initView()
        initObservers()
        initConversation()
        // Created for its side effects only; the instance is not kept
        AppHelper(mViewModel, this)
    }

    override fun onMainEventReceived(event: MainEvent) {

    }

    /**
     * Gives the base class the toolbar and container to apply side padding to.
     */
    override fun sidePaddingViews(): List<View> {
        return arrayOf<ViewGroup>(mBinding!!.toolbar, mBinding.container).
                                                       asList()
    }

    /**
     * Fixed activity type value reported to the base class.
     */
    override fun getActivityType(): Int {
        return 41
    }

    private fun initConversation() {
        // With no contact id, no conversation flow is collected and the adapter receives no data,
        // though the load-state watcher below still starts.
        mGroupContactId?.let {

            val conversationFlow = mViewModel.
                                       getConversationByGroupContactId(
                                       this, it, true
                                   )

            // Each emission replaces the whole adapter content, and the count check below runs
            // each time a refresh of the submitted data completes, not only the first.
            collectLifecycleFlow(conversationFlow) { conversationSet ->
                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "initThreadConversation"), TAG, "init Thread Conversation $conversationSet")
                // The view model reorders or splits the set into favourite and normal
                // conversations before it reaches the adapter.
                mConversationAdapter.submitData(
                    mViewModel.manageFavoritesAndNormalConversations(
                        conversationSet
                    )
                )
            }
        }

        // collectLatest drops the handling of an older load state when a newer one arrives, so
        // only the current state drives the UI.
        lifecycleScope.launch {
            mConversationAdapter.loadStateFlow
                .collectLatest { contactLoadState ->
                    if (contactLoadState.refresh is LoadState.NotLoading || contactLoadState.refresh is LoadState.Error) {
                        mBinding.progressBar.visibility = View.GONE
                    }
                    if (contactLoadState.refresh is LoadState.NotLoading) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(CLASS_NAME, "initConversation"),
                            TAG,
                            "ListConversationByGroup count = " + mConversationAdapter.itemCount
                        )
                        // For example, if the last conversation of the group is deleted, the next
                        // completed refresh reports itemCount 0 and the activity finishes instead
                        // of showing an empty list.
                        if (mConversationAdapter.itemCount == 0) {
                            finish()
                        }
                    }
                }
        }
    }

    /**
     * Labels come from messageOptionsList but codes from dialogOptionsList at the same index, so
     * both lists must line up and be at least as long as the shown labels, or the lookup throws.
     */
    internal fun showJoinCallOptionsDialog(dialogOptionsList: List<ContextAction>, messageOptionsList: List<String>) {
        val title = getString(2132017352)
        DialogHelper.showListDialog(
            this, title, messageOptionsList, { _, which ->
                // Dispatch on the id of the selected option
                when (dialogOptionsList[which].code) {
                    3 -> mViewModel.onWalkieTalkieJoinCallDialogItemClicked()
                    48 -> mViewModel.onConferenceJoinCallDialogItemClicked()
                }
            }, null)
    }

    /**
     * Labels are mapped from the same list that is indexed on selection, so a chosen position
     * always matches its option.
     */
    internal fun showConversationOptionsDialog(dialogOptionList: List<ContextAction>) {
        val title = getString(2132019242)

        val dialogOptionsStringsArray =
            dialogOptionList.map { it.label }

        DialogHelper.showListDialog(
            this,
            title,
            dialogOptionsStringsArray,
            { _, which ->
                val selectedOption = dialogOptionList[which]
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "retrieveConversationOptionsDialog"),
                    TAG,
                    "selected is : " + selectedOption.label
                )
                // Dispatch on the id of the selected option
                when (selectedOption.code) {
                    3 -> mViewModel.onPttCallDialogItemClicked()
                    48 -> mViewModel.onConferenceCallDialogItemClicked()
                    59 -> mViewModel.onVideoConferenceDialogItemClicked(this)
                    37 -> mViewModel.onVideoCallDialogItemClicked()
                    41 -> mViewModel.onVideoStreamingDialogItemClicked()
                    16 -> mViewModel.onDeleteConversationDialogItemClicked()
                    15 -> mViewModel.onOpenConversationDialogItemClicked()
                    52 -> mViewModel.onCloseGroupDialogItemClicked(this)
                    17 -> mViewModel.onMarkAsReadDialogItemClicked()
                    // Adding a favourite is refused once the count reaches the limit: with a limit
                    // of 5, a count of 5 shows a toast, while a count of 4 adds the conversation.
                    54 -> {
                        if (mViewModel.countFavoriteConversations(this)
                            >= mViewModel.getLimitOfFavoritesConversations(this)
                        ) {
                            Toast.makeText(this, 2132018656, Toast.LENGTH_SHORT).show()
                        } else {
                            mViewModel.invokeAddOrRemoveFavorite(this, true)
                        }
                    }
                    // Removing a favourite needs no limit check; 69 and 70 likewise call the same
                    // mute method with true and false.
                    55 -> mViewModel.invokeAddOrRemoveFavorite(this, false)
                    69 -> mViewModel.invokeMuteUnMuteConversation(this, true)
                    70 -> mViewModel.invokeMuteUnMuteConversation(this, false)
                    36 -> mViewModel.openExistingProcess()
                }
            },
            null
        )
    }

    companion object {

        /**
         * Keys that the starting intent must use for the group contact id and group name read by
         * initResolver.
         */
        const val EXTRA_GROUP_SYSTEM_CONTACT_ID = "GroupSystemContactId"
        const val EXTRA_GROUP_NAME = "GroupName"
        const val TAG = "THREAD"

        /**
         * Used with the method name in every log Pair so that entries name their source.
         */
        const val CLASS_NAME = "ListConversationByGroupActivityKt"
    }
}
