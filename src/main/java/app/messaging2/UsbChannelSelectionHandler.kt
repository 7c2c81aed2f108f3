package app.messaging2

import android.util.Pair
import app.channel.ChannelAccessoryItemData
import app.main.MainManager
import app.settings.SettingAccessoriesFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.customfont.CustomFontButton
import preferences.PreferenceHelper

/**
 * The channel picked for one of the six USB PTT channel buttons of SettingAccessoriesFragment: the
 * slot's preference gets the channel id, its button the channel name, and MainManager's channel
 * key list is rebuilt from the six preferences. Type 3 of the ConversationActionHandler merge, as a
 * class of its own; [conversationId] is the button slot, 1 to 6 (the merge's name for its int).
 */
class UsbChannelSelectionHandler(val conversationId: Int, val activity: SettingAccessoriesFragment) : (Any?) -> Any {

    override fun invoke(value: Any?): Any {
        val item = value as ChannelAccessoryItemData?
        val fragment = activity
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment",
            "setChannelFragmentForActuatorButtons"), "SETTINGS|SETTINGS_USER",
            "selected channel changed, accessoryItemData = $item")
        // Type 3: conversationId is the channel slot, 1 to 6. A null item stores an empty
        // id and keeps the default name from resources.
        var channelName: String? = fragment.getString(2132018937)
        val channelId: String
        if (item != null) {
            channelId = item.id.toString()
            channelName = item.name
        } else {
            channelId = ""
        }
        // Slot n writes its own key and labels channelButtons[n-1] if that button exists.
        // Any other slot writes nothing, but the list below is still rebuilt.
        when (conversationId) {
            1 -> {
                PreferenceHelper.getInstance(fragment.context).putString("settingPttTwoChannelOne", channelId)
                if (fragment.usbChannelButtons?.getOrNull(0) != null) {
                    (fragment.usbChannelButtons!![0] as CustomFontButton).text = channelName
                }
            }
            2 -> {
                PreferenceHelper.getInstance(fragment.context).putString("settingPttTwoChannelTwo", channelId)
                if (fragment.usbChannelButtons?.getOrNull(1) != null) {
                    (fragment.usbChannelButtons!![1] as CustomFontButton).text = channelName
                }
            }
            3 -> {
                PreferenceHelper.getInstance(fragment.context).putString("settingPttTwoChannelThree", channelId)
                if (fragment.usbChannelButtons?.getOrNull(2) != null) {
                    (fragment.usbChannelButtons!![2] as CustomFontButton).text = channelName
                }
            }
            4 -> {
                PreferenceHelper.getInstance(fragment.context).putString("settingPttTwoChannelFour", channelId)
                if (fragment.usbChannelButtons?.getOrNull(3) != null) {
                    (fragment.usbChannelButtons!![3] as CustomFontButton).text = channelName
                }
            }
            5 -> {
                PreferenceHelper.getInstance(fragment.context).putString("settingPttTwoChannelFive", channelId)
                if (fragment.usbChannelButtons?.getOrNull(4) != null) {
                    (fragment.usbChannelButtons!![4] as CustomFontButton).text = channelName
                }
            }
            6 -> {
                PreferenceHelper.getInstance(fragment.context).putString("settingPttTwoChannelSix", channelId)
                if (fragment.usbChannelButtons?.getOrNull(5) != null) {
                    (fragment.usbChannelButtons!![5] as CustomFontButton).text = channelName
                }
            }
            else -> {
            }
        }
        val channelManager = MainManager.getInstance()
        // This clears the old list object itself, so anything still holding it sees an
        // empty list.
        channelManager.pttChannelSettingKeys.clear()
        // Rebuilt from the six keys in slot order, with unset slots as empty strings, so
        // index n-1 matches slot n.
        channelManager.pttChannelSettingKeys = ArrayList(listOfNotNull(PreferenceHelper.getInstance(fragment.requireContext()).getString("settingPttTwoChannelOne", ""),
            PreferenceHelper.getInstance(fragment.requireContext()).getString("settingPttTwoChannelTwo", ""), PreferenceHelper.getInstance(fragment.requireContext()).getString("settingPttTwoChannelThree", ""),
            PreferenceHelper.getInstance(fragment.requireContext()).getString("settingPttTwoChannelFour", ""), PreferenceHelper.getInstance(fragment.requireContext()).getString("settingPttTwoChannelFive", ""),
            PreferenceHelper.getInstance(fragment.requireContext()).getString("settingPttTwoChannelSix", "")))
        return Unit
    }
}
