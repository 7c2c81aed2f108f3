package app.util

import android.content.Context
import preferences.PreferenceHelper

/**
 * Associates an imported channel with a hardware PTT button: slot 0 is the PTT1 button
 * ("settingPttOneChannel"), any other slot the PTT2 button ("settingPttTwoChannel"), the keys the
 * settings export reads.
 */
internal class ChannelSwitchCallback(
    private val context: Context,
    private val channelId: String,
    private val slot: Int
) : () -> Unit {

    override fun invoke() {
        val key = if (slot == 0) "settingPttOneChannel" else "settingPttTwoChannel"
        PreferenceHelper.getPreferences(context).putString(key, channelId)
    }
}
