/*
 * Loads the VoIP channels allowed to transmit, drops those whose session id is in the excluded
 * list, and offers the rest in a single-choice dialog headed by an empty entry. Loading and
 * filtering run in the caller's context, and channelRef carries the list into the main-dispatcher
 * block that preselects, labels and shows the dialog. The flag chooses which PTT channel
 * preference supplies the preselected session id. The confirmed choice reaches the callback
 * through a shared selected-channel reference.
 */
package app.dialog

import android.content.Context
import android.util.Pair
import app.alertdialog.ChoiceDialogBuilder
import app.dispatch.NegativeClickListener
import preferences.PreferenceHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FilteredChannelListLoader(context: Context, excludedSessionIds: List<String>, flag: Boolean, callback: (Any?) -> Unit) {
    val deferredChannels: List<STWVoipChannel>? = STWCallApi.getListOfAllVoipChannelsWithoutDenyToTransmit(
        context,
        true,
        true,
        ""
    )

    val channelRef = Ref.ObjectRef<Any?>()

    if (deferredChannels != null) {
        val filtered = ArrayList<STWVoipChannel>()
        for (channel in deferredChannels) {
            // Session ids are compared in their string form against the excluded ids.
            val sessionId = channel.channelSessionId.toString()
            if (!excludedSessionIds.contains(sessionId)) {
                filtered.add(channel)
            }
        }

        /* An empty channel is put in front of the remaining channels */
        val processed = listOf(STWVoipChannel()) + filtered
        // Index 0 therefore always holds the empty placeholder, which is also the fallback
        // selection below.
        channelRef.element = processed
    } else {
        // On a null result channelRef stays unset, so the main-thread block logs again and shows
        // no dialog.
        STWLoggerHelper.LOGGER.w(
            Pair.create("DialogUtilKt", "displayDialog"),
            "DIALOG",
            "channel list is empty"
        )
    }

    val ctx: CoroutineContext = Dispatchers.Main

    /* Shows the selection dialog on the main thread */
    withContext(ctx) {
        val channels = channelRef.element as? List<STWVoipChannel>

        if (channels != null) {
            val preferenceValue: String? = if (flag) {
                val prefs = PreferenceHelper.getPreferences(context)
                prefs.getString("settingPttOneChannel", "")
            } else {
                val prefs = PreferenceHelper.getPreferences(context)
                prefs.getString("settingPttTwoChannel", "")
            }

            var selectedIndex = 0

            // A null or empty preference keeps index 0, the placeholder. Otherwise the search
            // starts at -1 so that a miss can be detected. A stored value that is not a number
            // makes toLong throw.
            if (!preferenceValue.isNullOrEmpty()) {
                selectedIndex = -1
                for (i in channels.indices) {
                    val sessionId = channels[i].channelSessionId
                    val targetId = preferenceValue.toLong()
                    if (sessionId != null && sessionId == targetId) {
                        selectedIndex = i
                        break
                    }
                }
            }

            // If the stored session id is not in the filtered list, the callback receives null
            // before the dialog opens and the placeholder is checked. For example, with channels
            // [empty, 5, 9], a stored "9" gives index 2, while a stored "7" gives null and then
            // index 0.
            if (selectedIndex == -1) {
                callback.invoke(null)
                selectedIndex = 0
            }

            val selectedChannelRef = Ref.ObjectRef<Any?>()
            selectedChannelRef.element = channels[selectedIndex]

            val builder = ChoiceDialogBuilder(context, 0)
            builder.setDefaultTitle()

            val labels = ArrayList<CharSequence>(channels.size)

            for (channel in channels) {
                // A channel with a null or empty display name is labelled with a fixed string
                // resource instead.
                val display = channel.channelDisplayName
                labels.add(
                    if (display.isNullOrEmpty()) {
                        context.getString(2132019177)
                    } else {
                        display
                    }
                )
            }

            builder.setSingleChoiceItems(
                labels.toTypedArray(),
                selectedIndex,
                ChannelSelectListener(selectedChannelRef, channels, 0)
            )

            builder
                .setPositiveButton(PositiveClickListener(selectedChannelRef, callback))
                .setNegativeButton(NegativeClickListener(15))
                .create()
                .show()

        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("DialogUtilKt", "displayDialog"),
                "DIALOG",
                "channel list is empty"
            )
        }
    }
}
