/*
 * Reports the value held in a shared Ref.ObjectRef to a callback when a dialog's positive button
 * is clicked. The two public constructors differ only in argument order, and that order picks the
 * type. Passing (ref, callback) gives 0 and passing (callback, ref) gives 1. The ref is filled
 * beforehand, for example by ChannelSelectListener, so the callback receives the last tapped item.
 */
package app.dialog

import android.content.DialogInterface
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import kotlin.jvm.internal.Ref

// type 0 belongs to the channel dialog, type 1 to the option list dialog
class PositiveClickListener private constructor(
    private val selectedChannel: Ref.ObjectRef<Any?>,
    private val onSelectedChannel: (Any?) -> Unit,
    private val type: Int
) : DialogInterface.OnClickListener {

    constructor(
        selectedChannel: Ref.ObjectRef<Any?>,
        onSelectedChannel: (Any?) -> Unit
    ) : this(selectedChannel, onSelectedChannel, 0)

    constructor(
        onSelectedChannel: (Any?) -> Unit,
        selectedChannel: Ref.ObjectRef<Any?>
    ) : this(selectedChannel, onSelectedChannel, 1)

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            // Type 0 reads the element as an STWVoipChannel. Only a session id that is both
            // non-null and 0 becomes null. Any other id, including a null one, passes the channel
            // through unchanged.
            0 -> {
                STWLoggerHelper.LOGGER.w( Pair.create("DialogUtilKt", "displayDialog"), "DIALOG", "positive button pressed")
                // a session id of 0 means no channel was chosen
                if ((selectedChannel.element as STWVoipChannel).channelSessionId != null
                    && (selectedChannel.element as STWVoipChannel).channelSessionId == 0L
                ) {
                    onSelectedChannel.invoke(null)
                } else {
                    onSelectedChannel.invoke(selectedChannel.element)
                }
            }

            else -> {
                STWLoggerHelper.LOGGER.w( Pair.create("DialogUtilKt", "showOptionLisDialog"), "DIALOG", "positive button pressed")
                // Type 1 forwards the element as it is, with no type check.
                onSelectedChannel.invoke(selectedChannel.element)
            }
        }
    }
}
