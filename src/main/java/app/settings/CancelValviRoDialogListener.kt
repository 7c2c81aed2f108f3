/*
 * Dialog click listener that, on any button, calls ValviRoSettings2.setInactivityDuration with the
 * stored scheduleId, logs the cancellation, and notifies the callback that the chosen constructor
 * stored.
 */
package app.settings

import android.content.DialogInterface
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener
import geolocation2.GeoCoderManager
import app.channel.ValviRoSettings2

class CancelValviRoDialogListener : DialogInterface.OnClickListener {
    private val type: Int
    private val scheduleId: Int
    private val callback: Any?

    constructor(scheduleId: Int, crossfade: GeoCoderManager?) {
        // The constructor used fixes type: 0 for the GeoCoderManager form and 1 for the
        // SwitchResponseRevertListener form. onClick branches on it.
        type = 0
        this.scheduleId = scheduleId
        this.callback = crossfade
    }

    constructor(callback: SwitchResponseRevertListener, scheduleId: Int) {
        type = 1

        this.callback = callback
        this.scheduleId = scheduleId
    }


    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The which argument is ignored, so every button takes the same path. Type 0 calls the
        // setting first and then cycleFavoriteItem(false), which is skipped if the callback is
        // null. Type 1 casts the listener to ConfirmationCallback, which throws unless it
        // implements that interface, and confirms false before the setting call.
        when (type) {
            0 -> {
                ValviRoSettings2.setInactivityDuration(scheduleId)

                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "IxnoTroFragment", "initEvent"
                    ), "SETTINGS|SETTINGS_USER", "Cancel Lone Worker schedule dialog"
                )
                (callback as GeoCoderManager?)?.cycleFavoriteItem(false)
            }
            else -> {
                (callback as ConfirmationCallback).onConfirmed(false)
                ValviRoSettings2.setInactivityDuration(scheduleId)
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "SettingValviRoFragment", "initEvent"
                    ), "SETTINGS|SETTINGS_USER", "Cancel Lone Worker schedule dialog"
                )
            }
        }
    }
}
