/*
 * Keeps ProcessFormActivity in step with process events and with section taps. A section tap finds
 * that section's block, looks up its row in the adapter and scrolls it to the top. Bus events are
 * matched by their type string. Depending on the event, the listener revalidates the form through
 * a ProcessFormCallback whose kind names the trigger, closes the screen, refreshes menus or shows
 * a toast. Unknown event types are ignored.
 */
package app.processform

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessUploadError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessUploadFailure
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import app.mybusiness.widgets.SectionSelectedListener
import app.process3.ProcessFormModelView

internal class ProcessFormEventListener(
    private val activity: ProcessFormActivity
) : STWEventListener<STWEvent>, SectionSelectedListener {

    override fun onSectionSelected(position: Int) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessFormActivity", "onSwitch"), "MY_BUSINESS",
            "onSwitch - position : $position"
        )
        // Version 39 keeps blocks directly on processForm, while other versions reach them through
        // processStack; a null anywhere in either chain skips the scroll.
        val listeners = activity.viewModel.version == 39
        val blocks = if (listeners)
            activity.viewModel.processForm?.blocks
        else
            activity.viewModel.processStack?.processForm?.blocks
        blocks?.get(position)?.let { section ->
            val positionInAdapter = activity.mAdapter.blocksMap[section.uuid]
            if (positionInAdapter != null) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ProcessFormActivity", "onSwitch"), "MY_BUSINESS",
                    "onSwitch - positionInAdapter : $positionInAdapter"
                )
                (activity.mBinding.activityProcessFormRecycler.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(positionInAdapter, 0)
            } else {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ProcessFormActivity", "onSwitch"), "MY_BUSINESS",
                    "onSwitch - positionInAdapter : NO POSITION"
                )
            }
        }
    }

    override fun onEvent(event: STWEvent) {
        // Several triggers revalidate the same way and differ only in the callback kind: download
        // finished 19, updated and own success 15, own changed 17, download failure 18, upload
        // failure 16.
        when (event.type) {
            "mybusiness.process_DOWNLOAD.finished" -> activity.viewModel.validateForm(activity,
                ProcessFormCallback(activity, 19))

            "mybusiness.process.updated" -> {
                activity.viewModel.validateForm(activity,
                    ProcessFormCallback(activity, 15))
            }
            "mybusiness.process_OWN.changed" -> {
                activity.viewModel.validateForm(activity,
                    ProcessFormCallback(activity, 17))
            }

            "mybusiness.process.list.deleted" -> { activity.finish() }

            "mybusiness.process_DOWNLOAD.failure" -> {
                val process = activity.viewModel.process
                // Without a loaded process there is nothing to show, so the screen closes.
                // Otherwise the form is revalidated only if a version is already on the device and
                // no sync runs. For example, draft version 0 and version 2 with no sync
                // revalidates; both versions at 0 does nothing.
                if (process == null) {
                    activity.finish()
                } else if (!process.isSyncInProgress && (process.downloadedDraftVersion > 0
                    || process.downloadedVersion > 0)) {
                    activity.viewModel.validateForm(activity,
                        ProcessFormCallback(activity, 18))
                }
            }

            "mybusiness.process_UPLOAD.failure" -> {
                // The cast expects this event type to always come as
                // MyBusinessProcessUploadFailure. Draft upload failures are deliberately ignored.
                when ((event as MyBusinessProcessUploadFailure).action) {
                    "draft" -> {
                        // do nothing
                    }
                    else -> activity.viewModel.validateForm(activity, ProcessFormCallback(activity, 16))
                }
            }

            "mybusiness.process_UPLOAD.error" -> {
                // Only the submit, complete and cancel actions get a toast; any other action is
                // ignored.
                when ((event as MyBusinessProcessUploadError).action) {
                    "submit" -> {
                        Toast.makeText(activity, R.string.process_upload_error_submit, Toast.LENGTH_SHORT).show()
                    }
                    "complete" -> {
                        Toast.makeText(activity, R.string.process_upload_error_complete, Toast.LENGTH_SHORT).show()
                    }
                    "cancel" -> {
                        Toast.makeText(activity, R.string.process_upload_error_cancel, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            "mybusiness.process.cancel.schedule.Success" -> {
                activity.finish()
            }

            "mybusiness.process.cancel.repeat.success" -> {
                // The menus are refreshed on both success and failure, so they reflect whatever
                // state the cancel left.
                activity.invalidateOptionsMenu()
                activity.updateFloatingMenu()
                Toast.makeText(activity, activity.getString(R.string.toast_cancelled_all_process), Toast.LENGTH_SHORT).show()
            }

            "mybusiness.process.cancel.repeat.failure" -> {
                activity.invalidateOptionsMenu()
                activity.updateFloatingMenu()
            }

            "mybusiness.process_OWN.overwritten.read" -> {
                // The dialog reference may be null or already closed, so it is dismissed only
                // while showing.
                activity.leadOverriddenDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }

            "mybusiness.process_OWN.failure" -> {
                Toast.makeText(activity, R.string.dialog_take_lead_failed_message, Toast.LENGTH_SHORT).show()

            }

            "mybusiness.process_OWN.success" -> {
                activity.viewModel.validateForm(activity,
                    ProcessFormCallback(activity, 15))
            }
        }
    }

}
