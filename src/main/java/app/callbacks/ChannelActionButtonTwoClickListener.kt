/*
 * On a click of the second channel button, logs the click, reads the stored settingPttOneChannel
 * value as a one-item list and starts FilteredChannelListLoader on an IO coroutine in the
 * application-wide scope, passing it a VoipChannelCallback built with index 1 as its update
 * function.
 */
package app.callbacks

import android.util.Pair.create
import android.view.View
import app.dialog.FilteredChannelListLoader
import preferences.PreferenceHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChannelActionButtonTwoClickListener(val activity: BLEWirelessAccessoriesActivity) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        LOGGER.d(
            create(
                "BLEWirelessAccessoriesActivity",
                "onClick"
            ),
            "SETTINGS",
            "mChannelActionButtonTwo is clicked"
        )
        // getString's nullable return forces the List<String?> type; filterNotNull below drops the
        // entry only when the read gives null.
        val selectedChannelList: List<String?> = listOf(
            PreferenceHelper.getPreferences(activity).getString(
                "settingPttOneChannel",
                ""
            )
        )
        val updateUi = VoipChannelCallback(activity, 1) as (Any?) -> Unit
        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
            FilteredChannelListLoader(
                activity,
                selectedChannelList.filterNotNull(),
                false,
                updateUi
            )
        }
    }
}
