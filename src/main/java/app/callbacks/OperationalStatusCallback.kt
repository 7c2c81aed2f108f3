/*
 * Acts as a callback for an operational status screen, and the constructor's integer decides how
 * the incoming item is handled. Mode 0 builds the adapter from a first list. Mode 1 reacts to
 * account state changes by closing the screen or refreshing it. Any other value replaces the
 * adapter's items with a reloaded list. Mode 1 starts that reload itself by handing a new instance
 * in mode 2 to the view model.
 */
package app.callbacks

import android.util.Pair
import app.attachment2.OperationalStatusAdapter2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import com.dormeren.smartms.ui.activity.OperationalStatusActivity
import contact.status.OperationalStatusState

class OperationalStatusCallback(val activity: OperationalStatusActivity, val eventType: Int): (Any?) -> Unit {

    /**
     * item is cast without checks, so a value of the wrong type for the mode throws.
     */
    override fun invoke(item: Any?) {
        when (eventType) {
            0 -> {
                item as MutableList<STWOperationalStatus>
                activity.adapter = OperationalStatusAdapter2(activity, item, activity.callback)
                activity.recyclerView?.adapter = activity.adapter

            }
            1 -> {
                item?.let { operationalStatusState ->
                    operationalStatusState as OperationalStatusState
                    // A null isAllowed counts as not allowed. finish does not return, so the event
                    // below is still handled.
                    if (operationalStatusState.isAllowed != true) {
                        activity.finish()
                    }
                    operationalStatusState.event?.let {
                        // Events are told apart by comparing class objects, not instances.
                        if (it == AccountEvents.OperationalStatusUpdated::class.java) {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create("OperationalStatusActivity", "OperationalStatusUpdated"),
                                "OPERATIONAL_STATUS",
                                "operationalStatusId = ${operationalStatusState.operationalStatus?.id}"
                            )
                            activity.adapter?.notifyDataSetChanged()
                        } else if (it == AccountEvents.OperationalStatusListChanged::class.java) {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create("OperationalStatusActivity", "OperationalStatusListChanged"),
                                "OPERATIONAL_STATUS",
                                "OperationalStatusListChanged"
                            )
                            // Reload the list and refresh the adapter contents with the result
                            activity.viewModel.loadAllowedOperationalStatus(
                                OperationalStatusCallback(activity, 2)
                            )
                        }
                    }

                }
            }
            else -> {
                // A null item or an adapter not yet created makes this a no-op. Otherwise the
                // items are swapped in place and the list is redrawn.
                item?.let { data ->
                    data as MutableList<STWOperationalStatus>
                    (activity.adapter)?.let {
                        it.items.clear()
                        it.items.addAll(data)
                        it.notifyDataSetChanged()
                    }

                }
            }

        }
    }
}
