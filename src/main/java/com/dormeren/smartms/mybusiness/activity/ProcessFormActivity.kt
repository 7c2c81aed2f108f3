/*
 * Shows a business process form and drives the actions a user can take on it: taking or releasing
 * the lead, saving, submitting, completing, cancelling, duplicating, forwarding, and cancelling a
 * repeat or a schedule. onCreate reads the entrance type and the process or template UUID from the
 * intent extras and finishes on anything missing. It then starts a view-model coroutine that loads
 * the process; initViews and the menu code read the loaded viewModel.processStack and return early
 * or fall back while it is null. The floating action menu (updateFloatingMenu) and the toolbar
 * menu (onPrepareOptionsMenu) take their visibility from the same process fields: status, sync
 * flag, edit mode, current version, ownership and schedule. Most work is handed to the view model
 * or to small callback objects built from this activity and an integer argument. The loading
 * dialog sits in a shared holder so the static dismissLoadingDialog can close it from anywhere.
 */
package com.dormeren.smartms.mybusiness.activity

import app.dispatch3.DispatchLambda
import adapter.BlockWidgetAdapter
import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.StringRes
import android.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.callbacks.ActivityLambda
import app.callbacks.MultiTargetAction
import app.callbacks.BackPressedHandler
import app.resources.ColorResolver
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ValidationResult
import app.config7.AppConfig
import app.databinding.MyBusinessBaseBinding
import dialogs.DialogHelper
import app.util.CallbackDialogClickListener
import app.common.CancelScheduleConfirmationListener
import dialoglistener.ConfirmDialogListener
import app.category.RoomCoroutineHelper
import app.messaging2.ProcessFormMenuActionCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lifecycle.collectLifecycleFlow
import app.mybusiness.listeners.DialogHolder as LoadingView
import app.notification3.AntiVirusNotification
import preferences.PreferenceHelper
import app.processform.CancelProcessDialogListener
import app.processform.FormScrollListener
import app.processform.ProcessFormAction
import app.processform.ProcessFormCallback
import app.processform.ProcessFormClickListener
import app.processform.NetworkWarningDialogListener
import app.processform.ProcessFormDialogListener
import app.processform.ProcessFormEnabledLambda
import app.processform.ProcessFormEventListener
import app.processform.ProcessFormInvokeListener
import app.processform.SearchEditorActionListener
import app.process.util.ProcessQueryHelper
import ui.text.widget.WidgetTextWatcher
import app.util.DateUtils2
import app.util.LanguageUtil
import app.util.ListUtils
import app.util.RecipientUtil
import app.util.StringUtils
import app.process3.DuplicateProcessTask
import app.process3.LaunchConferenceCallJob
import app.process3.LoadProcessPreviewJob
import app.process3.openConversationJob
import app.process3.openProcessCoroutine
import app.process3.ProcessActionHandler
import app.process3.stopRepeatCoroutine
import com.dormeren.smartms.mybusiness.viewmodel.CancelScheduleAction
import app.process3.ProcessEventHandler
import app.process3.ProcessFormModelView
import app.process3.submitProcessCoroutine
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel
import java.util.Locale

/**
 * Screen that hosts one process form. It keeps almost no state of its own beyond view references
 * and dialogs, and reads the loaded process from viewModel, so that data outlives the views when
 * they are rebuilt.
 */
class ProcessFormActivity : OpenIdActivity() {
    /**
     * Assigned in onCreate right after super.onCreate. Every view access in the class goes through
     * it, so any method that touches views before that assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBinding: MyBusinessBaseBinding
    /**
     * Created in initViews from the loaded form's blocks and then attached to the recycler. Being
     * lateinit, it holds no value until a form has been loaded.
     */
    lateinit var mAdapter: BlockWidgetAdapter
    /**
     * Activity-scoped view model from the androidx viewModels delegate. It carries the loaded
     * processStack, the entrance type in version, editMode, the UUIDs and the isAutoSubmitted flag
     * that most methods here branch on. Its viewModelScope runs the load, save and action
     * coroutines.
     */
    val viewModel: ProcessFormModelView by viewModels()
    /**
     * Remembers the last take-the-lead-overwritten dialog, so showLeadOverriddenDialog, which runs
     * on every onResume, can dismiss one that is still showing instead of stacking a second on
     * top.
     */
    var leadOverriddenDialog: AlertDialog? = null
    /**
     * Receives the activity's intent, with the picked media URI set as its data, from
     * handleMediaPickerResult. While it is null, a picked URI is still resolved but handed to
     * nobody.
     */
    var mediaCallback: ((Any?) -> Unit)? = null

    /**
     * Created once with the activity and set on the section bar each time initSectionsView runs,
     * so repeated calls reuse the same listener instance.
     */
    private val sectionSwitchListener = ProcessFormEventListener(this)

    /**
     * Handles back presses once initViews registers it. Until then the dispatcher falls back to
     * its default behaviour for back and for the toolbar up arrow alike.
     */
    @JvmField val backPressedCallback = BackPressedHandler(this, 6)

    /**
     * Converts fixed dp offsets to pixels with the display density and adds the system insets.
     * With density 3 and a right inset of 30 px, the floating menu's right margin becomes 45 + 30
     * = 75 px. In right-to-left locales the margin goes on the left instead, next to the left
     * inset, so the menu stays on the layout's end side. The header gets 20 dp plus the side
     * insets horizontally, while its top and bottom padding ignore the insets.
     */
    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        val params = mBinding.activityProcessFormFloatingMenu.layoutParams as CoordinatorLayout.LayoutParams
        if (LanguageUtil.isRightToLeftLocale()) {
            params.leftMargin = (15 * resources.displayMetrics.density).toInt() + left
        } else {
            params.rightMargin = (15 * resources.displayMetrics.density).toInt() + right
        }
        // Reassigning layoutParams applies the changed margin; mutating the params object alone
        // does not request a new layout.
        mBinding.activityProcessFormFloatingMenu.layoutParams = params
        mBinding.activityProcessFormHeader.setPadding(
            left + (20 * resources.displayMetrics.density).toInt(),
            (5 * resources.displayMetrics.density).toInt(),
            right + (20 * resources.displayMetrics.density).toInt(),
            (10 * resources.displayMetrics.density).toInt()
        )
    }

    /**
     * Only the bottom padding is replaced, with the keyboard inset, so the root's existing left,
     * top and right padding is kept when the keyboard opens or closes.
     */
    override fun applyImePadding(bottom: Int) {
        val root = mBinding.root
        root.setPadding(root.paddingLeft, root.paddingTop, root.paddingRight, bottom)
    }

    /**
     * Treats a name that is null, empty or only whitespace as missing, so "   " fails just like
     * "". On failure it recolors the label, moves focus to the edit field and marks it selected.
     * On success it restores the color resolved from themeColorPrimary and clears the selection,
     * undoing an earlier failure. Save and cancel from the toolbar menu both call it first and do
     * nothing when it returns false.
     */
    fun checkProcessName(): Boolean {
        if ((viewModel.processName.value ?: "").trim().length == 0) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ProcessFormActivity", "checkProcessName"), "MY_BUSINESS",
                "The process name is empty!"
            )
            mBinding.activityProcessFormProcessNameLabel.setTextColor(ContextCompat.getColor(this@ProcessFormActivity, R.color.ui_frozen))
            mBinding.activityProcessFormProcessNameEdit.requestFocus()
            mBinding.activityProcessFormProcessNameEdit.isSelected = true
            return false
        }
        mBinding.activityProcessFormProcessNameLabel.setTextColor(ProcessQueryHelper.resolveThemeColor(this@ProcessFormActivity, R.attr.themeColorPrimary, R.color.ui_white))
        mBinding.activityProcessFormProcessNameEdit.isSelected = false
        return true
    }

    /**
     * Asks for confirmation before completing the process, unless the user disabled the confirmation
     */
    fun confirmCompleteProcess(actionName: String, actionParams: ArrayList<*>?) {
        // The same callback either goes into the ask-again dialog listener or is invoked at once
        // with true when the "ask_complete_process_dialog" preference is false. The completion
        // path is therefore identical whether or not a dialog was shown. When the key has never
        // been written, the default comes from AppConfig.enableReadReceipts.
        val completeCallback = MultiTargetAction(this, actionName, 3, actionParams)
        if (PreferenceHelper.getSharedPreferences(this).getBoolean("ask_complete_process_dialog", AppConfig.enableReadReceipts)) {
            app.dialog.DialogHelper.showAskAgainDialog(
                this,
                getString(2132018389),
                getString(2132018388),
                2132017766,
                2132017763, R.string.dialog_global_ask_again_message,
                true,
                ConfirmDialogListener(this, completeCallback)
            )
        } else {
            completeCallback.invoke(true)
        }
    }

    /**
     * Save process
     */
    fun saveProcess(preSaveActionName: String, preSaveActionParams: List<*>?) {
        // The loading dialog is shown before anything else and stays up until some callback calls
        // dismissLoadingDialog. The auto-save timer is stopped before submitting, and nothing in
        // this method restarts it.
        showLoadingDialog()
        val onError = ProcessFormCallback(this, 25)
        val onSuccess = ProcessFormCallback(this, 26)
        viewModel.stopProcessAutoSaveTimer()
        // Runs in viewModelScope, so the submission is not cancelled when the activity is
        // recreated. The cast to List<RecipientModel>? is unchecked: at runtime only the list
        // reference is checked, not the type of its elements.
        viewModel.viewModelScope.launch {
            submitProcessCoroutine(viewModel, this@ProcessFormActivity, preSaveActionName, preSaveActionParams as List<RecipientModel>?, onSuccess, onError)
        }
    }

    // initialize section titles
    fun initSectionsView() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProcessFormActivity", "initSectionsView"), "MY_BUSINESS",
            "initialize title sections"
        )
        // In preview mode (version 39) the blocks come from viewModel.processForm; otherwise they
        // come from the loaded stack's form. A missing form gives an empty list, so the section
        // bar is cleared rather than left stale. Each label is uppercased with the default locale,
        // so "Details" shows as "DETAILS".
        val blocks = if (viewModel.version == 39)
            viewModel.processForm?.blocks
        else
            viewModel.processStack?.processForm?.blocks
        val items = blocks?.map { blockModel ->
            blockModel.label.uppercase(Locale.getDefault())
        } ?: emptyList()

        mBinding.activityProcessFormSections.setSectionList(items)
        mBinding.activityProcessFormSections.setOnSwitchListener(sectionSwitchListener)
    }

    /**
     * Called to update buttons (save button and take the lead button)
     */
    fun updateFloatingMenu() {
        // Edit mode 3 leaves the take-the-lead button and the floating menu as they are.
        // onPrepareOptionsMenu also returns early in that mode, so neither menu is updated there.
        if (3 == viewModel.editMode) {
            return
        }
        // Nothing can be decided before the stack has loaded. initViews calls this method only
        // after it has confirmed the stack is present.
        val processStack = viewModel.processStack ?: return
        val process = processStack.process
        val syncFinished = !process.isSyncInProgress
        val currentVersion = process.currentVersion
        val mViewMode = viewModel.editMode
        val scheduledDate = process.scheduledDate
        val processStatus = process.status
        // Status is matched exactly against "completed" and "canceled". A null, empty or any other
        // status counts as neither, so the process is treated as still open.
        val isCompleted = processStatus != null && processStatus.isNotEmpty() && "completed" == processStatus
        val isCanceled = processStatus != null && processStatus.isNotEmpty() && "canceled" == processStatus
        // A missing or empty scheduled date counts as not in the past. Otherwise the string is
        // parsed as a Long and handed to DateUtils2.isInPast.
        val isScheduleInThePast = scheduledDate != null && scheduledDate.isNotEmpty() && DateUtils2.isInPast(scheduledDate.toLong())

        val processCompletedOrCanceled = isCompleted || isCanceled

        // Whether the submit action is available for the current step
        var showSubmit = false
        // Submitting needs edit mode 1, an open process and no sync in progress. Without
        // auto-routing that is enough. With auto-routing and defined steps, the current step must
        // have non-null submit recipients or manual routing. With auto-routing but no steps,
        // submit shows only when the complete recipients are null or empty, including when there
        // is no auto-routing model at all. For example, an auto-routed form without steps whose
        // model lists two complete recipients gives false.
        if (1 == mViewMode && !processCompletedOrCanceled && syncFinished) {
            val processForm = viewModel.processStack?.processForm
            if (processForm != null) {
                showSubmit = if (processForm.isAutoRoutingEnabled) {
                    if (processForm.steps != null) {
                        val currentStep = processForm.currentStep
                        currentStep != null && (currentStep.submitRecipients != null || currentStep.manualRouting != null)
                    } else {
                        processForm.autoRoutingModel?.completeRecipients.isNullOrEmpty()
                    }
                } else {
                    true
                }
            }
        }

        val iAmInitiator = process.iAmInitiator
        val processIsScheduled = process.scheduled

        // 1 means that the take the lead button is shown
        var takeLeadState = 3
        if (!isCompleted && !isCanceled) {
            val currentStack = viewModel.processStack
            if (currentStack != null) {
                if (syncFinished) {
                    takeLeadState = 2
                    if (2 == mViewMode) {
                        // Because && binds tighter than ||, this reads: (tab 5, or tab 2 with me
                        // as initiator, the form letting the initiator own, and no future
                        // schedule) and (me as initiator, or the form not restricting initiator
                        // edit rights). Example: tab 2, initiator, initiatorCanOwn true and a
                        // schedule still ahead gives 3. The same process on tab 5 gives 1.
                        takeLeadState = if ((5 == currentStack.process.tab || 2 == currentStack.process.tab && iAmInitiator
                                    && currentStack.processForm.isInitiatorCanOwn && (!processIsScheduled || isScheduleInThePast))
                            && (iAmInitiator || !currentStack.processForm.isInitiatorRestrictEditRight)
                        ) 1 else 3
                    } else if (1 == mViewMode && currentVersion <= 0) {
                        // In mode 1, a process with no saved version (currentVersion 0 or below)
                        // does not offer the button.
                        takeLeadState = 3
                    }
                } else {
                    takeLeadState = 3
                }
            }
        }

        // Whether the complete action is available
        val iOwn = process.iOwn
        // Complete needs the same mode-1, open and synced conditions as submit. With auto-routing,
        // a process at version 0 with no steps may complete at once. Otherwise the steps must
        // exist and the current version must equal their count: with 3 steps, version 3 gives true
        // and version 2 gives false, and version 1 without steps gives false. Without
        // auto-routing, the initiator may complete an unsaved, unscheduled process, and the owner
        // may complete at any version.
        var showComplete = false
        if (1 == mViewMode && !processCompletedOrCanceled && syncFinished) {
            val currentStack = viewModel.processStack
            if (currentStack != null) {
                showComplete = if (currentStack.processForm.isAutoRoutingEnabled) {
                    if (currentVersion != 0 || currentStack.processForm.steps != null) {
                        currentStack.processForm.steps != null && currentVersion == currentStack.processForm.steps!!.size
                    } else {
                        true
                    }
                } else {
                    (iAmInitiator && currentVersion == 0 && !processIsScheduled || iOwn)
                            && !currentStack.processForm.isAutoRoutingEnabled
                }
            }
        }

        // The infected-content banner is set on every call, independently of the lead and menu
        // decisions below.
        mBinding.activityProcessFormInfectedInfo.visibility = if (process.isInfected) View.VISIBLE else View.GONE
        mBinding.activityProcessFormTakeLead.visibility = if (takeLeadState == 1) View.VISIBLE else View.GONE

        if (takeLeadState == 1) {
            // Setup take the lead customize Icon
            var iconButton: Bitmap? = null
            // The take-the-lead label normally carries the default icon placed in onCreate. A form
            // whose "take_lead" custom action has a bitmap swaps that bitmap into the
            // "#iconButton" placeholder instead. 11 is the placeholder's length, so the span
            // covers exactly those characters.
            if (processStack.processForm.customActions != null) {
                val takeLeadAction = processStack.processForm.customActions?.get("take_lead")
                if (takeLeadAction != null) {
                    iconButton = takeLeadAction.iconBitmap
                    if (iconButton != null) {
                        val span = ImageSpan(this@ProcessFormActivity, iconButton)
                        val ss = SpannableString(getString(R.string.take_lead_action))
                        val startIntPos = ss.toString().indexOf("#iconButton")
                        ss.setSpan(span, startIntPos, startIntPos + 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        mBinding.activityProcessFormTakeLead.text = ss
                    }
                }
            }

            // The menu is rebuilt from scratch. Existing buttons are removed, pending is raised,
            // and the submit and complete flags computed above are stored on it (submit as
            // takeTheLead) before the icon, listener and margin are refreshed.
            val floatingMenu = mBinding.activityProcessFormFloatingMenu
            floatingMenu.removeAllMenuButtons()
            floatingMenu.pending = true
            floatingMenu.takeTheLead = showSubmit
            floatingMenu.complete = showComplete
            floatingMenu.done = false
            floatingMenu.setOnClickListener(null)
            floatingMenu.visibility = View.VISIBLE
            if (floatingMenu.done) {
                floatingMenu.menuIconView.setImageResource(2131231367)
                floatingMenu.setIconAnimated(false)
            } else if (floatingMenu.pending) {
                // The custom take_lead bitmap, when present, is reused as the menu icon, so the
                // button and the menu show the same image.
                if (iconButton != null) {
                    floatingMenu.menuIconView.setImageBitmap(iconButton)
                } else {
                    floatingMenu.menuIconView.setImageResource(R.drawable.ic_takelead)
                }
                floatingMenu.setIconAnimated(false)
            } else {
                val submitEnabled = floatingMenu.takeTheLead
                if (submitEnabled && floatingMenu.complete) {
                    val menuContext = floatingMenu.context
                    floatingMenu.firstOptionButton = floatingMenu.createOptionButton(2131231558, menuContext.getString(2132018535))
                    floatingMenu.addMenuButton(floatingMenu.firstOptionButton)
                    floatingMenu.secondOptionButton = floatingMenu.createOptionButton(2131231558, menuContext.getString(2132018526))
                    floatingMenu.addMenuButton(floatingMenu.secondOptionButton)
                } else if (submitEnabled) {
                    floatingMenu.menuIconView.setImageResource(2131231542)
                    floatingMenu.setIconAnimated(false)
                } else if (floatingMenu.complete) {
                    floatingMenu.menuIconView.setImageResource(2131231540)
                    floatingMenu.setIconAnimated(false)
                } else {
                    floatingMenu.visibility = View.GONE
                }
            }
            // The listener and bottom margin are refreshed after all flags, buttons and icons have
            // been set on the menu.
            floatingMenu.updateMenuButtonListener()
            floatingMenu.updateBottomMargin()
        } else {
            // When the take-the-lead button is hidden, invalidateMenu receives the submit and
            // complete flags, with false as the third argument, instead of the manual setup above.
            mBinding.activityProcessFormFloatingMenu.invalidateMenu(showSubmit, showComplete, false)
        }
    }

    /**
     * Init views
     */
    fun initViews() {
        // Requires the loaded stack and returns without building anything when it is null, so it
        // has an effect only after the load has finished. The title is the form's label. The name
        // appears as an editable field except in edit mode 2, where it is plain text shown with a
        // "by" line naming the initiator, or the "me" string when the current user started the
        // process.
        val processStack = viewModel.processStack ?: return
        title = processStack.processForm.label
        //init process name (or title)in the editText
        mBinding.activityProcessFormProcessNameEdit.setText(processStack.process.label)
        mBinding.activityProcessFormProcessNameEdit.visibility = if (2 == viewModel.editMode) View.GONE else View.VISIBLE
        mBinding.activityProcessFormProcessNameText.text = processStack.process.label
        mBinding.activityProcessFormProcessNameText.visibility = if (2 == viewModel.editMode) View.VISIBLE else View.GONE
        mBinding.activityProcessFormInitiator.visibility = View.GONE
        // Init the starred mark with the process name
        val processNameView = getString(R.string.toast_mandatory_field_empty_process_name_only) + " *"
        mBinding.activityProcessFormProcessNameLabel.text = processNameView
        if (viewModel.editMode == 2) {
            val initiatorText = if (processStack.process.iAmInitiator) {
                getString(R.string.by_process_name) + getString(R.string.account_info_me)
            } else {
                getString(R.string.by_process_name) + processStack.process.initiatorName
            }
            mBinding.activityProcessFormInitiator.text = initiatorText
            mBinding.activityProcessFormInitiator.visibility = View.VISIBLE
        } else {
            mBinding.activityProcessFormInitiator.visibility = View.GONE
        }

        val processForm = viewModel.processStack?.processForm
        if (processForm != null) {
            // When a form field feeds the process label, the name cannot be typed: the field loses
            // focusability and a tap goes to a click listener instead.
            if (processForm.haveFieldUsedInProcessLabel) {
                mBinding.activityProcessFormProcessNameEdit.isFocusable = false
                mBinding.activityProcessFormProcessNameEdit.setOnClickListener(ProcessFormClickListener(this, 0))
            }

            // Built only when the stack has a form. It receives the activity in two argument
            // positions, the form's blocks and grid column count, the process UUID, and two
            // callback objects.
            mAdapter = BlockWidgetAdapter(
                this@ProcessFormActivity,
                this@ProcessFormActivity,
                processForm.blocks,
                viewModel.processUUID,
                processForm.gridColumns,
                ProcessFormInvokeListener(this, 0),
                ProcessFormCallback(this, 6)
            )
        }

        mBinding.activityProcessFormRecycler.layoutManager = BottomOffsetLayoutManager()

        // ADJUST_PAN makes the window slide so the focused field stays visible above the keyboard,
        // instead of resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        mBinding.activityProcessFormRecycler.adapter = mAdapter

        initSectionsView()
        val recyclerView = mBinding.activityProcessFormRecycler
        recyclerView.addOnScrollListener(FormScrollListener(recyclerView, this@ProcessFormActivity))
        // Both menus depend on the stack that has just become available. invalidateOptionsMenu
        // makes the framework call onCreateOptionsMenu and onPrepareOptionsMenu again, now with
        // that stack.
        updateFloatingMenu()

        //Init option menu for activity
        invalidateOptionsMenu()

        // Registered with the activity as lifecycle owner, so the callback only receives back
        // presses while the activity is started and is dropped on destroy.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // Feeds each Boolean from viewModel.sharedState to ProcessFormEnabledLambda. The cast
        // gives that object the suspend function type the collector expects.
        collectLifecycleFlow(viewModel.sharedState, ProcessFormEnabledLambda(this, null) as suspend (Boolean) -> Unit)

        // The name watcher, the take-the-lead click, the floating menu's option clicks and the
        // keyboard action on the name field are attached last, after the views they act on have
        // been filled.
        mBinding.activityProcessFormProcessNameEdit.addTextChangedListener(WidgetTextWatcher(this, 1))
        mBinding.activityProcessFormTakeLead.setOnClickListener(ProcessFormClickListener(this, 1))
        mBinding.activityProcessFormFloatingMenu.setOptionOnClickListener(ProcessFormMenuActionCallback(this))
        mBinding.activityProcessFormProcessNameEdit.setOnEditorActionListener(SearchEditorActionListener(this, 0))
    }

    /**
     * Sets up the layout and toolbar first, then validates the intent. Missing extras, an unknown
     * entrance type, an empty template UUID for a new process, or a missing process UUID for an
     * existing or preview process each finish the activity. The entrance type is kept in
     * viewModel.version, which later selects preview behaviour (39) in the menus and the section
     * bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = MyBusinessBaseBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        setSupportActionBar(mBinding.activityProcessFormToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()
        val drawable = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_24dp)
        supportActionBar!!.setHomeAsUpIndicator(drawable)

        // Replace the "#iconButton" placeholder with the take the lead icon
        val ss = SpannableString(getString(R.string.take_lead_action))
        // Placed before any data is loaded, so the take-the-lead label already has its default
        // icon. updateFloatingMenu may later replace it with a form-specific bitmap.
        val startIntPos = ss.toString().indexOf("#iconButton")
        ss.setSpan(ImageSpan(this, R.drawable.ic_takelead), startIntPos, startIntPos + 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        mBinding.activityProcessFormTakeLead.text = ss

        val extras = intent?.extras
        if (extras == null) {
            // finish() only schedules the activity to close. The return that follows is what stops
            // the rest of onCreate from running without extras, and the same holds for each finish
            // below.
            finish()
            return
        }
        val entranceType = extras.getInt("ENTRANCE_TYPE")
        viewModel.version = entranceType
        when (entranceType) {
            26 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProcessFormModelView", "initResolver"), "MY_BUSINESS",
                    "mEntranceType = ENTRANCE_TYPE_NEW_PROCESS"
                )
                // A missing key yields the "" default, which the next check turns into the same
                // finish as a blank value.
                viewModel.templateUUID = extras.getString("template_uuid", "")
                if (viewModel.templateUUID.isEmpty()) {
                    finish()
                    return
                }
            }

            27 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProcessFormModelView", "initResolver"), "MY_BUSINESS",
                    "mEntranceType = ENTRANCE_TYPE_EXISTING_PROCESS"
                )
                // Existing and preview entries both need a process UUID. There is no default, so a
                // missing key gives null and closes the screen.
                val processUUID = extras.getString("process_uuid")
                if (processUUID == null) {
                    finish()
                    return
                }
                viewModel.processUUID = processUUID
            }

            39 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProcessFormModelView", "initResolver"), "MY_BUSINESS",
                    "mEntranceType = ENTRANCE_TYPE_PREVIEW_PROCESS"
                )
                val processUUID = extras.getString("process_uuid")
                if (processUUID == null) {
                    finish()
                    return
                }
                viewModel.processUUID = processUUID
            }

            else -> {
                // Any other entrance type is logged, and the screen closes without loading
                // anything.
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ProcessFormModelView", "initResolver"), "MY_BUSINESS",
                    "unknown mEntranceType"
                )
                finish()
                return
            }
        }

        // Preview processes load through LoadProcessPreviewJob on the scope's main dispatcher;
        // other entries load through openProcessCoroutine on Dispatchers.IO. Both receive separate
        // callback objects for success and failure, and nothing here waits for them.
        if (39 == viewModel.version) {
            val onLoaded = ProcessFormAction(this, 3)
            val onFailed = ProcessFormAction(this, 4)
            viewModel.viewModelScope.launch { LoadProcessPreviewJob(viewModel, onFailed, onLoaded) }
        } else {
            val onError = ProcessFormCallback(this, 14)
            val onLoaded = ProcessFormAction(this, 7)
            viewModel.viewModelScope.launch(
                Dispatchers.IO,
                block = { viewModel.openProcessCoroutine(true, this@ProcessFormActivity, onError, onLoaded) }
            )
        }
    }

    /**
     * Returning false hides the whole options menu. That happens for previews, before inflating,
     * and after an automatic submit, after inflating. Without a stack, the plain inflated menu is
     * shown. Otherwise a form's "untake_lead" and "cancel_process" custom actions can replace an
     * item's title, when their label is non-empty, and its icon, when they have a bitmap.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProcessFormActivity", "onCreateOptionsMenu"), "MY_BUSINESS_PROCESS",
            "onCreateOptionsMenu"
        )
        if (39 == viewModel.version) {
            return false
        }
        menuInflater.inflate(R.menu.process_menu, menu)
        if (viewModel.isAutoSubmitted) {
            return false
        }

        val processStack = viewModel.processStack ?: return true
        val menuItemUntakeTheLead = menu.findItem(R.id.untake_lead)
        val untakeTheLeadAction = processStack.processForm.customActions?.get("untake_lead")
        if (untakeTheLeadAction != null) {
            val newLabel = untakeTheLeadAction.getLabel()
            if (!newLabel.isNullOrEmpty()) menuItemUntakeTheLead.title = newLabel
            val newIcon = untakeTheLeadAction.iconBitmap
            newIcon?.let {
                menuItemUntakeTheLead.icon = BitmapDrawable(resources, it)
            }
        }

        val menuCancelProcess = menu.findItem(R.id.cancel_process)
        val cancelProcessAction = processStack.processForm.customActions?.get("cancel_process")
        if (cancelProcessAction != null) {
            val newLabel = cancelProcessAction.getLabel()
            if (!newLabel.isNullOrEmpty()) menuCancelProcess.title = newLabel
            val newIcon = cancelProcessAction.iconBitmap
            newIcon?.let {
                menuCancelProcess.icon = BitmapDrawable(resources, it)
            }
        }
        return true
    }

    /**
     * The floating menu is closed before any item is handled. Every handled item ends by returning
     * true, except history with no saved version, which returns false. Ids not listed fall through
     * to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val delegate = STWLoggerHelper.LOGGER
        delegate.d(
            Pair.create("ProcessFormActivity", "onOptionsItemSelected"), "MY_BUSINESS_PROCESS",
            "onOptionsItemSelected"
        )
        mBinding.activityProcessFormFloatingMenu.close(true)
        when (item.itemId) {
            R.id.process_options -> {
                // Opens ProcessOptionsActivity with the form's repeat, due-date and priority
                // settings and the process name, using "" when the process is unlabelled. With no
                // stack loaded, nothing happens.
                val processStack = viewModel.processStack
                if (processStack != null) {
                    val repeat = processStack.processForm.repeat
                    val dueDateMandatory = processStack.processForm.isDueDateMandatory
                    val dueDateTimeFrame = processStack.processForm.dueDateTimeFrame
                    val processPriority = if (processStack.processForm.enforcedPriority != 0) processStack.processForm.enforcedPriority else 0
                    val processName = processStack.process.label ?: ""
                    val processUUID = viewModel.processUUID
                    delegate.i(
                        Pair.create("MBNavigationManager", "openProcessOptionsActivity"), "MY_BUSINESS",
                        "Start MyBusinessProcessOptionsActivity check process options"
                    )
                    val intent = Intent(this, ProcessOptionsActivity::class.java)
                    intent.putExtra("process_uuid", processUUID)
                    intent.putExtra("process_name", processName)
                    intent.putExtra("repeat_allowed", repeat)
                    intent.putExtra("due_date_mandatory", dueDateMandatory)
                    intent.putExtra("due_date_timeframe", dueDateTimeFrame)
                    intent.putExtra("process_priority", processPriority)
                    startActivity(intent)
                }
            }

            R.id.recipient_list -> {
                val intent = Intent(this, ProcessRecipientListActivity::class.java)
                intent.putExtra("process_uuid", viewModel.processUUID)
                // The recipient list is opened with the supervisory level turned off.
                intent.putExtra("extra_need_to_show_supervisory_level", false)
                startActivity(intent)
            }

            R.id.history -> {
                val processStack = viewModel.processStack
                // A missing stack counts as version 0, and version 0 opens nothing.
                // onPrepareOptionsMenu already hides this item below version 1.
                if ((processStack?.process?.currentVersion ?: 0) == 0) {
                    delegate.d(
                        Pair.create("ProcessFormActivity", "onOptionsItemSelected"), "MY_BUSINESS",
                        "version is null"
                    )
                    return false
                }
                delegate.i(
                    Pair.create("ProcessFormActivity", "onOptionsItemSelected"), "MY_BUSINESS_PROCESS",
                    "History item is pressed"
                )
                val intent = Intent(this, ProcessHistoryActivity::class.java)
                intent.putExtra("process_uuid", viewModel.processUUID)
                startActivity(intent)
            }

            R.id.conversation -> {
                delegate.i(
                    Pair.create("ProcessFormActivity", "onOptionsItemSelected"), "MY_BUSINESS_PROCESS",
                    "Process Conversation option is clicked"
                )
                // The conversation is opened by a coroutine in viewModelScope, not by this method
                // directly.
                viewModel.viewModelScope.launch { openConversationJob(this@ProcessFormActivity, viewModel) }
            }

            R.id.save_process -> {
                // Saving from the menu is refused without a valid name. viewModel.saveProcess gets
                // false, no recipients, and two callback objects.
                if (checkProcessName()) {
                    viewModel.saveProcess(this, false, null, ProcessFormAction(this, 16), ProcessFormAction(this, 17))
                }
            }

            R.id.untake_lead -> {
                delegate.i(
                    Pair.create("ProcessFormActivity", "onOptionsItemSelected"), "MY_BUSINESS_PROCESS",
                    "Untake the lead button is clicked"
                )
                // Releasing the lead needs a loaded stack, a network connection, and ownership. An
                // owner goes through the confirmation with handler argument 2. A non-owner gets
                // "ERROR_USER_IS_NOT_OWNER", and a stack that is null on the second read gets
                // "ERROR_PROCESS_STACK_NOT_READY".
                val processStack = viewModel.processStack
                if (processStack != null) {
                    val onNetworkError = ProcessFormCallback(this, 7)
                    // The "abort the lead?" ask-again confirmation (DispatchLambda kind 13); it runs the
                    // release action when confirmed or when the user chose not to be asked.
                    val confirmAction = DispatchLambda(13, this, processStack)
                    val onError = ProcessFormCallback(this, 8)
                    // When the network check fails, this method itself only logs a warning.
                    if (!ProcessFormModelView.isNetworkAvailable(this, onNetworkError)) {
                        delegate.w(
                            Pair.create("ProcessFormModelView", "cancelTakeTheLead"), "MY_BUSINESS_PROCESS",
                            "Network not available"
                        )
                    } else {
                        delegate.d(
                            Pair.create("ProcessFormModelView", "cancelTakeTheLead"), "MY_BUSINESS_PROCESS",
                            "Send process owner request to release the lead"
                        )
                        val currentStack = viewModel.processStack
                        if (currentStack != null) {
                            if (currentStack.process.iOwn) {
                                confirmAction.invoke(ProcessActionHandler(viewModel, this, onError, 2))
                            } else {
                                onError.invoke("ERROR_USER_IS_NOT_OWNER")
                            }
                        } else {
                            onError.invoke("ERROR_PROCESS_STACK_NOT_READY")
                        }
                    }
                }
            }

            R.id.cancel_process -> {
                // Cancelling also requires a valid name. The confirmation follows the same
                // ask-again pattern as confirmCompleteProcess, keyed on
                // "ask_cancel_process_dialog" with AppConfig.enableGroupChat as the default.
                // Skipping the dialog calls the cancel callback directly with true.
                if (checkProcessName()) {
                    val cancelProcessCallback = ProcessFormCallback(this, 5)
                    // Ask to cancel the process
                    if (PreferenceHelper.getSharedPreferences(this).getBoolean(
                            "ask_cancel_process_dialog",
                            AppConfig.enableGroupChat
                        )
                    ) {
                        app.dialog.DialogHelper.showAskAgainDialog(
                            this,
                            getString(R.string.dialog_apply_cancel_process_title),
                            getString(R.string.dialog_apply_cancel_process_msg),
                            2132017776,
                            2132017765, R.string.dialog_global_ask_again_message,
                            true,
                            CancelProcessDialogListener(this, cancelProcessCallback)
                        )
                    } else {
                        cancelProcessCallback.invoke(true)
                    }
                }
            }

            R.id.duplicate_process -> {
                // Duplicate process
                val onError = ProcessFormCallback(this, 29)
                val onDone = ProcessFormAction(this, 0)
                // The flag is set before the copy starts, and nothing here clears it. From then
                // on, onCreateOptionsMenu and onPrepareOptionsMenu return false and onResume skips
                // its work. With no stack, the done callback runs at once and no copy is made.
                viewModel.isAutoSubmitted = true
                val processStack = viewModel.processStack
                if (processStack != null) {
                    viewModel.viewModelScope.launch(
                        Dispatchers.IO,
                        block = { DuplicateProcessTask(processStack, this@ProcessFormActivity, viewModel, onDone, onError).run() }
                    )
                } else {
                    onDone.invoke()
                }
            }

            R.id.forward_process -> {
                delegate.i(Pair.create("ProcessFormActivity", "forwardProcess"), "MY_BUSINESS", "Forward button clicked")

                // The list has one entry (forward to this device, with the app name) on tablets
                // and two on phones. ProcessFormDialogListener receives the user's choice.
                val items = ArrayList<String>()
                val appName = STWAccountManagerKt.getAppName(this, getString(R.string.app_name))
                items.add(getString(R.string.forward_to_my_device, appName))
                if (!resources.getBoolean(R.bool.is_tablet)) {
                    items.add(getString(R.string.forward_to_other))
                }
                DialogHelper.showListDialog(this, getString(R.string.forward_title), items, ProcessFormDialogListener(this, 0), null)
            }

            R.id.cancel_repeat -> {
                val onNetworkError = ProcessFormCallback(this, 0)
                val onStart = ProcessFormAction(this, 1)
                val onDone = ProcessFormAction(this, 2)
                val onError = ProcessFormCallback(this, 1)
                if (!ProcessFormModelView.isNetworkAvailable(this, onNetworkError)) {
                    delegate.w(
                        Pair.create("ProcessFormModelView", "handleCancelRepeat"), "MY_BUSINESS_PROCESS",
                        "Network not available"
                    )
                } else {
                    // Cancelling the repeat: onStart, then the stack's stop-repeat (app.process3.stopRepeatCoroutine).
                    val cancelCallback: () -> Unit = {
                        onStart.invoke()
                        viewModel.processStack?.let { stack -> viewModel.viewModelScope.launch { stopRepeatCoroutine(stack, this@ProcessFormActivity, onDone, onError) } }
                    }
                    // Unlike cancel and complete, this is a plain callback dialog with no
                    // ask-again option. Accepting it runs the callback above through
                    // CallbackDialogClickListener.
                    DialogHelper.showCallbackDialog(
                        this,
                        getString(R.string.cancel_repeat_title),
                        getString(R.string.cancel_repeat_msg),
                        2132017766,
                        2132017763,
                        0,
                        true,
                        CallbackDialogClickListener(2, cancelCallback),
                        null
                    )
                }
            }

            R.id.cancel_schedule -> {
                // Schedule cancellation needs a network connection. It asks through an ask-again
                // dialog keyed on "ask_cancel_schedule_dialog", with AppConfig.enableGroupChat as
                // the default. When that preference is false, CancelScheduleAction is invoked
                // directly.
                val onNetworkError = ProcessFormCallback(this, 9)
                val onStart = ProcessFormAction(this, 5)
                val onDone = ProcessFormAction(this, 6)
                val onError = ProcessFormCallback(this, 10)
                if (!ProcessFormModelView.isNetworkAvailable(this, onNetworkError)) {
                    delegate.i(
                        Pair.create("ProcessFormModelView", "cancelSchedule"), "MY_BUSINESS_PROCESS",
                        "Network not available"
                    )
                } else {
                    val cancelCallback = CancelScheduleAction(onStart, viewModel, this, onDone, onError)
                    if (PreferenceHelper.getSharedPreferences(this).getBoolean("ask_cancel_schedule_dialog", AppConfig.enableGroupChat)) {
                        val listener = CancelScheduleConfirmationListener(cancelCallback, this@ProcessFormActivity)
                        app.dialog.DialogHelper.showAskAgainDialog(
                            this@ProcessFormActivity,
                            getString(R.string.cancel_schedule_title),
                            getString(R.string.cancel_schedule_msg),
                            2132017766,
                            2132017763, R.string.dialog_global_ask_again_message,
                            true, listener
                        )
                    } else {
                        cancelCallback.invoke()
                    }
                }
            }

            R.id.start_conference_call -> {
                // Only a null participants string blocks the call; an empty one still launches
                // LaunchConferenceCallJob.
                val participants = viewModel.processStack?.process?.participants
                if (participants == null) {
                    delegate.w(
                        Pair.create("ProcessFormModelView", "launchConferenceCall"), "MY_BUSINESS_PROCESS",
                        "Participants list is empty."
                    )
                } else {
                    viewModel.viewModelScope.launch { LaunchConferenceCallJob(this@ProcessFormActivity, viewModel) }
                }
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

        return true
    }

    /**
     * Edit mode 3 and auto-submitted processes both return false, so no menu is shown; the
     * auto-submitted case hides one item first. Otherwise visibilities are collected into a map
     * and applied in one loop at the end. With no stack, the map stays empty and every item keeps
     * the visibility it had.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (viewModel.editMode == 3) {
            return false
        }

        if (viewModel.isAutoSubmitted) {
            menu.findItem(2131363522).isVisible = false
            return false
        }

        val delegate = STWLoggerHelper.LOGGER
        delegate.d(
            Pair.create("ProcessFormModelView", "onPrepareOptionsMenu"), "MY_BUSINESS_PROCESS",
            "onPrepareOptionsMenu"
        )
        val visibilities = HashMap<Int, Boolean>()
        val processStack = viewModel.processStack
        if (processStack != null) {
            val currentVersion = processStack.process.currentVersion
            val status = processStack.process.status
            val isCompleted = status != null && status.isNotEmpty() && "completed" == status
            val isCanceled = status != null && status.isNotEmpty() && "canceled" == status
            val syncFinished = !processStack.process.isSyncInProgress
            val scheduledDate = processStack.process.scheduledDate
            val isScheduleInThePast = scheduledDate != null && scheduledDate.isNotEmpty() && DateUtils2.isInPast(scheduledDate.toLong())

            // Check whether the current user is the only recipient of the process
            val recipients = processStack.process.recipients
            val parsedRecipients = RecipientUtil.parseGroupIdAndRecipient(recipients)
            delegate.d(
                Pair.create("ProcessFormModelView", "iAmTheOnlyRecipient"), "MY_BUSINESS_PROCESS",
                recipients.toString()
            )
            val myContact = STWContactApi.getMyContact(MainApplication.context)
            val internationalNumber = myContact?.phone?.internationalNumber
            val recipientNumbers = parsedRecipients?.second
            // Counts me as the only recipient when every parsed number contains my international
            // number, or when parsing gives no number list. With numbers "111" and "222" and my
            // number "111", "222" remains after the filter, so the result is false.
            val iAmTheOnlyRecipient = if (parsedRecipients != null && recipientNumbers != null) {
                recipientNumbers.filter { !it!!.contains(internationalNumber.toString()) }.isEmpty()
            } else {
                true
            }
            delegate.d(
                Pair.create("ProcessFormModelView", "iAmTheOnlyRecipient"), "MY_BUSINESS_PROCESS",
                iAmTheOnlyRecipient.toString()
            )
            delegate.d(
                Pair.create("ProcessFormModelView", "iAmTheOnlyRecipient"), "MY_BUSINESS_PROCESS",
                iAmTheOnlyRecipient.toString()
            )

            // The recipient list is offered only for unrestricted processes whose recipients
            // parse. Even then, the recipients must include a group or someone other than me.
            val recipientsListAvailable = if (!ProcessQueryHelper.isRestricted(processStack.process)) {
                val recipientsPair = RecipientUtil.parseGroupIdAndRecipient(recipients)
                if (recipientsPair != null) {
                    val groups = recipientsPair.first
                    groups != null && ListUtils.isNotEmpty(groups) || !iAmTheOnlyRecipient
                } else {
                    false
                }
            } else {
                false
            }
            visibilities[R.id.recipient_list] = recipientsListAvailable
            // History exists only from the first saved version on, which matches the version-0
            // refusal in onOptionsItemSelected.
            visibilities[R.id.history] = currentVersion >= 1

            val participants = processStack.process.participants
            // A null participants value and "[]" both count as empty, since stripping the brackets
            // from "[]" leaves "".
            val participantsEmpty = processStack.process?.participants
                ?.replace("[", "")?.replace("]", "")?.isEmpty() ?: true
            var conversationAvailable = false
            // This check only runs when the bracket-stripped string is not empty, and it checks the
            // parsed form for at least one group or more than one number.
            if (!participantsEmpty) {
                val participantsPair = RecipientUtil.parseGroupIdAndRecipient(participants)
                if (participantsPair != null) {
                    val groups = participantsPair.first
                    if (groups == null || !ListUtils.isNotEmpty(groups)) {
                        val numbers = participantsPair.second
                        if (numbers != null && numbers.size > 1) {
                            conversationAvailable = true
                        }
                    } else {
                        conversationAvailable = true
                    }
                }
            }
            visibilities[R.id.conversation] = conversationAvailable
            // Save and release-lead need edit mode 1, an open process and no sync in progress.
            // Releasing also needs a saved version.
            visibilities[R.id.save_process] = 1 == viewModel.editMode && !isCompleted && !isCanceled && syncFinished
            visibilities[R.id.untake_lead] = syncFinished && !isCompleted && !isCanceled && 1 == viewModel.editMode && currentVersion > 0

            val iOwn = processStack.process.iOwn
            val scheduled = processStack.process.scheduled
            val processCompletedOrCanceled = isCompleted || isCanceled
            // Cancelling also requires ownership, a saved version, and either no schedule or one
            // whose date is already past.
            visibilities[R.id.cancel_process] = 1 == viewModel.editMode && !processCompletedOrCanceled && syncFinished && iOwn &&
                    currentVersion > 0 && (!scheduled || isScheduleInThePast)
            // Duplicating is offered only in edit mode 2, once sync has finished.
            visibilities[R.id.duplicate_process] = syncFinished && viewModel.editMode == 2

            var cancelRepeatAvailable = false
            var cancelScheduleAvailable = false
            // Cancel-repeat and cancel-schedule are for the initiator only and need a saved
            // version. A repeat counts as still running only with a non-empty end date not yet
            // past, so a repeat with no end date gives false. A scheduled process can be cancelled
            // while its date is ahead or missing, since a missing date counts as not past.
            if (syncFinished) {
                val repeatEndDate = processStack.process.repeatEndDate
                val repeatNotEnded = repeatEndDate != null && repeatEndDate.isNotEmpty() && !DateUtils2.isInPast(repeatEndDate.toLong())
                if (processStack.process.iAmInitiator) {
                    cancelRepeatAvailable = currentVersion > 0 && processStack.process.repeat && repeatNotEnded
                    cancelScheduleAvailable = currentVersion > 0 && processStack.process.scheduled && !isScheduleInThePast
                }
            }
            visibilities[R.id.cancel_repeat] = cancelRepeatAvailable
            // A completed process does not offer schedule cancellation, even when its schedule is
            // still ahead.
            visibilities[R.id.cancel_schedule] = cancelScheduleAvailable && !isCompleted
            // Forwarding is offered only for completed processes. Process options are offered only
            // before the first save and after sync.
            visibilities[R.id.forward_process] = !StringUtils.isEmpty(status) && "completed" == status
            visibilities[R.id.process_options] = currentVersion == 0 && syncFinished

            // A single group recipient may deny transmission
            val groupDenyTransmission = if (!ProcessQueryHelper.isRestricted(processStack.process)) {
                val recipientsPair = RecipientUtil.parseGroupIdAndRecipient(recipients)
                if (recipientsPair != null) {
                    val numbers = recipientsPair.second
                    val groups = recipientsPair.first
                    if ((numbers == null || numbers.isEmpty()) && ListUtils.isNotEmpty(groups) && groups!!.size == 1) {
                        val groupId = groups[0].toString()
                        STWContactManager.getInstance().getContactByGroupId(this, groupId)?.isGroupDenyTransmission ?: false
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                false
            }
            delegate.d(
                Pair.create("ProcessFormModelView", "onPrepareOptionsMenu"), "MY_BUSINESS",
                "isGroupDeniedTransmission = $groupDenyTransmission"
            )
            // Requests a features flow in viewModelScope each time the menu is prepared and reads
            // its current value, so a flag that arrives later shows only on the next menu refresh.
            // The call also needs a visible recipient list, no denying group, and at least one
            // recipient besides me.
            visibilities[R.id.start_conference_call] = STWCallApi.getAllowedFeaturesAsFlow(
                "conference.call.voip.feature.allowed",
                viewModel.viewModelScope,
                { ProcessEventHandler(viewModel, 1)(it); Unit }
            ).value && recipientsListAvailable && !groupDenyTransmission && !iAmTheOnlyRecipient
        }
        // Items not put into the map keep the visibility they already had.
        for ((itemId, visible) in visibilities) {
            menu.findItem(itemId).isVisible = visible
        }
        return true
    }

    /**
     * Show take the lead overwritten dialog when the current user was the previous owner of the process
     */
    fun showLeadOverriddenDialog() {
        // Shows the dialog only when the owner number, owner name and previous owner are all
        // non-empty and the previous owner equals this account's phone number. Because onResume
        // calls it, the check repeats each time the screen returns to the front.
        val processStack = viewModel.processStack ?: return
        val process = processStack.process
        val ownerNumber = process.ownerNumber
        val ownerName = process.ownerName
        val previousOwnerNumber = process.previousOwner

        if (ownerNumber.isNullOrEmpty() || ownerName.isNullOrEmpty() || previousOwnerNumber.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS",
                "owner or owner name is empty abort"
            )
            return
        }

        /* Check if the current user was the previous lead owner */
        if (previousOwnerNumber != STWAccountManager.getInstance().getAccountPhoneNumber(this@ProcessFormActivity)) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS",
                "not the previous owner or owner name is empty abort"
            )
            return
        }

        //Dismiss the old take the lead overwritten dialog before showing the new one
        val oldDialog = leadOverriddenDialog
        if (oldDialog != null && oldDialog.isShowing) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS",
                "dismiss old Take The Lead Overwritten dialog"
            )
            oldDialog.dismiss()
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS",
            "show Take The Lead Overwritten dialog"
        )
        // The new owner's name fills the placeholder in take_lead_overwritten_msg through
        // String.format.
        val dialogMessage = String.format(getString(R.string.take_lead_overwritten_msg), ownerName)
        leadOverriddenDialog = DialogHelper.showCallbackDialog(
            this@ProcessFormActivity,
            getString(R.string.take_lead_overwritten_dialog_title),
            dialogMessage,
            2132017766,
            0,
            0,
            false,
            ProcessFormDialogListener(this@ProcessFormActivity, 4),
            null
        )
    }

    /**
     * Show the confirm dialog once only
     *
     * @param stringResourceId the resource ID to display it as the main message for the dialog
     * @param preferenceKey    The key that will be used to retrieve from shared preferences
     * @param defaultValue     The default value if there is not preference.
     */
    fun showOnceDialog(@StringRes stringResourceId: Int, preferenceKey: String?, defaultValue: Boolean) {
        // When the preference is true, or the given default is true and the key was never set, the
        // ask-again dialog appears and its listener receives the same key. When it is false, the
        // activity finishes at once without any dialog.
        if (PreferenceHelper.getSharedPreferences(this@ProcessFormActivity).getBoolean(preferenceKey, defaultValue)) {
            app.dialog.DialogHelper.showAskAgainDialog(
                this@ProcessFormActivity,
                getString(2132018393),
                getString(stringResourceId),
                2132017766,
                0, R.string.dialog_global_ask_again_message,
                false,
                NetworkWarningDialogListener(this@ProcessFormActivity, preferenceKey)
            )
        } else {
            finish()
        }
    }

    /**
     * Show the form mandatory fields errors with related widgets label
     */
    fun showValidationErrors(validationResult: ValidationResult) {
        // The mandatory count is the number of unfilled widgets, plus 1 when the process name is
        // missing; the invalid count is the number of invalid widgets. A count of 1 names the
        // single label, and a higher count shows only the number. The four paired cases build one
        // toast. The final branch, reached when either count is 0, shows up to two separate
        // toasts, and none when both are 0. Example: a missing name, two empty widgets and one
        // invalid widget give counts 3 and 1, so the toast shows 3 mandatory fields and the
        // invalid widget's label.
        var mandatoryMessage = ""
        var invalidMessage = ""
        val mandatoryMessageItems = validationResult.notFilledWidgetItems
        val mandatoryMessageItemsSize = if (mandatoryMessageItems != null) mandatoryMessageItems.size else 0
        val mandatoryItemNumber = mandatoryMessageItemsSize + (if (validationResult.isProcessNameFilled) 0 else 1)
        val invalidMessageItems = validationResult.invalidWidgetItems
        val invalidMessageItemsSize = if (invalidMessageItems != null) invalidMessageItems.size else 0
        val invalidItemNumber = invalidMessageItemsSize
        if (invalidItemNumber == 1 && mandatoryItemNumber == 1) {
            // A mandatory count of 1 with the name missing means no widget is unfilled, so the
            // name message is used; otherwise the message is the single unfilled widget's label.
            mandatoryMessage = if (!validationResult.isProcessNameFilled) {
                getString(R.string.toast_mandatory_field_empty_process_name_only)
            } else {
                validationResult.notFilledWidgetItems?.get(0)?.label ?: ""
            }
            invalidMessage =
                validationResult.invalidWidgetItems?.get(0)?.label ?: ""
            Toast.makeText(
                this@ProcessFormActivity,
                resources.getQuantityString(R.plurals.toast_field_mandatory, 1, mandatoryMessage)
                        + ", "
                        + resources.getQuantityString(R.plurals.toast_field_invalid, 1, invalidMessage),
                Toast.LENGTH_LONG
            ).show()
        } else if (invalidItemNumber == 1 && mandatoryItemNumber > 1) {
            invalidMessage = validationResult.invalidWidgetItems?.get(0)?.label ?: ""
            Toast.makeText(
                this@ProcessFormActivity,
                resources.getQuantityString(R.plurals.toast_field_mandatory, mandatoryItemNumber, mandatoryItemNumber)
                        + ", "
                        + resources.getQuantityString(R.plurals.toast_field_invalid, 1, invalidMessage),
                Toast.LENGTH_LONG
            ).show()
        } else if (invalidItemNumber > 1 && mandatoryItemNumber == 1) {
            mandatoryMessage = if (!validationResult.isProcessNameFilled) {
                getString(R.string.toast_mandatory_field_empty_process_name_only)
            } else {
                validationResult.notFilledWidgetItems?.get(0)?.label ?: ""
            }
            Toast.makeText(
                this@ProcessFormActivity,
                resources.getQuantityString(R.plurals.toast_field_invalid, invalidItemNumber, invalidItemNumber)
                        + ", "
                        + resources.getQuantityString(R.plurals.toast_field_mandatory, mandatoryItemNumber, mandatoryMessage),
                Toast.LENGTH_LONG
            ).show()
        } else if (invalidItemNumber > 1 && mandatoryItemNumber > 1) {
            Toast.makeText(
                this@ProcessFormActivity,
                resources.getQuantityString(R.plurals.toast_field_invalid, invalidItemNumber, invalidItemNumber)
                        + ", "
                        + resources.getQuantityString(R.plurals.toast_field_mandatory, mandatoryItemNumber, mandatoryItemNumber),
                Toast.LENGTH_LONG
            ).show()
        } else {
            if (invalidItemNumber == 1) {
                invalidMessage = validationResult.invalidWidgetItems?.get(0)?.label ?: ""
                Toast.makeText(
                    this@ProcessFormActivity, resources.getQuantityString(R.plurals.toast_field_invalid, invalidItemNumber, invalidMessage),
                    Toast.LENGTH_LONG
                ).show()
            } else if (invalidItemNumber > 1) {
                Toast.makeText(
                    this@ProcessFormActivity, resources.getQuantityString(R.plurals.toast_field_invalid, invalidItemNumber, invalidItemNumber),
                    Toast.LENGTH_LONG
                ).show()
            }
            if (mandatoryItemNumber == 1) {
                mandatoryMessage = if (!validationResult.isProcessNameFilled) {
                    getString(R.string.toast_mandatory_field_empty_process_name_only)
                } else {
                    validationResult.notFilledWidgetItems?.get(0)?.label ?: ""
                }
                Toast.makeText(
                    this@ProcessFormActivity, resources.getQuantityString(R.plurals.toast_field_mandatory, mandatoryItemNumber, mandatoryMessage),
                    Toast.LENGTH_LONG
                ).show()
            } else if (mandatoryItemNumber > 1) {
                Toast.makeText(
                    this@ProcessFormActivity,
                    resources.getQuantityString(R.plurals.toast_field_mandatory, mandatoryItemNumber, mandatoryItemNumber),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Error types 1 to 4 each select a message resource; any other value leaves the message id at
     * 0. The dialog's listener is ProcessFormDialogListener with argument 1.
     */
    fun showProcessErrorDialog(errorType: Int) {
        var messageTitle = 0
        when (errorType) {
            1 -> messageTitle = 2132017574
            2 -> messageTitle = 2132017541
            3 -> messageTitle = 2132017578
            4 -> messageTitle = 2132017580
        }
        DialogHelper.showDialog(
            this@ProcessFormActivity,
            R.string.process_error_dialog_title,
            messageTitle,
            2132017770,
            2132017766,
            false,
            ProcessFormDialogListener(this@ProcessFormActivity, 1),
            null
        )
    }

    /**
     * Show process warning dialog
     * @param warningType the type of the warning to display
     */
    fun showProcessWarningDialog(warningType: Int) {
        // Uses the same type mapping as showProcessErrorDialog, but with the warning messages and
        // title and with listener argument 3. Other types leave the message id at 0.
        var messageTitle = 0
        when (warningType) {
            1 -> messageTitle = 2132017575
            2 -> messageTitle = 2132017542
            3 -> messageTitle = 2132017579
            4 -> messageTitle = 2132017581
        }

        DialogHelper.showDialog(
            this@ProcessFormActivity,
            2132018393,
            messageTitle,
            2132017770,
            2132017766,
            false,
            ProcessFormDialogListener(this@ProcessFormActivity, 3),
            null
        )
    }

    /**
     * After an automatic submit, nothing here runs. Otherwise it clears the antivirus notification
     * and removes the process's notifications through RoomCoroutineHelper, then re-checks whether
     * the lead was taken from the user. Last, it cancels the notification posted under tag
     * "PROCESS_ERROR" with id 23; that step runs even before the stack has loaded.
     */
    override fun onResume() {
        super.onResume()

        if (viewModel.isAutoSubmitted) {
            return
        }

        val process = viewModel.processStack?.process
        if (process != null) {
            // Clear antivirus notification
            AntiVirusNotification.clear(process.processId, "ANTIVIRUS_PROCESS")
            RoomCoroutineHelper.removeProcessNotifications(process.processUUID)
        }

        // Show the lead overwritten dialog if needed
        showLeadOverriddenDialog()

        // Clear process error notification
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel("PROCESS_ERROR", 23)
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProcessErrorNotification", "clear"), "MY_BUSINESS|NOTIFICATION",
            "Cancel Process Error Notification"
        )
    }

    /**
     * Sends the toolbar up arrow through the back dispatcher, so it is handled by
     * backPressedCallback the same way as the system back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * Each call creates a new non-cancelable, untitled dialog with a transparent window background
     * and an empty message. It is stored in the shared LoadingView holder before being shown, so
     * dismissLoadingDialog can reach it from anywhere. An exception from show() is logged, not
     * rethrown, so the caller carries on without a visible dialog.
     */
    fun showLoadingDialog() {
        val loadingDialog = Dialog(this)
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loadingDialog.setContentView(R.layout.dialog_loading)
        loadingDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loadingDialog.setCancelable(false)

        loadingDialog.findViewById<TextView>(R.id.message)!!.text = null

        LoadingView.dialog = loadingDialog

        try {
            loadingDialog.show()
        } catch (e: Exception) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("LoadingView", "displayLoading"), e, "MY_BUSINESS",
                "An error occurred while trying to display the dialog"
            )
        }
    }

    /**
     * Needs a network connection and a loaded stack. An unowned process asks for a plain
     * take-the-lead confirmation with an empty owner name and handler argument 1. An owned process
     * can be taken over only by its initiator, and only when the form allows the initiator to own;
     * the confirmation then carries the current owner's name and handler argument 0. Anyone else
     * gets "ERROR_PROCESS_ALREADY_OWNED". A null or empty label or owner name is passed as "".
     */
    fun takeTheLead() {
        val onNetworkError = ProcessFormCallback(this, 22)
        val confirmationListener = ProcessFormInvokeListener(this, 2)
        val onError = ProcessFormCallback(this, 23)
        if (!ProcessFormModelView.isNetworkAvailable(this, onNetworkError)) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ProcessFormModelView", "takeTheLead"), "MY_BUSINESS_PROCESS",
                "Take the lead button is clicked"
            )
        } else {
            val processStack = viewModel.processStack
            if (processStack != null) {
                if (processStack.process.owned) {
                    val delegate = STWLoggerHelper.LOGGER
                    delegate.d(
                        Pair.create("ProcessFormModelView", "takeTheLead"), "MY_BUSINESS_PROCESS",
                        "initiatorCanOwn " + processStack.processForm.isInitiatorCanOwn
                    )
                    if (processStack.processForm.isInitiatorCanOwn && processStack.process.iAmInitiator) {
                        delegate.d(
                            Pair.create("ProcessFormModelView", "takeTheLead"), "MY_BUSINESS_PROCESS",
                            "User can override take the lead"
                        )
                        val label = processStack.process.label
                        val processLabel = if (label != null && label.isNotEmpty()) processStack.process.label!! else ""
                        val ownerName = processStack.process.ownerName
                        val processOwnerName = if (ownerName != null && ownerName.isNotEmpty()) processStack.process.ownerName!! else ""
                        confirmationListener.invoke(
                            "ACTION_CONFIRMATION_OVERRIDE_TAKE_THE_LEAD",
                            processLabel,
                            processOwnerName,
                            ProcessActionHandler(viewModel, this, onError, 0)
                        )
                    } else {
                        onError.invoke("ERROR_PROCESS_ALREADY_OWNED")
                    }
                } else {
                    val label = processStack.process.label
                    val processLabel = if (label != null && label.isNotEmpty()) processStack.process.label!! else ""
                    confirmationListener.invoke(
                        "ACTION_CONFIRMATION_TAKE_THE_LEAD",
                        processLabel,
                        "",
                        ProcessActionHandler(viewModel, this, onError, 1)
                    )
                }
            } else {
                onError.invoke("ERROR_PROCESS_STACK_NOT_READY")
            }
        }
    }

    companion object {
        /** The value before any: what the form's dialogs read (forcing the class to load) as they close. */
        @JvmField
        val INITIAL_VALUE = 0

        @JvmStatic
        fun dismissLoadingDialog() {
            try {
                LoadingView.dialog?.dismiss()
            } catch (e: Exception) {
                STWLoggerHelper.LOGGER.e(
                    Pair.create("LoadingView", "displayLoading"), e, "MY_BUSINESS",
                    "An error occurred while trying to dismiss the dialog"
                )
            }
        }
    }

    /**
     * The resolver is asked for a MIME type first. When it knows none, the text after the URI's
     * last '/' is appended to MediaStore's external video content URI and tried again, so a URI
     * ending in "/42" becomes the external video URI ending in "/42". On success, the activity's
     * own intent gets that URI as its data and is passed to mediaCallback; otherwise only a log
     * line is written.
     */
    override fun handleMediaPickerResult(uri: Uri?) {
        if (uri != null) {
            val delegate = STWLoggerHelper.LOGGER
            delegate.i(
                Pair.create("ProcessFormActivity", "registerForActivityResult"), "MESSAGE",
                "MediaPicker : Selected URI = $uri"
            )
            var mediaUri: Uri = uri
            var hasMimeType = contentResolver.getType(mediaUri) != null
            delegate.i(
                Pair.create("BaseMessageActivity", "registerForActivityResult"), "MESSAGE",
                "hasMimeType $hasMimeType"
            )

            if (!hasMimeType) {
                // Retry with the external video media URI
                mediaUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, uri.toString().substringAfterLast('/'))
                hasMimeType = contentResolver.getType(mediaUri) != null
            }

            if (hasMimeType) {
                intent.data = mediaUri
                mediaCallback?.invoke(intent)
            } else {
                delegate.i(Pair.create("ProcessFormActivity", "registerForActivityResult"), "MESSAGE", "No media found")
            }
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ProcessFormActivity", "registerForActivityResult"), "MESSAGE",
                "No media selected"
            )
        }
    }

    /**
     * Returns the toolbar, section bar, form list, take-the-lead button and the two info views as
     * the views that take side inset padding.
     */
    override fun sidePaddingViews(): List<View> {
        return listOf(
            mBinding.activityProcessFormToolbar,
            mBinding.activityProcessFormSections,
            mBinding.activityProcessFormRecycler,
            mBinding.activityProcessFormTakeLead,
            mBinding.activityProcessFormInfectedInfo,
            mBinding.activityProcessFormSnakeInfo
        )
    }

    /**
     * Built with a null context; its orientation is vertical, since that is the default for this
     * LinearLayoutManager constructor.
     */
    class BottomOffsetLayoutManager : LinearLayoutManager(null) {

        // Uses the space left below the last child when it is shorter than the layout
        override fun getPaddingBottom(): Int {
            // When the last child is shorter than the layout height, the gap below it is
            // returned as the extra space; for a 1000 px layout and a 300 px last child that is
            // 700. Otherwise the default from the base class is used.
            val view: View? = getChildAt(childCount - 1)
            if (view != null) {
                val offset = height - view.height
                if (offset > 0) {
                    return offset
                }
            }
            return super.getPaddingBottom()
        }
    }
}
