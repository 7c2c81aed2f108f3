/*
 * Shows the version history of a process as a list of single-row entries, each either a process
 * version record or a map that describes a due-date or repeat marker. Binding builds a numbered
 * title and a time line for each entry. It also attaches a kind-0 ClickDispatcher to top-level
 * version records, so a tap opens that version. For version records it registers an
 * EllipsisLayoutListener that reveals the subtitle when the title is truncated. The reversed flag
 * only affects how a due-date marker at the end of the list is numbered.
 */
package adapter

import android.content.Context
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessGroupRecipient
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessSingleRecipient
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessMetaData
import com.dormeren.smartms.R
import app.util.ListUtils
import app.util.DateUtils2
import app.util.PhoneNumberHelper
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date

class HistoryProcessRecyclerViewAdapter constructor(
    private val context: Context,
    versionsList: List<Any?>,
    val listener: SelectableItem?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds what ListUtils.copyList returns for the given list, or an empty list when that result
     * is null.
     */
    val items: List<Any?> = ListUtils.copyList(versionsList) ?: emptyList()
    /**
     * Read only when numbering a due-date marker that has no version record after it.
     */
    var reversed = false

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Every row uses a DayItemViewHolder. Version records get their text from setHistoryTitle,
     * maps are told apart by their ITEM_TYPE value, and entries of any other type get no text set
     * here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val d = holder as DayItemViewHolder
        val myDatas = items[position]
        if (myDatas is ProcessMetaData) {
            setHistoryTitle(myDatas, position, d)
        } else if (myDatas is Map<*, *>) {
            when (myDatas["ITEM_TYPE"].toString()) {
                "DUE_DATE_EXPIRED" -> {
                    // The entry after a due-date marker is cast to ProcessMetaData and taken as
                    // the version record the marker belongs to; a marker in the last position has
                    // none.
                    val responseProcess = if (position < items.size - 1) {
                        items[position + 1] as ProcessMetaData
                    } else {
                        null
                    }
                    // DueDateTime holds epoch milliseconds as a string. A missing, JSON-null, zero
                    // or negative value, or a date still in the future, leaves the row's text
                    // unset.
                    if (myDatas["DueDateTime"] != null
                        && myDatas["DueDateTime"] != JSONObject.NULL
                    ) {
                        val longDueDate =
                            (myDatas["DueDateTime"] as String).toLong()
                        if (longDueDate > 0) {
                            val dueDate = Date(longDueDate)
                            if (Date().time > dueDate.time) {
                                val action = context.getString(R.string.due_date_expired)
                                // Fallback number for a marker with no following record: with 5
                                // entries and the marker at position 4, it is 5 - 4 = 1, or 5 - 4
                                // - 1 = 0 when reversed.
                                val processOldIndex =
                                    if (reversed) items.size - position - 1 else items.size - position
                                // If the following record belongs to a parent process, the marker
                                // takes the parent's version; otherwise it takes one more than
                                // that record's version, so 2 becomes 3.
                                val version =
                                    if (responseProcess != null && responseProcess.version != JSONObject.NULL
                                    ) {
                                        if (responseProcess.parentProcessId.isNotEmpty() && responseProcess.parentProcessId != JSONObject.NULL.toString()) {
                                            responseProcess.parentProcessVersion
                                        } else {
                                            responseProcess.version + 1
                                        }
                                    } else {
                                        processOldIndex
                                    }
                                // For example, version 3 gives "3. " followed by the
                                // due_date_expired text.
                                d.titleText.text = String.format("%s. %s", version, action)
                                val formatRelativeDate = DateUtils2.formatRelativeDate(context, dueDate)
                                val formatTimeOfDay = DateUtils2.formatTimeOfDay(context, dueDate)
                                d.timeText.text =
                                    String.format("%s, %s", formatRelativeDate, formatTimeOfDay)

                            }
                        }
                    }
                }
                "REPEAT" -> {
                    d.titleText.text = context.resources.getString(R.string.repeat)
                }
            }
        }
        val metaData = items[position]
        // Holders are reused, so clearing the listener first keeps a marker or child row from
        // inheriting the handler of a clickable version it showed before.
        d.itemView.setOnClickListener(null)
        // child process entries are not clickable
        if (metaData is ProcessMetaData && metaData.parentProcessId.isNotEmpty() && metaData.parentProcessId != JSONObject.NULL.toString()) {
            return
        }
        if (myDatas is ProcessMetaData) {
            // Only top-level version records get a click handler; map entries stay unclickable.
            d.itemView.setOnClickListener(ClickDispatcher(position, 0, this))
        }
    }

    /**
     * Builds the title as "number. status by sender" and the time line from serverDate. Later
     * blocks can override what earlier ones set, so their order decides which status, prefix and
     * detail end up shown.
     */
    private fun setHistoryTitle(myDatas: ProcessMetaData, position: Int, d: DayItemViewHolder) {
        var status = ""
        // The version is converted through Float and truncated, so 2.7 gives 2.
        val processVersion = myDatas.version.toFloat().toInt()
        var subTitle = "${context.getString(R.string.by)} "
        var isLastVersion = processVersion
        val lineText = myDatas.action

        // date
        var dateAndTime = ""
        // A serverDate of 0 or less leaves the time line empty.
        if (myDatas.serverDate > 0) {
            val executedDate = Date(myDatas.serverDate)
            val serverDate  = DateUtils2.formatRelativeDate(context, executedDate)
            val serverTime  = DateUtils2.formatTimeOfDay(context, executedDate)
            dateAndTime = "$serverDate, $serverTime"
        }

        // sender name
        var senderNames = ""
        var notificationFieldArray: ArrayList<String>? = null

        // Escalated rows list recipients instead of a sender: group names and single recipients'
        // full names, with the current user shown as the "me" string, all joined with ", " as in
        // "Sales, me".
        if (lineText == "escalated") {
            val me = context.getString(R.string.me)
            if (myDatas.recipients.isEmpty()) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("HistoryProcessRecyclerViewAdapter", "getRecipientNames"),
                    "MY_BUSINESS",
                    " recipient filed not found"
                )

            } else {
                for (recipient in myDatas.recipients) {
                    if (recipient is MyBusinessGroupRecipient) {
                        val name = recipient.groupName
                        if (!name.isNullOrEmpty()) {
                            // The list is created only when the first name is found, so it stays
                            // null when no recipient gives a name, and the ellipsis listener then
                            // leaves the subtitle alone.
                            if (notificationFieldArray == null) {
                                notificationFieldArray = ArrayList()
                            }
                            notificationFieldArray.add(name)
                        }
                    } else if (recipient is MyBusinessSingleRecipient) {
                        val name = if (me != null && PhoneNumberHelper.isCurrentUserPhone(context, recipient.internationalNumber)) {
                            me
                        } else {
                            "${recipient.firstName} ${recipient.lastName}"
                        }
                        if (notificationFieldArray == null) {
                            notificationFieldArray = ArrayList()
                        }
                        notificationFieldArray.add(name)
                    }
                }
            }
            notificationFieldArray?.let {
                val builder = StringBuilder()
                for (item in it) {
                    if (builder.isNotEmpty()) {
                        builder.append(", ")
                    }
                    builder.append(item)
                }
                senderNames = builder.toString()
            }

        } else {
            if (myDatas.sender.isNotEmpty()) {
                val senderForTreatment = myDatas.sender
                // Only the part before the first "@" is checked against the current user's phone,
                // so "+123@host" checks "+123". A match shows "me"; otherwise senderName is used,
                // or nothing if that is empty.
                val addressParts = senderForTreatment
                    .split("@".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()

                senderNames = when {
                    PhoneNumberHelper.isCurrentUserPhone(context, addressParts[0]) -> context.getString(R.string.me)
                    myDatas.senderName.isNotEmpty() -> myDatas.senderName
                    else -> ""
                }
            } else {
                if (myDatas.senderName.isNotEmpty()) {
                    senderNames = myDatas.senderName
                }

            }
        }

        // Actions not listed here leave the status empty.
        when (lineText) {
            "started" -> {
                status = context.getString(R.string.process_started_history)
            }
            "submit" -> {
                // A submit at version 1 is reported as started. For that first version, a
                // non-empty parent label that is not "null" replaces the sender.
                if (processVersion > 1) {
                    status = context.getString(R.string.process_saved)
                } else {
                    status = context.getString(R.string.process_started_history)
                    if (myDatas.parentProcessLabel.run { isNotEmpty() && this != JSONObject.NULL.toString()}) {
                        senderNames = myDatas.parentProcessLabel
                    }
                }
            }
            "cancel" -> {
                status = context.getString(R.string.cancelProcess)
            }
            "complete" -> {
                status = context.getString(R.string.completed)
            }
        }

        val dl = myDatas.scheduledDate
        var checkReceived: Date?
        checkReceived = if (myDatas.scheduled) {
            if (dl > 0) {
                Date(dl)
            } else {
                null
            }
        } else null

        checkReceived?.let {
            // check dateTime is Future
            if (DateUtils2.isInPast(it.time)) {
                checkReceived = null
            }
        }

        // an upcoming scheduled date replaces the sender part of the title
        var detailText = senderNames
        // It also sets the upcoming status and drops the "by" prefix; the escalation block below
        // still overrides that status.
        checkReceived?.let {
            val formatRelativeDate = DateUtils2.formatRelativeDate(context, it)
            val formatTimeOfDay = DateUtils2.formatTimeOfDay(context, it)
            detailText = String.format("%s, %s", formatRelativeDate, formatTimeOfDay)
            status = context.getString(R.string.upcoming)
            subTitle = ""
        }

        // Escalation overrides every earlier status, and the recipient names collected above
        // remain the detail text.
        if (lineText == "escalated") {
            status = "${context.getString(R.string.escalted)} ${context.getString(R.string.to)}"
            subTitle = ""
        }
        // For a child record with a usable label, the label is put before the status and the
        // parent's version replaces the row number: label "Review" with parent version 4 gives "4.
        // Review …".
        if (myDatas.parentProcessId.isNotEmpty() && myDatas.parentProcessVersion > 0 ){
            val label = myDatas.label
            val parentProcessId = myDatas.parentProcessId
            val parentProcessVersion = myDatas.parentProcessVersion
            if (parentProcessId.isNotEmpty() && parentProcessId != JSONObject.NULL.toString() && label != JSONObject.NULL.toString() && label.isNotEmpty()) {
                status = String.format("%s %s", label, status)
                if (parentProcessVersion > 0){
                    isLastVersion = parentProcessVersion
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("HistoryProcessRecyclerViewAdapter", "setInfoVersion"),
                        "MY_BUSINESS_PROCESS",
                        "position = $position processVersion = $parentProcessVersion"
                    )
                }
            }
        }
        // Empty parts still leave their separating spaces in the title.
        d.titleText.text = String.format("%s. %s %s %s", isLastVersion, status, subTitle, detailText)

        // ellipsize
        notificationFieldArray.run {
            // The listener receives the recipient list, which is null for non-escalated rows, and
            // the formatted server date; it can only act once the title has been laid out.
            d.titleText.viewTreeObserver.addOnGlobalLayoutListener(
                EllipsisLayoutListener(d, this, this@HistoryProcessRecyclerViewAdapter, dateAndTime)
            )
        }

        d.timeText.text = dateAndTime
    }

    /**
     * Every row uses the same day_item layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.day_item, parent, false)
        return DayItemViewHolder(this, view)
    }
}
