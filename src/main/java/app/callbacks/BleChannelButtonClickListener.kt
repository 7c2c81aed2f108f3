/*
 * Handles taps on the BLE channel button: it logs the click, then on an IO coroutine loads a
 * filtered channel list for the one channel saved under settingPttTwoChannel and reports through a
 * VoipChannelCallback with index 0.
 */
package app.callbacks

import android.util.Pair
import android.view.View
import app.dialog.FilteredChannelListLoader
import preferences.PreferenceHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity
import java.util.Collections
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class BleChannelButtonClickListener(val activity : BLEWirelessAccessoriesActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        STWLoggerHelper.LOGGER.d(Pair.create("BLEWirelessAccessoriesActivity", "onClick"), "SETTINGS", "mChannelActionButtonOne is clicked")
        // A missing preference, or a null returned for it, becomes an empty string, so the loader
        // always receives a one-element list.
        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) { FilteredChannelListLoader(activity, Collections.singletonList(PreferenceHelper.getPreferences(activity).getString("settingPttTwoChannel", "") ?: ""), true, VoipChannelCallback(activity, 0) as (Any?) -> Unit) }
    }
}
