/*
 * Handles a row tap for one of two kinds of list, chosen by the integer id given at construction
 * along with the row position and the owning adapter or view. Kind 0 is created by
 * HistoryProcessRecyclerViewAdapter for process-version rows, and it opens the history form screen
 * for the tapped version. Kind 1 removes the tapped row from a table widget's item. Any other id
 * does nothing. The owner must match the kind, because it is cast without a type check.
 */
package adapter

import android.content.Intent
import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TableItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessMetaData
import com.dormeren.smartms.mybusiness.activity.ProcessFormHistoryActivity
import com.dormeren.smartms.mybusiness.form.widget.table.TableWidgetView
import app.processform.ProcessHistoryListener

/**
 * Click listener shared by several lists; [id] selects the owner type and the action to run.
 */
class ClickDispatcher(
    private val position: Int,
    private val id: Int,
    private val owner: Any
) : View.OnClickListener {

    /**
     * The position is captured when the listener is attached, so it indexes the list as it was at
     * bind time.
     */
    override fun onClick(view: View) {
        when (id) {
            0 -> {
                val adapter = this.owner as HistoryProcessRecyclerViewAdapter
                val listener = adapter.listener
                if (listener != null) {
                    val activity = (listener as ProcessHistoryListener).activity
                    // The row is read from the adapter currently attached to the activity's
                    // recycler view, not from the owner adapter, and escalated rows never open
                    // anything.
                    val item = (activity.binding.recyclerView.adapter as HistoryProcessRecyclerViewAdapter).items[position]
                    if (item is ProcessMetaData && item.action != "escalated") {
                        val version = item.version
                        val logger = STWLoggerHelper.LOGGER
                        logger.d(
                            Pair.create("ProcessHistoryActivity", "onItemClicked"),
                            "MY_BUSINESS",
                            "version = $version"
                        )
                        val processUUID = activity.viewModel.processUUID
                        // A version of 0 opens nothing; any other version is passed on unchanged,
                        // so tapping version 3 sends 3 as process_version together with the
                        // activity's process id.
                        if (version != 0) {
                            logger.i(
                                Pair.create("MyBusinessNavigationManager", "openHistoryProcessFormActivity"),
                                "MY_BUSINESS",
                                "Start HistoryProcessFormActivity for process = $processUUID with process version = $version"
                            )
                            val intent = Intent(activity, ProcessFormHistoryActivity::class.java)
                            intent.putExtra("ENTRANCE_TYPE", 28)
                            intent.putExtra("process_uuid", processUUID)
                            // With CLEAR_TOP, if a history screen is already running in the task,
                            // the activities above it are closed instead of another instance being
                            // stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.putExtra("process_version", version)
                            activity.startActivity(intent)
                        }
                    }
                }
            }
            1 -> {
                val tableView = this.owner as TableWidgetView
                val callback = tableView.listener
                // Nothing happens when the table has no listener; otherwise the row at the
                // captured position is removed from the table's item.
                if (callback != null) {
                    (callback.owner.item as TableItem)
                        .removeRow(position)
                }
            }
            // Kinds 2 (app.bottomsheet.EmojiPickerView), 3 (ExoPlayer's playback-speed list),
            // 4/5 (app.contacts6.ContactListAdapter) and the SingleSelectAdapter fallback had no
            // creator (creators use 0 and 1) and named classes standing nowhere.
        }
    }
}
