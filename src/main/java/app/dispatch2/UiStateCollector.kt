/*
 * Routes each value from a collected flow to one screen, view model, repository or channel, chosen
 * by the integer kind set at construction. A single emit method switches on kind, casts value and
 * target to the types that branch expects, and updates views, state flows or other objects.
 * Because emit suspends, the upstream flow waits for each branch to finish before it sends the
 * next value. Branches that switch to the main dispatcher or retry compare-and-set loops finish
 * before emit returns. Branches that launch a coroutine return at once. A collector is tied to one
 * kind for its lifetime, so the same target type must always be paired with the same kind.
 */
package app.dispatch2

import logging.LogHelper
import android.util.Pair
import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.window.layout.FoldingFeature
import app.animation.InterpolatorFactory
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack.ProcessStackImpl
import app.dispatch6.CallbackDispatcher
import app.calls.CallFeatureController
import app.calls.CustomChannelUIState
import kotlinx.coroutines.channels.SendChannel
import app.brarotec.ChannelRepository
import app.util.DeviceCompatibility
import app.media.CommonLocationUtil
import ui.mybusiness.adapter.ProcessByTabAdapter
import app.contact.ui.SubscriberDetailsObserver
import app.contacts5.ContactListViewModel
import app.contacts5.ConversationCoroutine
import app.contacts5.ProcessContactSelectedPictureUIState
import app.contacts5.ProcessContactSelectedPictureViewModel
import app.conversation.ConversationHandler
import app.db.query2.FlowHolder
import app.dialog.ProgressDialogs
import app.emergency.state.DefaultEmergencyState
import app.emergency.state.EmergencyButtonPosition
import app.emergency.state.EmergencyCallUIState
import app.emergency.state.EmergencyCustomAlertState
import app.emergency.state.EmergencyReceivedAlert
import app.emergency.state.EmergencyStandardAlertState
import app.emergency.state.EmergencyState
import com.dormeren.smartms.emergency.view.EmergencyCallButton
import app.events.EmergencyChannel
import ui.mybusiness.adapter.FilterDataListener
import app.meetingroom2.ShareMeetingRoomUIState
import app.message.db.ProbeConfigFragment
import app.message.db.ProcessTabBinding
import app.process3.collectStateCoroutine
import app.process3.DoodleWidget
import app.process3.FilterSortState
import app.process3.FiltersUiState
import app.process3.ProcessFormModelView
import app.process3.ProcessOptionsAction
import app.process3.RecipientsUiState
import app.mybusiness.ReloadEvent
import app.mybusiness2.ProcessFilterFragment
import app.mybusiness2.ProcessTabListFragment
import app.channel.ValviRoTimerState
import app.ixnotro.EmergencySettingsViewModel
import app.ixnotro.ValviRoProtectionUiState
import app.ixnotro.StorageSettingsViewModel
import ptt.PttRepository
import app.ptt3.OffState
import app.ptt3.OnState
import adapter.RecipientDetailRecyclerAdapter
import app.res.DrawableLoader
import form.widget.ClickDispatcher
import form.widget.RowVisibilityCoroutine
import app.rows.RowVisibilityUpdate
import text.StringFormatter
import app.transition.TransitionManagerCompat
import app.util.CommonUtil
import app.voip5.BaseVoipActivity
import app.windowlayout.WindowLayoutController
import app.workdb.CoroutineOwner
import app.mybusiness.widgets.ItemClickCallback
import app.workdb.UpdateTask
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt
import com.dormeren.smartms.contact.activity.MBGroupSelectionActivity
import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity
import com.dormeren.smartms.emergency.activity.SendEmergencyAlertActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.mybusiness.activity.ProcessRecipientListActivity
import com.dormeren.smartms.ui.view.ListPopupMenu
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Flow collector shared by several screens: [kind] selects how an emitted value
 * is handled and [target] is the object it acts on.
 */
class UiStateCollector(
    val target: Any?,
    val kind: Int
) : FlowCollector<Any?> {

    /**
     * A collector built from a send channel (a channelFlow's producer) uses kind 26, which forwards
     * every value to it.
     */
    constructor(channel: SendChannel<*>) : this(channel, 26)

    /**
     * Casts are unchecked against kind, so a value or target of the wrong type for the chosen
     * branch throws ClassCastException inside the collecting coroutine. Nullable casts (kinds 0,
     * 1, 4, 16) are the only branches that accept a null value.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            // A null alert means there is nothing to show, so the receiving activity finishes
            // instead of rendering.
            0 -> {
                val state = value as EmergencyReceivedAlert?
                val activity = target as ReceiveEmergencyAlertActivity
                if (state == null) {
                    activity.finish()
                } else {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("ReceiveEmergencyAlertActivity", "initData"),
                        "EMERGENCY",
                        "init receive emergency alert activity initData"
                    )
                    val vm = activity.receiveEmergencyViewModel
                    val uiState = vm.uiState
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("ReceiveEmergencyAlertActivity", "initData"),
                        "EMERGENCY",
                        "receive emergency alert activity ui state : $uiState"
                    )

                    // A missing alerter name becomes an empty title rather than the text "null".
                    val b = activity.binding
                    val title = uiState.alerterName ?: ""
                    b.mapPlaceLayout.text = title

                    // Only enlarges the text to 20 when the flag is set. There is no else branch,
                    // so a later emission with the flag cleared does not shrink it back.
                    if (uiState.isDradaVo) {
                        activity.binding.parentLayout.textSize = 20.0f
                    }
                    val alertType = uiState.alertType
                    // Null and empty alert types both fall back to the built-in emergency title
                    // string.
                    if (alertType.isNullOrEmpty()) {
                        activity.binding.parentLayout.setText(R.string.emergency_alert_title)
                    } else {
                        activity.binding.parentLayout.text = alertType
                    }
                    val msg = uiState.alertMessage
                    // An empty or null message leaves whatever text the view already had, since
                    // nothing is written in that case.
                    if (!msg.isNullOrEmpty()) {
                        activity.binding.dividerNearby.text = msg
                    }

                    // Without a photo bitmap the default subscriber drawable is used, so the image
                    // never stays blank.
                    val pic = uiState.alerterPhoto
                    if (pic == null) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("ReceiveEmergencyAlertActivity", "initData"),
                            "EMERGENCY",
                            "alert contact is null, set then default contact picture"
                        )
                        activity.binding.progressBar.setImageResource(R.drawable.talker_subscriber_default)
                    } else {
                        activity.binding.progressBar.setImageBitmap(pic)
                    }
                }
            }
            1 -> {
                // A null state is ignored without logging, so the activity keeps its current
                // views.
                val state = value as EmergencyState?
                if (state != null) {
                    val activity = target as SendEmergencyAlertActivity
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("SendEmergencyAlertActivity", "buildEmergencyButton"),
                        "EMERGENCY",
                        "init build emergency send view"
                    )
                    // Branch order matters: any state whose emergencyState is non-zero only
                    // cancels the auto alert, even if it is also the default, standard or custom
                    // state. The type checks below are reached only when emergencyState is 0.
                    when {
                        state.emergencyState != 0 -> activity.cancelAutoAlert()
                        // The default state is matched by equality with its single instance. Mode
                        // OFF disables the views and cancels the pending auto alert.
                        state == DefaultEmergencyState.INSTANCE -> {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create("SendEmergencyAlertActivity", "buildEmergencyButton"),
                                "EMERGENCY",
                                "close SendEmergencyAlert activity because mode is OFF"
                            )
                            activity.disableEmergencyViews()
                            activity.cancelAutoAlert()
                        }
                        state is EmergencyStandardAlertState -> {
                            // The timed standard flow runs only on the listed rugged devices. On
                            // every other device a standard state just finishes the activity.
                            val isCatS60 = DeviceCompatibility.isBullittS60() ||
                                DeviceCompatibility.isBullittS48c()
                            val isCrossCall = DeviceCompatibility.isCrosscallRugged()
                            STWLoggerHelper.LOGGER.i(
                                Pair.create("SendEmergencyAlertActivity", "buildEmergencyButton"),
                                "EMERGENCY",
                                "Display Send Emergency Activity for STANDARD mode - isCatS60 = " +
                                    "$isCatS60 - isCrossCall = $isCrossCall"
                            )
                            if (isCatS60 || isCrossCall) {
                                val key = activity.emergencyAlertKey
                                // A key of -1 skips straight to finishing the activity.
                                if (key != -1) {
                                    LogHelper.logValue(
                                        "Event key = ",
                                        key,
                                        STWLoggerHelper.LOGGER,
                                        Pair.create(
                                            "SendEmergencyAlertActivity",
                                            "handleEmergencyStandardForCustomDevices"
                                        ),
                                        "EMERGENCY"
                                    )
                                    // Key 0 with location services on starts the timed alert. Any
                                    // other key, or location switched off, stops the sliding
                                    // animation and finishes.
                                    if (key == 0 &&
                                        CommonLocationUtil.isLocationEnabled(activity)
                                    ) {
                                        activity.initEmergencyViews()
                                        // The timeout resource is in seconds and is converted to
                                        // milliseconds, e.g. a resource value of 10 gives a delay
                                        // of 10000.
                                        val delay = TimeUnit.SECONDS.toMillis(
                                            activity.resources
                                                .getInteger(R.integer.cat_emergency_timeout)
                                                .toLong()
                                        )
                                        STWLoggerHelper.LOGGER.d(
                                            Pair.create(
                                                "SendEmergencyAlertActivity",
                                                "handleEmergencyStandardForCustomDevices"
                                            ),
                                            "EMERGENCY",
                                            "Event down is received "
                                        )
                                        // Launched on the application-wide scope rather than the
                                        // activity, on the main dispatcher. emit does not wait for
                                        // the task, and the task is not cancelled with this
                                        // collector.
                                        MainApplication.mMainApplicationCoroutineScope.launch(
                                            Dispatchers.Main
                                        ) { activity.startEmergencyStandardTask(delay) }
                                    } else {
                                        STWLoggerHelper.LOGGER.d(
                                            Pair.create(
                                                "SendEmergencyAlertActivity",
                                                "handleEmergencyStandardForCustomDevices"
                                            ),
                                            "EMERGENCY",
                                            "Event UP is received, Stop before the configured " +
                                                "timeout, stop animation, cancel handler and " +
                                                "finish activity"
                                        )
                                        STWLoggerHelper.LOGGER.d(
                                            Pair.create(
                                                "SendEmergencyAlertActivity",
                                                "startEmergencyStandardForCustomDevices"
                                            ),
                                            "EMERGENCY",
                                            "init start emergency standard for custom devices, " +
                                                "stop the sliding animation and display the " +
                                                "emergency options"
                                        )
                                        activity.stopSliding()
                                        activity.finishIfAlive()
                                    }
                                } else {
                                    activity.finishIfAlive()
                                }
                            } else {
                                activity.finishIfAlive()
                            }
                        }
                        state is EmergencyCustomAlertState -> {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create("SendEmergencyAlertActivity", "buildEmergencyButton"),
                                "EMERGENCY",
                                "Display Send Emergency Activity for CUSTOM mode"
                            )
                            // The SOS key handler runs only when the activity was opened from a
                            // notification. Otherwise the custom state just logs.
                            if (activity.launchedFromNotification) {
                                activity.onSosKeyPressed(activity.emergencyAlertKey)
                            }
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
            }
            2 -> {
                // The emitted state object itself is changed below (backgroundCorner), so the
                // caller's instance carries AllBottom after this branch.
                val uiState = value as EmergencyCallUIState
                val controller = target as EmergencyCallButton
                // A blinking state hides the button entirely. Only a steady state is shown and
                // passed to updateState.
                if (uiState.isBlinking) {
                    controller.visibility = View.GONE
                } else {
                    controller.visibility = View.VISIBLE
                    uiState.backgroundCorner = EmergencyButtonPosition.AllBottom
                    controller.updateState(uiState)
                }
            }
            3 -> {
                val feature = value as FoldingFeature
                // Nothing happens until a listener is attached to the controller.
                val listener = (target as WindowLayoutController).listener
                if (listener != null) {
                    val pane = listener.target as SlidingPaneLayout
                    pane.x = feature
                    val transition: Transition = ChangeBounds()
                    transition.c = 300L
                    transition.d = InterpolatorFactory.create(0.2f, 0.0f, 0.0f, 1.0f)
                    // The delayed transition is begun before requestLayout so the pane's bound
                    // changes from the new folding feature are animated with the transition set
                    // just above.
                    TransitionManagerCompat.beginDelayedTransition(pane, transition)
                    pane.requestLayout()
                }
            }
            4 -> {
                val externalProcess = value as STWProcess?
                val stack = target as ProcessStackImpl
                // A null process means the row was deleted, so the stack is released instead of
                // keeping stale data. Any non-null value replaces the stack's process.
                if (externalProcess == null) {
                    Logger.i(
                        Pair.create("ProcessStackImpl", "init"),
                        "MY_BUSINESS",
                        "Process deleted from database, release stack"
                    )
                    stack.release()
                } else {
                    stack.process = externalProcess
                }
            }
            5 -> {
                val pin = value as Boolean
                val fragment = target as FilterDataListener
                fragment.enabled = pin
            }
            6 -> {
                val uiState = value as RecipientsUiState
                // While loading, only the progress bar is shown. The list and title keep their
                // previous content until a non-loading state arrives.
                if (uiState.isLoading) {
                    val band = (target as ProcessRecipientListActivity).mBinding
                    band.progressBar.visibility = View.VISIBLE
                } else {
                    val band = (target as ProcessRecipientListActivity).mBinding
                    band.progressBar.visibility = View.GONE
                    (target as ProcessRecipientListActivity).supportActionBar
                        ?.setTitle(uiState.label)
                    // A new adapter is built on every non-loading emission and stored on the
                    // activity before it is attached to the recycler view, so both references
                    // point to the same instance.
                    val newAdapter = RecipientDetailRecyclerAdapter(
                        // LoadRecipientsJob fills the list with the STWContact of each recipient.
                        uiState.recipients as List<com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact>,
                        target as ProcessRecipientListActivity
                    )
                    (target as ProcessRecipientListActivity).recipientAdapter = newAdapter
                    val b = (target as ProcessRecipientListActivity).mBinding
                    b.recyclerView.adapter = newAdapter
                }
            }
            7 -> {
                val flag = value as Boolean
                // The row update runs as a block on the main dispatcher. emit suspends until it
                // completes, so visibility changes are applied in emission order.
                withContext(
                    Dispatchers.Main,
                    RowVisibilityUpdate(target as RowVisibilityCoroutine, flag, null)
                )
            }
            // Writing the channel into the repository's state flow; a value equal to the current
            // one does not notify collectors.
            8 -> {
                val channel = value as STWVoipChannel
                (target as ChannelRepository).channelStateFlow.value = channel
            }
            9 -> {
                val flag = value as Boolean
                val flow = (target as CallFeatureController).uiState
                // Retries compare-and-set until no concurrent writer changed the value in between.
                // The new state is built only from the flag, so any other fields of the old state
                // are dropped.
                while (true) {
                    val old = flow.value
                    if (flow.compareAndSet(old, CustomChannelUIState(flag))) break
                }
            }
            10 -> {
                val ui = value as FiltersUiState
                // Only two actions are handled. FIFTH rebuilds the filter options view and THIRD
                // shows the name options; every other action is ignored.
                if (ui.action == ProcessOptionsAction.FIFTH) {
                    val fmt = target as ProcessFilterFragment
                    fmt.processFilterOptionsView
                        .setFilterData(ui.filters as List<app.filter.FilterSet>, 1, fmt, fmt)
                    // The delete-all click listener is only attached when the emitted state allows
                    // it. Visibility, however, is read from the view model's current state value
                    // at this moment.
                    if (ui.canDeleteAll) {
                        fmt.processFilterOptionsView
                            .setOnDeleteAllFiltersClickListener(
                                ClickDispatcher(fmt, 17)
                            )
                    }
                    fmt.processFilterOptionsView
                        .setDeleteAllVisibility(
                            fmt.mViewModel.uiState.value.canDeleteAll
                        )
                    (fmt.mBinding.second as android.widget.FrameLayout).removeAllViews()
                    (fmt.mBinding.second as android.widget.FrameLayout).addView(fmt.processFilterOptionsView)
                } else if (ui.action == ProcessOptionsAction.THIRD) {
                    (target as ProcessFilterFragment).showFilterByNameOptions(ui.items)
                }
            }
            11 -> {
                val sortState = value as FilterSortState
                val frag = target as ProcessTabListFragment
                // The adapter must exist before this collector runs; a null adapter throws here.
                val adapter = frag.adapter!!
                adapter.items = ProcessByTabAdapter.copyList(sortState.items)
                adapter.notifyDataSetChanged()
                // Toolbar work is skipped when the fragment has no activity, because
                // requireContext would throw while detached. The title below is still updated.
                if (frag.activity != null) {
                    frag.setFavoriteIcon(sortState.favoriteMode != 0)
                    // The filter icon follows the view model's processesState at this moment, not
                    // the emitted sort state.
                    val active = frag.mViewModel.processesState.value.hasFilters
                    LogHelper.logValue(
                        "isFilterActive = ",
                        active,
                        STWLoggerHelper.LOGGER,
                        Pair.create("ProcessTabListFragment", "refreshFilterToolbarIcon"),
                        "MY_BUSINESS"
                    )
                    if (active) {
                        frag.mBinding.filterIcon.setImageDrawable(
                            DrawableLoader.getDrawable(frag.requireContext(), R.drawable.filter_applied_ic)
                        )
                    } else {
                        frag.mBinding.filterIcon.setImageDrawable(
                            DrawableLoader.getDrawable(frag.requireContext(), R.drawable.filter_ic)
                        )
                    }
                    // The popup gets a favorites entry when at least one favorite exists, and a
                    // select-all entry when the view model's process list is non-empty. With
                    // neither, the more icon is hidden and the previous popup is left as it was.
                    val hasFav = sortState.favoriteCount > 0
                    val items = ArrayList<ValviRoTimerState>()
                    if (hasFav) {
                        items.add(ValviRoTimerState(R.drawable.favorite_on, R.string.process_tab_font_expand))
                    }
                    if (!frag.mViewModel.processesState.value.items.isEmpty()) {
                        items.add(ValviRoTimerState(R.drawable.select_all, R.string.process_tab_select_all))
                    }
                    if (items.isNotEmpty()) {
                        frag.loadingDialog = ListPopupMenu(
                            frag.requireContext(),
                            items,
                            CallbackDispatcher(frag, 25)
                        )
                        frag.mBinding.moreIcon.visibility = View.VISIBLE
                    } else {
                        frag.mBinding.moreIcon.visibility = View.GONE
                    }
                }
                // The title is the tab name upper-cased in the default locale followed by the
                // count wrapped in " (" and ")", e.g. a tab argument "open" with 12 items is built
                // from "OPEN" and the formatted 12. A missing tab argument gives an empty name.
                val count = sortState.items.size
                val typeLabel = frag.arguments?.getString("extra_tab_name").orEmpty()
                val suffix = StringFormatter.format(count, " (", ")")
                val locale = Locale.getDefault()
                val upper = typeLabel.uppercase(locale)
                val finalTitle = StringFormatter.join(upper, suffix)
                frag.mBinding.titleText.text = finalTitle
            }
            12 -> {
                // The emitted value is not read. Any emission reloads the store unless its cache
                // currently holds a ProcessTabBinding state.
                val store = target as ProbeConfigFragment
                if (store.cache.currentState() !is ProcessTabBinding) {
                    store.reload(true)
                }
            }
            14 -> {
                val enabled = value as Boolean
                // Kind 14: the lone worker protection feature flag of the emergency settings
                // (ValviRoFeatureCollector).
                val flow = (target as EmergencySettingsViewModel).valviRoState
                while (true) {
                    val old = flow.value
                    if (flow.compareAndSet(old, ValviRoProtectionUiState(enabled))) break
                }
            }
            15 -> {
                val flag = value as Boolean
                // Unlike kinds 9, 14 and 21, this loop copies the old state with the new flag, so
                // the state's other fields survive the update.
                val flow = (target as StorageSettingsViewModel).uiState
                while (true) {
                    val old = flow.value
                    if (flow.compareAndSet(old, old.copy(flag))) break
                }
            }
            16 -> {
                val result = value as STWSubscriberDetails?
                if (result != null) {
                    withContext(Dispatchers.Main) {
                        SubscriberDetailsObserver(
                            result,
                            target as ContactBusinessDetailActivityKt
                        ).observe()
                    }
                }
            }
            17 -> {
                // Order matters: the query is stored and the adapter's highlight text refreshed
                // first, then onSearchChanged runs, and finally the full contact list is filtered
                // with the stored query and pushed to the adapter.
                val text = value as String
                LogHelper.logValue(
                    "content = ",
                    text,
                    STWLoggerHelper.LOGGER,
                    Pair.create("MBGroupSelectionActivity", "handleSearch"),
                    "CONTACT"
                )
                val activity = target as MBGroupSelectionActivity
                activity.searchQuery = text
                activity.mContactsAdapter.searchText = text
                activity.mContactsAdapter.notifyDataSetChanged()
                activity.onSearchChanged()
                val filtered = ContactListViewModel.filterContacts(activity.searchQuery, activity.allContacts)
                activity.mContactsAdapter.updateItems(filtered)
            }
            18 -> {
                val finished = value as Boolean
                // Only a false value triggers work. The reload is launched in the widget's view
                // model scope and is not awaited, so emit returns at once and the job is cancelled
                // with that scope.
                if (!finished) {
                    val viewModel = target as DoodleWidget
                    viewModel.viewModelScope.launch { collectStateCoroutine(viewModel, ReloadEvent) }
                }
            }
            19 -> {
                val result = value as Boolean
                // A false value starts the auto-save timer with the application context, so the
                // timer does not hold on to an activity.
                if (!result) {
                    val context = MainApplication.context
                    (target as ProcessFormModelView).startAutoSaveTimer(context)
                }
            }
            20 -> {
                val state = value as ShareMeetingRoomUIState
                val fragment = target as ShareMeetingRoomFragment
                if (state.isLoading) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("ShareMeetingRoomFragment", "displayProgressDialog"),
                        "VOIP",
                        "show progress dialog"
                    )
                    // The null check keeps repeated loading states from stacking a second dialog.
                    // The dialog is kept in callback until a non-loading state dismisses it and
                    // clears the field.
                    if (fragment.callback == null) {
                        fragment.callback = ProgressDialogs.show(
                            fragment.activity,
                            null, null, false
                        )
                    }
                } else {
                    fragment.callback?.let {
                        it.dismiss()
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("ShareMeetingRoomFragment", "dismissProgressDialog"),
                            "VOIP",
                            "dismiss progress dialog"
                        )
                        fragment.callback = null
                    }
                }
                // Binding is read with safe calls, so once the fragment's view is gone these view
                // updates are skipped while the dialog handling above still runs.
                if (state.calendarInvite) {
                    fragment.binding?.shareLayout?.visibility = View.VISIBLE
                } else {
                    fragment.binding?.shareLayout?.visibility = View.GONE
                }
                fragment.binding?.editText?.setText(state.selectedPeriod)
            }
            21 -> {
                val selected = value as Boolean
                val flow = (target as ProcessContactSelectedPictureViewModel).uiState
                while (true) {
                    val old = flow.value
                    if (flow.compareAndSet(old, ProcessContactSelectedPictureUIState(selected))) break
                }
            }
            22 -> {
                val conversation = value as STWConversation
                // The conversation is handed to the handler on the main dispatcher, and emit waits
                // for that block to finish.
                withContext(
                    Dispatchers.Main,
                    ConversationCoroutine(
                        target as ConversationHandler,
                        conversation,
                        null
                    )
                )
            }
            23 -> {
                // The pair must carry the session id first and the selected contact second. Either
                // element of the wrong type throws ClassCastException.
                val pair = value as android.util.Pair<*, *>
                val sessionId = pair.first as String
                val contact = pair.second as STWSingleContact
                (target as BaseVoipActivity).onContactSelected(contact, sessionId)
            }
            24 -> {
                val sessionId = value as String
                val repo = target as PttRepository
                val call = repo.pttCall
                // With no active call the mode state is left unchanged. Otherwise a call whose
                // session matches the emitted id switches the mode Off, and any other session
                // switches it On.
                if (call != null) {
                    if (call.sessionIdentifier == sessionId) {
                        repo.callModeState.value = OffState.INSTANCE
                    } else {
                        repo.callModeState.value = OnState.INSTANCE
                    }
                }
            }
            25 -> {
                // The channel is emitted into the holder's flow first and only then given to the
                // handler, so the handler runs after the flow emission returns.
                val channel = value as EmergencyChannel
                (target as FlowHolder).flow.emit(channel)
                (target as FlowHolder).handler.handle(channel)
            }
            // Forwarding into a channelFlow producer. send suspends while the channel is full and
            // throws if the channel is already closed, which stops the upstream collection.
            26 -> {
                (target as SendChannel<Any?>).send(value)
            }
            // Only Unit values are accepted here. They are forwarded as plain signals to a Unit
            // send channel.
            27 -> {
                val dummy = value as Unit
                (target as SendChannel<Unit>).send(dummy)
            }
            else -> {
                // Every kind not listed above, such as 13 or any value above 27, lands here and
                // needs an ItemClickCallback value with a CoroutineOwner target. The update runs
                // in the owner's own coroutine context and emit waits for it.
                val item = value as ItemClickCallback
                withContext(
                    (target as CoroutineOwner).context,
                    UpdateTask(item, target as CoroutineOwner, null)
                )
            }
        }
    }
}
