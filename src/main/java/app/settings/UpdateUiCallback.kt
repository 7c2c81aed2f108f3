package app.settings

import com.dormeren.smartms.ui.view.customfont.CustomFontButton

/**
 * Result of app.util.voipChannelButtonLookup for one USB accessory channel button (kind 0, the only
 * kind the fragment builds): the button shows the channel's name, or the "no channel" label the
 * fragment shows for an unset channel when the lookup gives none. The lookup runs on the IO
 * dispatcher, so the text is set on the button's own thread.
 */
class UpdateUiCallback(private val fragment: SettingAccessoriesFragment, private val kind: Int) :
    (String?, CustomFontButton, Int) -> Unit {

    override fun invoke(channelName: String?, button: CustomFontButton, position: Int) {
        val label = channelName ?: fragment.getString(2132018937)
        button.post { button.text = label }
    }
}
