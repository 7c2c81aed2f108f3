/*
 * Holds helpers for the business-process screens. One builds an email chooser that forwards a
 * process with one attached file, one builds the sort choices with the stored choice marked, and
 * one maps a spinner position to an auto-deletion period. The email helper reads the process
 * history through the process API, taking the send time from the last history entry and the author
 * and preparation time from the first. The helpers share no state and can be called in any order,
 * but the two suspending ones must run in a coroutine because their API calls suspend.
 */
package app.context

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Pair
import app.galnelia.DateFormats
import app.filter.SortOption
import app.util.ListUtils
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import java.util.Date

object ProcessUtil {
    /**
     * Gives the caller no result to check: a null process or URI is logged as a warning and the
     * method returns, and any exception while building or starting the intent is logged as an
     * error and swallowed.
     */
    suspend fun forwardProcessByEmail(context: Context, processItem: STWProcess?, uri: Uri?) {
        // Forwarding is switched off through a boolean resource
        if (context.resources.getBoolean(2131034176)) return
        if (processItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ProcessUtil", "forwardProcessByEmail"), "MY_BUSINESS", "processItem is null")
            return
        }
        if (uri == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ProcessUtil", "forwardProcessByEmail"), "MY_BUSINESS", "uri is null")
            return
        }

        try {
            val processAssetName = processItem.label
            val processInitiator = processItem.initiatorName
            // These stay empty in the message when the history is null or when a server date is
            // zero or negative.
            var processDateSend = ""
            var processAuthor = ""
            var processDatePrepare = ""
            val processHistory = STWProcessApi.getProcessHistory(context, processItem.processUUID)
            if (processHistory != null) {
                // The last history entry supplies the send date and the first supplies the author
                // and the preparation date; with a single entry, both come from the same version.
                val processHistoryVersionLast = processHistory[processHistory.size - 1]
                val processMetaDataLast = processHistoryVersionLast.metaData
                if (processMetaDataLast.serverDate > 0) {
                    val serverDateSend = Date(processMetaDataLast.serverDate)
                    // The date and time strings come from the context-aware formatters and are
                    // joined with a comma and a space.
                    processDateSend = DateFormats.formatDate(context, serverDateSend) + ", " + DateFormats.formatTime(context, serverDateSend)
                }
                val processHistoryVersionFirst = processHistory[0]
                val processMetaDataFirst = processHistoryVersionFirst.metaData
                if (processMetaDataFirst.senderName.isNotEmpty()) {
                    processAuthor = processMetaDataFirst.senderName
                }
                if (processMetaDataFirst.serverDate > 0) {
                    val serverDatePrepare = Date(processMetaDataFirst.serverDate)
                    processDatePrepare = DateFormats.formatDate(context, serverDatePrepare) + ", " + DateFormats.formatTime(context, serverDatePrepare)
                }
            }
            val emailSubject = context.getString(R.string.common_forward_text1, processAssetName)
            // The five format arguments fill the second forward string's placeholders in this
            // order, so reordering them moves values into the wrong placeholders.
            val emailObject = context.getString(R.string.common_forward_text2, processAssetName, processInitiator, processDateSend, processAuthor, processDatePrepare)
            // The multiple-send action reads its attachments from EXTRA_STREAM as an ArrayList of
            // Uri, which is why a list is built for the single URI.
            val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailObject)
            emailIntent.type = "plain/text"
            val attachments = ArrayList<Uri>()
            attachments.add(uri)
            if (ListUtils.isNotEmpty(attachments)) {
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments)
            }
            // The chooser lets the user pick the app that sends the mail; a SecurityException when
            // starting it is caught and logged below.
            context.startActivity(Intent.createChooser(emailIntent, "Email:"))
        } catch (e: SecurityException) {
            STWLoggerHelper.LOGGER.e(Pair.create("ProcessUtil", "forwardProcessByEmail"), "MY_BUSINESS", "SecurityException")
        } catch (e: Exception) {
            STWLoggerHelper.LOGGER.e(Pair.create("ProcessUtil", "forwardProcessByEmail"), "MY_BUSINESS", "Exception")
        }
    }

    /**
     * Builds six options with ids 1 to 6 in a fixed order and marks the one whose id equals the
     * stored sort type for sortType as selected; for example, a stored 3 selects the
     * scheduled-date entry. A stored value outside 1 to 6 leaves no option selected.
     */
    suspend fun loadSortOptions(context: Context, sortType: Int): ArrayList<SortOption> {
        val options = ArrayList<SortOption>()
        val optionSelected = STWProcessApi.getSortType(context, sortType)
        var option: SortOption = SortOption(context.getString(R.string.common_creation_date), 1, 1 == optionSelected)
        options.add(option)
        option = SortOption(context.getString(R.string.common_last_edit_date), 2, 2 == optionSelected)
        options.add(option)
        option = SortOption(context.getString(R.string.common_scheduled_date), 3, 3 == optionSelected)
        options.add(option)
        option = SortOption(context.getString(R.string.common_asset), 4, 4 == optionSelected)
        options.add(option)
        option = SortOption(context.getString(R.string.common_initiator), 5, 5 == optionSelected)
        options.add(option)
        option = SortOption(context.getString(R.string.common_emergency_type), 6, 6 == optionSelected)
        options.add(option)
        return options
    }

    @JvmStatic
    fun toAutoDeletionPeriod(spinnerIndex: Int): MBAutoDeletionPeriod {
        when (spinnerIndex) {
            0 -> return MBAutoDeletionPeriod(1, 2)
            1 -> return MBAutoDeletionPeriod(1, 4)
            2 -> return MBAutoDeletionPeriod(1, 8)
            3 -> return MBAutoDeletionPeriod(1, 12)
            4 -> return MBAutoDeletionPeriod(2, 1)
            5 -> return MBAutoDeletionPeriod(2, 3)
            6 -> return MBAutoDeletionPeriod(2, 7)
            7 -> return MBAutoDeletionPeriod(2, 14)
            8 -> return MBAutoDeletionPeriod(3, 1)
            9 -> return MBAutoDeletionPeriod(3, 2)
            10 -> return MBAutoDeletionPeriod(3, 3)
            11 -> return MBAutoDeletionPeriod(3, 6)
            else -> return MBAutoDeletionPeriod(0, 0)
        }
    }
}
