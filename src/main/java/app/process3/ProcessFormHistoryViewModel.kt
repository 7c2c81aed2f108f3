/*
 * Loads one process and one version of its history, and turns them into display strings in a
 * HistoryUiState flow. launchProcessHistoryLoadingTask runs first: it resolves processUUID into
 * hasScheduledDate and historyIndex and then calls onLoaded. loadProcessHistory then fetches the
 * history of the current version value and fills in the date, recipients, schedule info, title and
 * subtitle. hasScheduledDate, set by the first loader, changes how the second one words a submit.
 * processUUID must be set before either loader is called.
 */
package app.process3

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.DateUtils2
import app.util.PhoneNumberHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessGroupRecipient
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessSingleRecipient
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessForm
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessHistoryVersion
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessMetaData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

class ProcessFormHistoryViewModel : ViewModel() {

    /**
     * Version whose history loadProcessHistory fetches; for a submit without a schedule, a value
     * above 1 gives the answered text and 1 or less gives the started text.
     */
    var version: Int = 0
    /**
     * In this class it is written only by launchProcessHistoryLoadingTask, with the process's
     * current version.
     */
    @JvmField var historyIndex: Int = 0
    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException, so both
     * loaders need it set first.
     */
    lateinit var processUUID: String
    /**
     * Only ever set to true, so a later load with no past scheduled date keeps an earlier true.
     */
    @JvmField var hasScheduledDate: Boolean = false

    private val _state = MutableStateFlow(HistoryUiState())
    /**
     * The same flow object the loaders write to, exposed under a second name.
     */
    val stateView = _state

    /**
     * Also used by openProcessConversationCoroutine to get or create the process conversation.
     */
    @JvmField val processApi = STWProcessApi
    /**
     * Stays null until loadProcessHistory has stored a history version in the state.
     */
    val processForm: ProcessForm?
        get() = _state.value.processHistoryVersion?.processForm

    /**
     * Loads the process of processUUID on IO (the body of the decompiled ProcessHistoryLoader):
     * without it the state gets "Process not found" and onLoaded is not called; else a scheduled
     * date already past sets hasScheduledDate, historyIndex takes the process's current version, and
     * onLoaded runs on the main thread (the history screen then opens that version).
     */
    fun launchProcessHistoryLoadingTask(context: Context, onLoaded: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val process = processApi.getProcessByUUID(context, processUUID)
            if (process == null) {
                STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormHistoryViewModel", "doInBackground"), "MY_BUSINESS", " process is null!")
                _state.value = _state.value.copy(isLoading = false, error = "Process not found")
                return@launch
            }
            val scheduledDate = process.scheduledDate
            // A non-numeric scheduled date throws here, as in the loader it comes from.
            if (!scheduledDate.isNullOrEmpty() && DateUtils2.isInPast(scheduledDate.toLong())) {
                hasScheduledDate = true
            }
            historyIndex = process.currentVersion
            // withContext suspends the IO coroutine until onLoaded has returned on the main
            // thread.
            withContext(Dispatchers.Main) { onLoaded() }
        }
    }

    fun loadProcessHistory(context: Context) {
        // Runs on viewModelScope's default main dispatcher, so the context.getString calls and
        // state writes below happen there.
        viewModelScope.launch {
            val result =
                processApi.loadHistoryByVersion(context, processUUID, version)
            if (result is ApiResult.Success) {
                val processHistory = result.data
                if (processHistory != null) {

                    // For version 3 the title is the process string followed by " 3".
                    var title: String = context.getString(R.string.process)
                    title += " $version"

                    val metaData: ProcessMetaData = processHistory.metaData
                    // serverDate is read as epoch milliseconds; newDate becomes "<relative date>,
                    // <time of day>".
                    val serverDate = Date(metaData.serverDate)
                    var newDate = "${
                        DateUtils2.formatRelativeDate(
                            context, serverDate
                        )
                    }, ${DateUtils2.formatTimeOfDay(context, serverDate)}"

                    // Stays null for an empty recipient list. Otherwise names are joined with ",
                    // ": a single recipient Ann Lee and a group Sales give "Ann Lee, Sales". Other
                    // recipient types add an empty name, and a leading empty name adds no comma
                    // before the next one.
                    var recipientsName: String? = null
                    val recipeints: List<RecipientModel> = metaData.recipients
                    if (recipeints.isNotEmpty()) {
                        recipientsName = ""
                        for (recipientModel in recipeints) {
                            var name = ""
                            when (recipientModel) {
                                is MyBusinessSingleRecipient ->
                                    name = "${recipientModel.firstName} ${recipientModel.lastName}"
                                is MyBusinessGroupRecipient ->
                                    name = recipientModel.groupName ?: ""
                            }
                            recipientsName = if (!recipientsName.isNullOrEmpty()) {
                                "$recipientsName, $name"
                            } else {
                                name
                            }
                        }
                    }
                    val processName = metaData.label
                    // Kept only when the metadata is flagged as scheduled and its date is not yet
                    // past; otherwise scheduleInfo stays null.
                    val scheduledTime = metaData.scheduledDate.takeIf { metaData.scheduled &&
                            !DateUtils2.isInPast(metaData.scheduledDate) }
                    var scheduleInfo = scheduledTime?.let {
                        val date = Date(it)
                        "${DateUtils2.formatRelativeDate(context, date)}, ${
                            DateUtils2.formatTimeOfDay(context, date)
                        }"
                    }

                    // The first of two state writes; isLoading is left as it was until the title
                    // and subtitle are set below.
                    _state.value = _state.value.copy(
                        date = newDate,
                        recipientNames = recipientsName,
                        scheduleInfo = scheduleInfo,
                        processName = processName
                    )

                    // Refers to the same metadata object as metaData above.
                    val processHistoryVersionMetaData = processHistory.metaData

                    val preposition: String = context.getString(R.string.which_has)
                    val senderId: String = processHistoryVersionMetaData.sender

                    // Stays empty when there is no sender id, so the subtitle then ends after the
                    // preposition and a space.
                    var senderName = ""
                    if (senderId.isNotEmpty()) {
                        // Only the part before the first "@" is checked against the current user's
                        // phone; for "4912345@host" that part is "4912345". A match shows the you
                        // string instead of senderName.
                        val splitString = senderId.split("@")
                        val senderIds1 = splitString.dropLastWhile { it.isEmpty() }
                        senderName = if (PhoneNumberHelper.isCurrentUserPhone(
                                context, senderIds1[0]
                            )
                        ) {
                            context.getString(R.string.you)
                        } else {
                            processHistoryVersionMetaData.senderName
                        }
                    }

                    var action: String = processHistoryVersionMetaData.action
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            "ProcessFormHistoryViewModel",
                            "getProcessDetailTitle"
                        ), "MY_BUSINESS", "action = $action"
                    )

                    // Set only when a scheduled submission replaces the whole subtitle
                    var scheduledSubTitle: String? = null
                    // Action values other than the three handled here stay as the raw action
                    // string from the metadata.
                    when (action) {
                        "submit" -> {
                            // For scheduled process, only display date of scheduling
                            val scheduledDate =
                                if (hasScheduledDate) processHistoryVersionMetaData.scheduledDate else null

                            // Formats the scheduled date only when hasScheduledDate is set. The
                            // assignment inside the last let returns Unit, not null, so the run
                            // branch runs only when there is no date to show.
                            scheduledDate?.let {
                                Date(it)
                            }?.let { date: Date ->
                                "${
                                    DateUtils2.formatRelativeDate(
                                        context, date
                                    )
                                }, ${
                                    DateUtils2.formatTimeOfDay(
                                        context, date
                                    )
                                }"

                            }?.takeIf { date -> date.isNotEmpty() }?.let { scheduledDate ->
                                scheduledSubTitle =
                                    "${context.getString(R.string.scheduled_for)} $scheduledDate"
                            } ?: run {
                                action = if (version > 1) {
                                    context.getString(R.string.answered)
                                } else {
                                    context.getString(R.string.started)
                                }
                            }
                        }

                        "complete" -> action =
                            context.getString(R.string.completed)

                        "cancel" -> action =
                            context.getString(R.string.cancelled)
                    }

                    // A scheduled subtitle replaces the whole line. Otherwise the result is, for
                    // example, "<completed> <which_has> <you>".
                    action = scheduledSubTitle ?: "$action $preposition $senderName"


                    // This stored version is what the processForm getter reads its form from.
                    var processHistoryVersion: ProcessHistoryVersion = processHistory

                    _state.value = _state.value.copy(
                        isLoading = false,
                        title = title,
                        subTitle = action,
                        processHistoryVersion = processHistoryVersion
                    )
                } else {

                    // A successful call that returned no data.
                    _state.value = _state.value.copy(isLoading = false, error = "cannot load process stack")
                }
            } else {
                // Any result that is not ApiResult.Success.
                _state.value = _state.value.copy(isLoading = false, error = "error occurred while loading process version")
            }
        }
    }
}
