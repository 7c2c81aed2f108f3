package app.process3

import android.content.Context
import android.provider.Settings
import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cache.ConfigCache
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import app.network.NetworkSettingsHelper
import app.util.ActionTimerTask
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessForm
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ValidationResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessHistoryVersion
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.messaging2.ConversationActionHandler
import app.processform.ProcessFormCallback
import java.util.Timer

/**
 * Form-editing state for one process; editMode 1 means editing, and the process stack is looked up
 * in ConfigCache by processUUID.
 */
class ProcessFormModelView : BaseViewModel() {

    var version: Int = 0

    var processTitle : String? = null

    /** Template of a new process (entrance 26), then the template of the process opened. */
    var templateUUID: String = ""

    /** Set once the form has been submitted automatically; its options menu is no longer shown. */
    var isAutoSubmitted: Boolean = false

    // Process values
    val processStack: STWProcessStack?
        get() {
            // Reading processUUID before assignment would throw, so the stack is null until the
            // UUID is set.
            return if (this::processUUID.isInitialized) {
                (ConfigCache.SUSPEND_CONFIGS[processUUID] as STWProcessStack?)
            } else {
                null
            }
        }

    lateinit var processUUID: String

    var process: STWProcess? = null
        get() {
            // A process held by the stack takes precedence; the backing field is only a fallback
            // when there is no stack.
            return processStack?.process ?: field
        }

    var processForm: ProcessForm? = null

    private var autoSaveTimer: Timer? = null

    private var autoSaveTask: ActionTimerTask? = null

    /** The subscription to the auto save feature changes, disposed with this view model. */
    private var autoSaveFeatureSubscription: Disposable? = null

    fun onMessageStatusChanged(disposable: Disposable) {
        autoSaveFeatureSubscription = disposable
    }

    init {
        viewModelScope.launch {
            observeAllowedFeaturesCoroutine(this@ProcessFormModelView)
        }
    }

    // Edit mode value 1 means the process is in edit mode
    var editMode = 2
        set(value) {
            field = value
            // Mirrors every assignment into stateFlow so observers of sharedState see edit mode
            // changes.
            stateFlow.update { value }
        }

    // This an async representation of the edit state
    val stateFlow = MutableStateFlow(2)
    /**
     * True only while editMode is 1; it starts as false and is collected only while it has
     * subscribers.
     */
    val sharedState =
        stateFlow.asStateFlow().map { it == 1 }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
            false
        )

    @JvmField val mutableHistoryVersion = MutableLiveData<String?>(null)
    val historyVersion: LiveData<String?> = mutableHistoryVersion

    val mutableProcessName = MutableLiveData("")
    val processName: LiveData<String> = mutableProcessName

    var initialized: Boolean = true

    /**
     * Restarts the timer: any running timer is stopped first so two can never run at the same
     * time.
     */
    fun startAutoSaveTimer(context: Context) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "ProcessFormModelView",
                "handleProcessAutoSaveTimer"
            ), "MY_BUSINESS", "Restart Auto-Save timer"
        )

        stopProcessAutoSaveTimer()

        // Check if procAutoSave feature is activated and start Auto-Save timer
        val autoSaveEnabled = STWMyBusinessSettingsApi.getAllowedFeaturesAsFlow(
            "mybusiness.feature.process.auto.save.changed",
            viewModelScope
        ) { stopProcessAutoSaveTimer() }
        if (autoSaveEnabled.value) {
            if (editMode == 1) {
                autoSaveTimer = Timer().also {
                    val interval = STWMyBusinessSettingsApi.getProcessAutoSaveInterval(context)

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("ProcessFormModelView", "handleProcessAutoSaveTimer"), "MY_BUSINESS",
                        "Schedule Auto-Save timer with for $interval min as interval"
                    )

                    autoSaveTask = ActionTimerTask(4, this, context).also { task ->
                        val intervalMilliSeconds = interval * 60000L
                        it.schedule(task, intervalMilliSeconds, intervalMilliSeconds)
                    }
                }
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "ProcessFormModelView",
                        "handleProcessAutoSaveTimer"
                    ), "MY_BUSINESS", "No need to start Auto-Save timer since process is not in edit mode"
                )
            }
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "ProcessFormModelView",
                    "handleProcessAutoSaveTimer"
                ), "MY_BUSINESS", "Can't start Auto-Save timer because procAutoSave feature is not activated"
            )

        }
    }

    companion object {
        /**
         * Whether the network is usable; without it the callback learns whether airplane mode is
         * the reason (true) or not (false).
         */
        @JvmStatic
        fun checkInternetConnection(context: Context, onCheckDone: ((networkIssue: Boolean) -> Unit)?): Boolean {
            // check for network connection
            val isConnected = NetworkSettingsHelper.isConnected(context)
            // Detect if Airplane mode is ON
            val isAirplaneModeOn: Boolean =
                Settings.Global.getInt(context.contentResolver,
                    Settings.Global.AIRPLANE_MODE_ON, 0) == 1
            // Airplane mode is reported only when there is also no connection; the callback gets true
            // for airplane mode and false for other outages.
            val networkUnavailableDueToAirplaneMode = !isConnected && isAirplaneModeOn
            if (networkUnavailableDueToAirplaneMode) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "ProcessFormModelView",
                        "checkInternetConnection"
                    ), "MY_BUSINESS_PROCESS", "Airplane mode is ON"
                )
                onCheckDone?.let { it(true) }
                return false
            } else if (!isConnected) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "ProcessFormModelView",
                        "checkInternetConnection"
                    ), "MY_BUSINESS_PROCESS", "No Network available"
                )
                onCheckDone?.let { it(false) }
                return false
            }

            return true
        }

        /** Starts the auto save timer of the given view model; nothing without both arguments. */
        @JvmStatic
        fun startAutoSaveTimer(viewModel: ProcessFormModelView?, context: Context?) {
            if (viewModel != null && context != null) {
                viewModel.startAutoSaveTimer(context)
            }
        }

        /** As checkInternetConnection. */
        @JvmStatic
        fun isNetworkAvailable(context: Context, onCheckDone: ((networkIssue: Boolean) -> Unit)?): Boolean =
            checkInternetConnection(context, onCheckDone)
    }

    fun validateForm(context: Context, onValidateDone: ((Boolean) -> Unit)?) {
        // Validation runs on the IO dispatcher, so onValidateDone may be called off the main
        // thread.
        // A new process's form reloads the process it made, as an existing one (as a duplicate is
        // reopened): entrance 26 would make yet another process from the template.
        if (version == 26 && process != null) version = 27
        viewModelScope.launch(Dispatchers.IO) {
            openProcessCoroutine(
                false,
                context,
                { onValidateDone?.invoke(it) },
                {}
            )
        }
    }

    /**
     * Stops the timer, releases the stack and removes it from ConfigCache, so the stack is not
     * reused after this view model is gone.
     */
    override fun onCleared() {
        autoSaveFeatureSubscription?.dispose()
        stopProcessAutoSaveTimer()
        processStack?.release()
        if (this::processUUID.isInitialized) {
            ConfigCache.SUSPEND_CONFIGS.remove(processUUID)
        }
        super.onCleared()
    }

    // Save process
    fun saveProcess(
        context: Context,
        autoSave: Boolean = false,
        recipientsUuids: List<String>? = null,
        onSuccess: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {

        // Saving is ignored outside edit mode, and neither callback is called.
        if (editMode != 1) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ProcessFormModelView", "saveProcess"),
                "MY_BUSINESS", "Process is not in edit mode"
            )
            return
        }

        // A manual save stops auto-save; an auto-save triggered by the timer leaves it running.
        if (!autoSave) {
            stopProcessAutoSaveTimer()
        }

        // The name is captured now, before the coroutine starts, so later edits do not change what
        // is saved.
        val currentProcessName = processName.value.orEmpty()

        viewModelScope.launch {
            saveProcessStackJob(
                this@ProcessFormModelView,
                context,
                currentProcessName,
                recipientsUuids,
                autoSave,
                { onSuccess?.invoke() },
                { onError?.invoke() }
            )
        }
    }


    /**
     * Deletes the process of this form (ProcessFormActivity's back key on a form left without
     * changes) through STWProcessApi, then runs onDeleted; a failed deletion is only logged.
     */
    fun deleteProcess(context: Context, onDeleted: () -> Unit) {
        STWProcessApi.deleteProcess(context, listOfNotNull(process), object : STWProcessDeleteCallback {
            override fun onDeleted(nbrOfDeletedProcess: Int) {
                onDeleted()
            }

            override fun error(error: MyBusinessError) {
                STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormModelView", "deleteProcess"), "MY_BUSINESS",
                    "delete process failed : ${error.message}")
            }
        })
    }

    /**
     * Forwards the process of this form through its process stack (ForwardProcessTask), in
     * viewModelScope: target receives the forward result, onResult the failure.
     */
    fun forwardProcess(context: Context, target: ConversationActionHandler, onResult: ProcessFormCallback) {
        viewModelScope.launch {
            ForwardProcessTask(this@ProcessFormModelView, context, target, onResult).run()
        }
    }

    /**
     * The history of an opened existing process (openProcessCoroutine): its current version is
     * loaded into the history store (ProcessManager downloads it when missing). A failure posts its
     * message into historyVersion through ApiErrorHandler (shown in the form's info bar); a process
     * without a version has no history to load.
     */
    suspend fun loadProcessHistory(context: Context) {
        val currentVersion = process?.currentVersion ?: return
        if (currentVersion < 1) return
        val result = STWProcessApi.loadHistoryByVersion(context, processUUID, currentVersion)
        if (result is com.dormeren.smartms.lib.core.api_ktx.ApiResult.Error) {
            viewModelScope.launch(Dispatchers.Main, block = ApiErrorHandler(result, this, context, null, null, null)
                    as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
        }
    }

    // Stop Auto-Save timer
    fun stopProcessAutoSaveTimer() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "ProcessFormModelView",
                "stopProcessAutoSaveTimer"
            ), "MY_BUSINESS", "Stop Auto-Save timer"
        )

        // purge drops cancelled tasks from the timer's queue; both references are cleared so a
        // restart creates new ones.
        autoSaveTimer?.let { timer ->
            timer.cancel()
            timer.purge()
            autoSaveTimer = null
        }
        autoSaveTask?.let { task ->
            task.cancel()
            autoSaveTask = null
        }
    }

    fun useInfoFromPreviousProcess(
        context: Context,
        widgetItem: WidgetItem,
        widgetValues: Any,
        blacklistedWidgetsUuids: List<String>,
        onSuccess: (() -> Unit)?,
        onError: ((MyBusinessError) -> Unit)?
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "ProcessFormModelView",
                "useInfoFromPreviousProcess"
            ), "MY_BUSINESS_PROCESS", "Use Info From Previous Process checked "
        )

        // Without a process stack nothing happens and neither callback runs; with one, auto-save
        // is stopped before the previous process is loaded.
        processStack?.let {
            stopProcessAutoSaveTimer()

            viewModelScope.launch {
                loadPreviousProcessCoroutine(
                    it,
                    context,
                    widgetItem,
                    widgetValues,
                    blacklistedWidgetsUuids,
                    { onSuccess?.invoke() },
                    this@ProcessFormModelView
                ) // MultiTargetAction kind 8 hands over the MyBusinessError.
                { result -> onError?.invoke(result as MyBusinessError) }
            }
        }
    }
}
