/*
 * Handles taps on the first BLE action button by logging the click and building a
 * ButtonActionPreselector for slot 0 with the activity's optionOneCallback.
 */
package app.callbacks

import android.util.Pair
import android.view.View
import app.dialog.ButtonActionPreselector
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class BleButtonOneClickListener(val activity : BLEWirelessAccessoriesActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        STWLoggerHelper.LOGGER.d(Pair.create("BLEWirelessAccessoriesActivity", "onClick"), "SETTINGS", "mBleActionButtonOne is clicked")
        // onClick returns at once; the preselector is constructed later on an IO thread of the
        // application-wide scope, not on the UI thread that delivered the click.
        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) { ButtonActionPreselector(0, activity, activity.optionOneCallback as (Any?) -> Unit) }
    }
}
