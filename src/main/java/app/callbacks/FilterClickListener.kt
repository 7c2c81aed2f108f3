/*
 * Handles taps on the contact filter screen's controls, with the constructor's kind choosing one
 * of three actions against the screen's operational status adapter. Reset loads the default status
 * ids into the adapter and marks it as user changed. Close goes back through the back press
 * dispatcher, and any other kind treats the view as a select-all checkbox. The adapter's
 * userChanged flag links the actions: reset works only while the flag is false and then sets it,
 * while the checkbox clears it again, so reset can run once after each checkbox change.
 */
package app.callbacks

import android.util.Pair
import android.view.View
import android.widget.CheckBox
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.ui.activity.ContactFilterActivity
import java.util.Arrays
import app.util.StringUtils

/**
 * Click listener for the controls of [ContactFilterActivity]; [kind] selects the action.
 */
class FilterClickListener(val activity: ContactFilterActivity, val kind: Int) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        val contactFilterActivity = activity
        when (kind) {
            KIND_RESET -> {
                STWLoggerHelper.LOGGER.i(Pair.create("ContactFilterActivity", "onClick"), LOG_TAG_GEOLOC, "reset default operational status options")
                val adapter = contactFilterActivity.operationalStatusAdapter
                // With no adapter yet, reset does nothing.
                if (adapter != null) {
                    // A second reset without a checkbox change in between falls through to the
                    // warning below and leaves the selection as it is.
                    if (!adapter.userChanged) {
                        val defaultFilterOperationalStatus = STWContactApi.getDefaultFilterOperationalStatus()
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("OperationalStatusRecyclerViewAdapter", "resetDefaultOptions"),
                            LOG_TAG_OP_STATUS,
                            "default filters :$defaultFilterOperationalStatus"
                        )
                        // A null list stays null here; a non-null one is cleared, so an empty
                        // default leaves nothing selected.
                        if (adapter.selectedIds != null) {
                            adapter.selectedIds = java.util.ArrayList<Any?>()
                        }
                        if (!StringUtils.isEmpty(defaultFilterOperationalStatus)) {
                            // Trailing empty parts are dropped, so "a,b," gives ["a", "b"], while
                            // "a,,b" keeps the empty middle id.
                            adapter.selectedIds = Arrays.asList(
                                *defaultFilterOperationalStatus!!.split(",")
                                    .dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            )
                        }
                        // Turns off the select-all mode that the checkbox branch may have left on,
                        // so rows follow selectedIds instead.
                        adapter.applySelectAll = false
                        adapter.selectedCount = 0
                        adapter.allSelected = false
                        adapter.userChanged = true
                        adapter.notifyDataSetChanged()
                        return
                    }
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("OperationalStatusRecyclerViewAdapter", "resetDefaultOptions"),
                        "OPERATIONAL_STATUS",
                        "filter has been already applied !"
                    )
                    return
                }
                return
            }

            KIND_CLOSE -> {
                contactFilterActivity.onBackPressedDispatcher.onBackPressed()
                return
            }

            else -> {
                // A null view, or one that is not a CheckBox, makes this cast throw. When checked,
                // every status counts as selected, or 0 when the status list is null.
                if ((view as CheckBox).isChecked) {
                    val adapter = contactFilterActivity.operationalStatusAdapter
                    if (adapter != null) {
                        adapter.allSelected = true
                        adapter.applySelectAll = true
                        val items = adapter.statuses
                        adapter.selectedCount = items?.size ?: 0
                        adapter.userChanged = false
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    val adapter = contactFilterActivity.operationalStatusAdapter
                    if (adapter != null) {
                        adapter.allSelected = false
                        // applySelectAll stays true with allSelected false, so the checkbox drives
                        // all rows to unselected rather than back to selectedIds.
                        adapter.applySelectAll = true
                        adapter.selectedCount = 0
                        adapter.userChanged = false
                        adapter.notifyDataSetChanged()
                    }
                }
                return
            }
        }
    }

    companion object {
        private const val LOG_TAG_GEOLOC = "GEOLOC_WHERE_ARE_YOU"
        private const val LOG_TAG_OP_STATUS = "OPERATIONAL_STATUS"

        const val KIND_RESET = 0
        const val KIND_CLOSE = 1
    }
}
