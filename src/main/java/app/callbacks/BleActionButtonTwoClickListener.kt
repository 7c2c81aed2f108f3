/*
 * On each click of the activity's second option button, logs the click and starts
 * ButtonActionPreselector with index 1 and the activity's optionTwoCallback on an IO coroutine in
 * the application-wide scope, so the work is not tied to the activity's lifecycle.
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

class BleActionButtonTwoClickListener(val activity: BLEWirelessAccessoriesActivity) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        LOGGER.d(
            create(
                "BLEWirelessAccessoriesActivity",
                "onClick"
            ),
            "SETTINGS",
            "mBleActionButtonTwo is clicked"
        )
        val updateUi = activity.optionTwoCallback as (Any?) -> Unit
        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
            ButtonActionPreselector(1, activity, updateUi)
        }
    }
}
