/*
 * Stores channels[which], the item tapped in a list dialog, into a shared Ref.ObjectRef for every
 * type value. A positive-button listener such as PositiveClickListener can read that ref later.
 */
package app.dialog

import android.content.DialogInterface
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import kotlin.jvm.internal.Ref

class ChannelSelectListener(
    val selectedChannel: Ref.ObjectRef<Any?>,
    private val channels: List<Any?>,
    private val type: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> { selectedChannel.element = channels[which] }
            else -> { selectedChannel.element = channels[which] }
        }
    }
}
