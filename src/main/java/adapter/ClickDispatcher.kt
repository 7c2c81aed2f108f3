package adapter

import android.content.Intent
import android.util.Pair
import android.view.View
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TableItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessMetaData
import com.dormeren.smartms.mybusiness.activity.ProcessFormHistoryActivity
import com.dormeren.smartms.mybusiness.form.widget.table.TableWidgetView
import app.processform.ProcessHistoryListener
import app.callback.TableCallbackAdapter
import app.field.TableFieldController
import app.bottomsheet.EmojiPickerView
import app.contacts6.ContactListAdapter
import app.contacts6.SingleSelectAdapter
import ui.mybusiness.adapter.MultiModeAdapter

/**
 * Click listener shared by several lists; [id] selects the owner type and the action to run.
 */
class ClickDispatcher(
    private val position: Int,
    private val id: Int,
    private val owner: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (id) {
            0 -> {
                // Id 0 is bound by HistoryProcessRecyclerViewAdapter for top-level process
                // entries; the item is read from the activity's adapter at the stored position,
                // not from this owner.
                val adapter = this.owner as HistoryProcessRecyclerViewAdapter
                val listener = adapter.listener
                if (listener != null) {
                    val activity = (listener as ProcessHistoryListener).activity
                    val item = activity.mAdapter.items[position]
                    // Escalation entries carry no form to reopen, so a click on them does nothing.
                    if (item is ProcessMetaData && item.action != "escalated") {
                        val version = item.version
                        val logger = STWLoggerHelper.LOGGER
                        logger.d(
                            Pair.create("ProcessHistoryActivity", "onItemClicked"),
                            "MY_BUSINESS",
                            "version = $version"
                        )
                        val processUUID = activity.mViewModel.processUUID
                        // A version of 0 means there is no saved form version to show, so no
                        // history screen is started.
                        if (version != 0) {
                            logger.i(
                                Pair.create("MyBusinessNavigationManager", "openHistoryProcessFormActivity"),
                                "MY_BUSINESS",
                                "Start HistoryProcessFormActivity for process = $processUUID with process version = $version"
                            )
                            val intent = Intent(activity, ProcessFormHistoryActivity::class.java)
                            intent.putExtra("ENTRANCE_TYPE", 28)
                            intent.putExtra("process_uuid", processUUID)
                            // The listener may not hold an activity task context, so NEW_TASK is
                            // set; CLEAR_TOP reuses an open history screen instead of stacking
                            // another.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.putExtra("process_version", version)
                            activity.startActivity(intent)
                        }
                    }
                }
            }
            1 -> {
                val tableView = this.owner as TableWidgetView
                val callback = tableView.callback
                // Without a callback there is no controller to own the row list, so the click is
                // ignored.
                if (callback != null) {
                    (((callback as TableCallbackAdapter).target as TableFieldController).item as TableItem)
                        .removeRow(position)
                }
            }
            2 -> {
                val picker = this.owner as EmojiPickerView
                // The chosen emoji is delivered before the picker is dismissed.
                picker.onEmojiClick(picker.emojiList[position])
                picker.dismiss()
            }
            3 -> {
                val speedAdapter = this.owner as MultiModeAdapter
                val selectedIndex = speedAdapter.selectedIndex
                val controlView = speedAdapter.controlView as StyledPlayerControlView
                // The playback speed is only set when a different row is picked; the popup closes
                // either way.
                if (position != selectedIndex) {
                    StyledPlayerControlView.b(controlView, (speedAdapter.playbackSpeeds as FloatArray)[position])
                }
                controlView.k.dismiss()
            }
            4 -> {
                val contactAdapter = this.owner as ContactListAdapter
                val previous = contactAdapter.selectedPosition
                // clicking the selected entry again clears the selection
                contactAdapter.selectedPosition = if (previous != position) position else -1
                contactAdapter.notifyItemChanged(previous)
                contactAdapter.notifyItemChanged(contactAdapter.selectedPosition)
            }
            5 -> {
                val contactAdapter = this.owner as ContactListAdapter
                val previous = contactAdapter.selectedPosition
                // Ids 4 and 5 run the same toggle; they differ only in which list bound them.
                contactAdapter.selectedPosition = if (previous != position) position else -1
                contactAdapter.notifyItemChanged(previous)
                contactAdapter.notifyItemChanged(contactAdapter.selectedPosition)
            }
            else -> {
                val selectAdapter = this.owner as SingleSelectAdapter
                val previous = selectAdapter.selectedPosition
                // Any id above 5 is taken as a SingleSelectAdapter; a wrong owner type throws
                // ClassCastException here.
                selectAdapter.selectedPosition = if (previous != position) position else -1
                selectAdapter.notifyItemChanged(previous)
                selectAdapter.notifyItemChanged(selectAdapter.selectedPosition)
            }
        }
    }
}
