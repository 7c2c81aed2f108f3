/*
 * On each click of the emergency button, logs the click and starts ButtonActionPreselector with
 * index 2 and the activity's sosOptionCallback on an IO coroutine in the application-wide scope,
 * so the work outlives the activity's lifecycle.
 */
package app.callbacks

import android.util.Pair.create
import android.view.View
import app.dialog.ButtonActionPreselector
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BleEmergencyClickListener(val activity: BLEWirelessAccessoriesActivity) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        LOGGER.d(
            create(
                "BLEWirelessAccessoriesActivity",
                "onClick"
            ),
            "SETTINGS",
            "mBleEmergencyActionButton is clicked"
        )
        val updateUi = activity.sosOptionCallback as (Any?) -> Unit
        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
            ButtonActionPreselector(2, activity, updateUi)
        }
    }
}
