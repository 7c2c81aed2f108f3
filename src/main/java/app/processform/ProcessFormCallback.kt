/*
 * Reacts to the process form activity's asynchronous results, with the integer kind choosing which
 * reaction runs for the value passed in. Each branch casts the value to the type it expects: a
 * Boolean, String, Int, error object, list or validation result. A value of any other type, or
 * null where a non-null type is expected, throws at the cast. Branches chain by building further
 * instances with other kinds: kind 5 starts cancellation and reports back through kind 13, and
 * kind 14 hands kind 4 to the recipient check and kind 2 to the history observer. Kind 14 also
 * sets up the badge, the access flow and the event subscriptions that the form depends on.
 */
package app.processform

import com.dormeren.smartms.R

import android.os.Bundle
import android.util.Pair
import android.widget.Toast
import app.api.ForwardingEventListener
import app.pagetab.ActiveCallInfo
import app.pagetab.BadgeManager
import app.callbacks.FunctionObserver
import app.category.loadCategory
import lifecycle.collectLifecycleFlow
import app.config7.AppConfig
import app.dialog.DialogHelper
import app.dispatch3.DialogClickListener2
import app.process3.cancelProcessCoroutine
import app.process3.checkRecipientCoroutine
import app.process3.ProcessEventHandler
import app.process3.ProcessFormModelView
import app.process3.resetProcessDataJob
import app.settings.MyBusinessNotAllowedRecipientsDialogFragment
import app.util3.AppHelper
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessExternalInformationWidgetReceived
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ValidationResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mybusiness.navigation.MBNavigationManager

/**
 * Callbacks of [ProcessFormActivity], the behaviour is selected by [kind].
 */
class ProcessFormCallback(val activity: ProcessFormActivity, val kind: Int) : (Any?) -> Unit {
    /**
     * Dispatches on kind. Any kind not matched below, including negative ones, falls into the else
     * branch, which expects a process object. Result branches for network operations dismiss the
     * loading dialog themselves, so whoever showed it relies on these branches to take it down.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // Kinds 0, 7, 9 and 22 share one pattern: true picks the error dialog and false
                // the warning dialog, each with the same argument (1, 4, 2 or 3 respectively).
                val isError = value as Boolean
                if (isError) {
                    activity.showProcessErrorDialog(1)
                } else {
                    activity.showProcessWarningDialog(1)
                }
            }
            1 -> {
                // This cast only checks the type; the error's contents are not read, and the toast
                // always shows the same fixed message.
                value as MyBusinessError
                // Called on the class rather than on the activity instance, so it does not depend
                // on which activity object this callback holds.
                ProcessFormActivity.dismissLoadingDialog()
                Toast.makeText(activity, R.string.error_dialog_message, Toast.LENGTH_SHORT).show()
            }
            2 -> {
                // This kind is observed on the history version LiveData further down, so the text
                // is the current history info. A null value both clears the text and hides the
                // bar, rather than only hiding it.
                val text = value as String?
                if (text != null) {
                    activity.mBinding.activityProcessFormSnakeInfo.setInfoText(text)
                    activity.mBinding.activityProcessFormSnakeInfo.isVisible = true
                } else {
                    activity.mBinding.activityProcessFormSnakeInfo.setInfoText("")
                    activity.mBinding.activityProcessFormSnakeInfo.isVisible = false
                }
            }
            3 -> {
                val editMode = value as Boolean
                if (editMode) {
                    activity.initViews()
                }
            }
            4 -> {
                // Kind 14 passes this branch as the recipient check's callback, so the value is
                // the process UUID.
                val processUUID = value as String
                val fragmentManager = activity.supportFragmentManager
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "MyBusinessNotAllowedRecipientsDialogFragment",
                        "MyBusinessNotAllowedRecipientsDialogFragment"
                    ),
                    "MY_BUSINESS_PROCESS",
                    "instanciate fragment"
                )
                val dialogFragment =
                    MyBusinessNotAllowedRecipientsDialogFragment()
                val args = Bundle()
                // The UUID goes into the fragment's arguments bundle under "process_item", which
                // Android restores with the fragment when it is recreated.
                args.putString("process_item", processUUID)
                dialogFragment.arguments = args
                // The same string serves as both the log tag and the fragment manager tag, which
                // lets the dialog be found by that tag later.
                dialogFragment.show(
                    fragmentManager,
                    "MyBusinessNotAllowedRecipientsDialogFragment"
                )
            }
            5 -> {
                val isVisible = value as Boolean
                if (isVisible) {
                    // The loading dialog is shown before the coroutine starts and is taken down by
                    // kind 13 on a result, or by kind 20 on a delete error.
                    activity.showLoadingDialog()
                    val viewModel = activity.viewModel
                    val cancelCallback = ProcessFormCallback(activity, 13)
                    val errorCallback = ProcessFormBackPressedCallback(activity, 1)
                    // Runs on the IO dispatcher inside viewModelScope, so the cancellation is
                    // dropped if the view model is cleared. The activity reference is captured for
                    // the whole coroutine.
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        cancelProcessCoroutine(
                            viewModel,
                            activity,
                            cancelCallback,
                            errorCallback
                        )
                    }
                }
            }
            6 -> {
                // Kinds 6 and 11 behave the same. The list is cast to List<String> without
                // checking its elements, so a non-string item fails only when resetProcessDataJob
                // uses it.
                val recipients = value as List<*>
                val viewModel = activity.viewModel
                // viewModelScope launches on the main dispatcher by default, unlike kind 5 and
                // kind 14, which switch to IO.
                viewModel.viewModelScope.launch {
                    @Suppress("UNCHECKED_CAST")
                    resetProcessDataJob(viewModel, recipients as List<String>)
                }
            }
            7 -> {
                val isError = value as Boolean
                if (isError) {
                    activity.showProcessErrorDialog(4)
                } else {
                    activity.showProcessWarningDialog(4)
                }
            }
            8 -> {
                // The string is only type-checked; the toast text is fixed.
                value as String
                Toast.makeText(activity, R.string.delete_process_error_dialog_message, Toast.LENGTH_SHORT)
                    .show()
            }
            9 -> {
                val isError = value as Boolean
                if (isError) {
                    activity.showProcessErrorDialog(2)
                } else {
                    activity.showProcessWarningDialog(2)
                }
            }
            10 -> {
                value as MyBusinessError
                ProcessFormActivity.dismissLoadingDialog()
                Toast.makeText(activity, R.string.reset_process_error, Toast.LENGTH_SHORT).show()
            }
            11 -> {
                val blackList = value as List<*>
                val viewModel = activity.viewModel
                viewModel.viewModelScope.launch {
                    @Suppress("UNCHECKED_CAST")
                    resetProcessDataJob(viewModel, blackList as List<String>)
                }
            }
            12 -> {
                // The position goes straight to the RecyclerView, which decides how to handle a
                // value past the end of its adapter.
                val position = value as Int
                activity.mBinding.activityProcessFormRecycler.scrollToPosition(position)
            }
            13 -> {
                // This is the result callback created in kind 5. Success shows a toast and closes
                // the form. Failure keeps the form open and offers the no-network dialog, keyed by
                // its tag and the archive flag.
                val isSuccessful = value as Boolean
                ProcessFormActivity.dismissLoadingDialog()
                if (isSuccessful) {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.delete_process_success),
                        Toast.LENGTH_SHORT
                    ).show()
                    activity.finish()
                } else {
                    activity.showOnceDialog(
                        R.string.ask_cancel_process_no_network,
                        "ask_cancel_process_no_network_dialog",
                        AppConfig.enableArchive
                    )
                }
            }
            14 -> {
                // When true, the views are rebuilt and a recipient check starts. Everything after
                // this if block runs whatever the value is.
                val process = value as Boolean
                if (process) {
                    activity.initViews()
                    val viewModel = activity.viewModel
                    val submitCallback = ProcessFormCallback(activity, 4)
                    val currentProcess = viewModel.process
                    if (currentProcess != null) {
                        // The sender may have no phone list or an empty one. In both cases
                        // senderViaKey stays null and the check runs without it. With phones [p1,
                        // p2], only p1's international number is used.
                        val senderPhones = viewModel.getPhones(currentProcess.sender)
                        var firstSenderPhone: STWPhone? = null
                        if (senderPhones != null) {
                            firstSenderPhone = senderPhones.firstOrNull()
                        }
                        var senderViaKey: String? = null
                        if (firstSenderPhone != null) {
                            senderViaKey = firstSenderPhone.internationalNumber
                        }
                        // The locals are copied before the launch, so the coroutine works on
                        // values fixed at this moment instead of re-reading them from the view
                        // model.
                        viewModel.viewModelScope.launch(Dispatchers.IO) {
                            val viaKeyValue: String? = senderViaKey
                            val activityArg: ProcessFormActivity = activity
                            val successCallbackArg: ProcessFormCallback = submitCallback
                            checkRecipientCoroutine(
                                activityArg,
                                viaKeyValue,
                                currentProcess,
                                viewModel,
                                successCallbackArg
                            )
                        }
                    }
                }
                // Runs even when the value is false, using the view model's current process UUID.
                loadCategory(activity.viewModel.processUUID)

                // Badge info for the current process
                val processUuid = activity.viewModel.processUUID
                val activeCallInfo = ActiveCallInfo(18)
                // An empty UUID leaves the badge info's key at whatever ActiveCallInfo sets by
                // default.
                if (processUuid.isNotEmpty()) {
                    activeCallInfo.key = processUuid
                }
                // Replaces the badge manager's current entry with this process, overwriting any
                // earlier one.
                BadgeManager.getInstance().current = activeCallInfo
                // Verify access to MyBusiness
                // Each value is logged; the form is finished once My Business is no longer allowed
                // (a repeated false calls finish() again).
                activity.collectLifecycleFlow(activity.viewModel.isMyBusinessAllowed) { allowed: Boolean ->
                    STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "initObservers"), "MY_BUSINESS_PROCESS", "isMyBusinessAllowed : $allowed")
                    if (!allowed) activity.finish()
                }

                // One listener receives the main process events directly and receives list-deleted
                // events through a forwarder, so both paths end in the same handler.
                val viewModel = activity.viewModel
                // Handles the form's process events (and, through the forwarder below, the list
                // deletion).
                val call = ProcessFormEventListener(activity)
                // Process events
                if (viewModel.editMode != 3) {
                    // All three subscriptions are skipped when editMode is 3. Each event is passed
                    // through a fresh ProcessEventHandler, whose result is cast to Boolean to
                    // decide whether the event is accepted: kind 2 for the main events, kind 3 for
                    // list deletion and kind 4 for widget data.
                    STWProcessApi.subscribeFor(
                        activity,
                        *arrayOf(
                            "mybusiness.process_OWN.success",
                            "mybusiness.process_OWN.failure",
                            "mybusiness.process_UPLOAD.error",
                            "mybusiness.process_UPLOAD.error",
                            "mybusiness.process.updated",
                            "mybusiness.process.update.success",
                            "mybusiness.process_UPLOAD.failure",
                            "mybusiness.process_DOWNLOAD.failure",
                            "mybusiness.process_DOWNLOAD.finished",
                            "mybusiness.process.cancel.schedule.Success",
                            "mybusiness.process_OWN.changed",
                            "mybusiness.process_OWN.overwritten.read",
                            "mybusiness.process.cancel.repeat.success",
                            "mybusiness.process.cancel.repeat.failure"
                        ),
                        filter = { ProcessEventHandler(viewModel, 2)(it) as Boolean },
                        listener = call
                    )

                    // Process list deleted notification
                    STWProcessApi.subscribeFor(
                        activity,
                        *arrayOf("mybusiness.process.list.deleted"),
                        filter = { ProcessEventHandler(viewModel, 3)(it) as Boolean },
                        listener = ForwardingEventListener(call, 1)
                    )

                    // External widget information notification
                    STWProcessApi.subscribeFor(
                        arrayOf("mybusiness.widget.external.information.received"),
                        { ProcessEventHandler(viewModel, 4)(it) as Boolean },
                        // The received data goes into the external widget of the open form.
                        STWEventListener<STWEvent> { event ->
                            val received = event as MyBusinessExternalInformationWidgetReceived
                            // The cast assumes only widget-received events pass the filter. If the
                            // view model holds no form yet, the safe call skips the data without
                            // any error.
                            viewModel.processForm?.handleExternalInformationData(received.widgetUUID, received.dataJson)
                        }
                    )
                }

                // Handle history
                val historyVersionLiveData =
                    activity.viewModel.historyVersion
                // Kind 2 is wrapped in a FunctionObserver and tied to the activity's lifecycle, so
                // updates stop once the activity is destroyed.
                val historyVersionChangeObserver = ProcessFormCallback(activity, 2)
                historyVersionLiveData.observe(
                    activity,
                    FunctionObserver(2, historyVersionChangeObserver)
                )

                AppHelper(activity.viewModel, activity)
            }
            15 -> {
                val isSuccessful = value as Boolean
                if (isSuccessful) {
                    activity.initViews()
                }
            }
            16 -> {
                val isSuccessful = value as Boolean
                if (isSuccessful) {
                    activity.initViews()
                }
            }
            17 -> {
                val isSuccessful = value as Boolean
                if (isSuccessful) {
                    activity.initViews()
                }
                // Shown whether or not the refresh succeeded, after initViews when it did.
                activity.showLeadOverriddenDialog()
            }
            18 -> {
                val isSuccess = value as Boolean
                if (isSuccess) {
                    activity.initViews()
                }
            }
            19 -> {
                val isSuccessful = value as Boolean
                if (isSuccessful) {
                    activity.initViews()
                }
                // The not-synced dialog appears only when no sync is running, editMode is 1, the
                // process is not in its submitted state (currentVersion 0 with draft 1) and its
                // status is not "canceled". With no process stack every test passes, so editMode 1
                // alone shows the dialog.
                val isDownloading =
                    activity.viewModel.processStack?.process?.isSyncInProgress == true
                val hasBeenSubmitted =
                    (activity.viewModel.processStack?.process?.currentVersion == 0
                            && activity.viewModel.processStack?.process?.currentDraftVersion == 1)
                if (!isDownloading && activity.viewModel.editMode == 1 && !hasBeenSubmitted && "canceled" != activity.viewModel.processStack?.process?.status) {
                    DialogHelper.showDialog(
                        activity, null,
                        activity.getString(R.string.process_not_sync), R.string.ok,
                        0, 0, true,
                        DialogClickListener2(9),
                        null
                    )
                }
            }
            20 -> {
                value as MyBusinessError
                ProcessFormActivity.dismissLoadingDialog()
                Toast.makeText(activity, R.string.error_delete_process_message, Toast.LENGTH_LONG)
                    .show()
            }
            21 -> {
                // Submit path. An invalid result is logged and its errors are shown; a valid one
                // leads either to a direct save or to the contact picker.
                val validationResult = value as ValidationResult
                if (!validationResult.isValid()) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create(
                            "ProcessFormActivity",
                            "submitProcess"
                        ),
                        "MY_BUSINESS",
                        "Process validation failed!"
                    )
                    activity.showValidationErrors(validationResult)
                } else {
                    val processStack = activity.viewModel.processStack
                    if (processStack != null) {
                        val savedRecipients = processStack.savedRecipients
                        // A current step is considered only when auto routing is on. Otherwise
                        // every variable keeps its null or false default and the picker opens with
                        // no restrictions.
                        val currentStep =
                            if (processStack.processForm.isAutoRoutingEnabled) processStack.processForm.currentStep else null
                        var availableRecipients: List<RecipientModel>? =
                            null
                        var allowedList: ArrayList<RecipientModel>? = null
                        var groupManager: String? = null
                        var isAutoGroupRecipientListSelectable = false
                        if (currentStep != null) {
                            availableRecipients = currentStep.submitRecipients
                            val manualRouting = currentStep.manualRouting

                            // With manual routing, the picker is limited to that routing's
                            // recipients, list type and group flag. The selected recipients are
                            // appended to the step's submit recipients, so submit [A] plus
                            // selected [B] gives [A, B], and with no submit list the result is
                            // just [B].
                            if (manualRouting != null) {
                                allowedList = manualRouting.recipients
                                groupManager = manualRouting.listType
                                isAutoGroupRecipientListSelectable =
                                    manualRouting.selectRecipientsFromGroup
                                availableRecipients =
                                    if (availableRecipients == null) manualRouting.selectedRecipients else
                                        availableRecipients + manualRouting.selectedRecipients
                            } else if (availableRecipients != null) {
                                // A step without manual routing but with submit recipients skips
                                // the picker entirely and saves straight away. The return exits
                                // invoke, so the picker below is not opened.
                                activity.saveProcess(
                                    validationResult.processName,
                                    availableRecipients as List<Pair<String, Any>>
                                )
                                return
                            }
                        }

                        // Reached with auto routing off, with no current step, with manual
                        // routing, or with a step that has neither. The request tag is "submit- "
                        // followed by the UUID, and the picked result goes to
                        // ContactPickResultHandler kind 0.
                        MBNavigationManager.openContactSelectionActivity(
                            activity,
                            "submit- " + activity.viewModel.processUUID,
                            activity.viewModel.processUUID, false, true,
                            allowedList, savedRecipients as Array<String?>?,
                            availableRecipients, groupManager,
                            isAutoGroupRecipientListSelectable,
                            processStack.processForm.isRecipientPreselectionEnabled,
                            ContactPickResultHandler(activity, validationResult, 0)
                        )
                    }
                }
            }
            22 -> {
                val isError = value as Boolean
                if (isError) {
                    activity.showProcessErrorDialog(3)
                } else {
                    activity.showProcessWarningDialog(3)
                }
            }
            23 -> {
                val errorCode = value as String
                // Only this exact code leads to the ownership dialog, and only when a process
                // stack exists. With a null stack this code shows nothing at all, while any other
                // code shows the generic toast.
                if ("ERROR_PROCESS_ALREADY_OWNED" == errorCode) {
                    val pStack = activity.viewModel.processStack
                    if (pStack != null) {
                        // The owner name and label are inserted in this order, so the placeholders
                        // in the string resource must expect them in the same order.
                        val errorMessage = String.format(
                            activity.getString(R.string.error_delete_process_message_owned_by_me),
                            pStack.process.ownerName,
                            pStack.process.label
                        )

                        DialogHelper.showDialog(
                            activity, activity.getString(R.string.process_outdated),
                            errorMessage,
                            R.string.ok,
                            0,
                            0,
                            true,
                            DialogClickListener2(10),
                            null
                        )
                            .show()
                    }
                } else {
                    Toast.makeText(
                        activity,
                        R.string.error_delete_process_title,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            24 -> {
                // Complete path, which mirrors the submit path. Auto routing confirms directly
                // with the routing model's complete recipients, or with an empty list when there
                // are none, and never opens the picker.
                val validationResult = value as ValidationResult
                if (!validationResult.isValid()) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create(
                            "ProcessFormActivity",
                            "completeProcess"
                        ),
                        "MY_BUSINESS",
                        "Process validation failed!"
                    )
                    activity.showValidationErrors(validationResult)
                } else {
                    val processStack =
                        activity.viewModel.processStack
                    if (processStack != null) {
                        if (processStack.processForm.isAutoRoutingEnabled) {
                            var selectedStepRecipients = ArrayList<RecipientModel>()
                            val completeRecipients = processStack.processForm.autoRoutingModel?.completeRecipients
                            if (completeRecipients != null) {
                                selectedStepRecipients = completeRecipients
                            }
                            activity.confirmCompleteProcess(
                                validationResult.processName,
                                selectedStepRecipients as ArrayList<Pair<String, Any>>
                            )
                        } else {
                            val savedRecipients = processStack.savedRecipients
                            // Without auto routing the picker opens under "complete- " plus the
                            // UUID, with the two mode flags reversed compared with submit and no
                            // restriction lists. Its result goes to ContactPickResultHandler kind
                            // 1.
                            MBNavigationManager.openContactSelectionActivity(
                                activity,
                                "complete- " + activity.viewModel.processUUID,
                                activity.viewModel.processUUID, true, false,
                                null,
                                savedRecipients as Array<String?>?,
                                null,
                                null as String?, false,
                                processStack.processForm.isRecipientPreselectionEnabled,
                                ContactPickResultHandler(activity, validationResult, 1)
                            )
                        }
                    }
                }
            }
            25 -> {
                // Send result. The toast appears before the outcome is checked. Success then
                // closes the form, while failure keeps it open and offers the no-network dialog.
                val isSuccessful = value as Boolean
                ProcessFormActivity.dismissLoadingDialog()
                Toast.makeText(
                    activity,
                    activity.getString(R.string.send_process_success),
                    Toast.LENGTH_SHORT
                ).show()
                if (!isSuccessful) {
                    activity.showOnceDialog(
                        R.string.ask_submit_process_no_network,
                        "ask_submit_process_no_network_dialog",
                        AppConfig.enableSearchHistory
                    )
                } else {
                    activity.finish()
                }
            }
            26 -> {
                value as MyBusinessError
                ProcessFormActivity.dismissLoadingDialog()
                Toast.makeText(
                    activity,
                    activity.getString(R.string.send_process_error),
                    Toast.LENGTH_SHORT
                ).show()
            }
            27 -> {
                val isSuccessful = value as Boolean
                ProcessFormActivity.dismissLoadingDialog()
                // The missing-tag toast is independent of success, so a successful completion
                // without a tag shows it and then finishes the activity.
                val processTag = activity.viewModel.processStack?.process?.tag
                if (processTag == null || processTag.isEmpty()) {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.complete_process_error_no_tag),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                if (!isSuccessful) {
                    activity.showOnceDialog(
                        R.string.ask_complete_process_no_network,
                        "ask_complete_process_no_network_dialog",
                        AppConfig.enableForwarding
                    )
                } else {
                    activity.finish()
                }
            }
            28 -> {
                value as MyBusinessError
                ProcessFormActivity.dismissLoadingDialog()
                Toast.makeText(
                    activity,
                    activity.getString(R.string.complete_process_error),
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {
                // The process is only type-checked. Validation reports through kind 3, which
                // rebuilds the views only on true.
                value as STWProcess
                activity.viewModel.validateForm(activity, ProcessFormCallback(activity, 3)
                )
            }
        }
    }
}
