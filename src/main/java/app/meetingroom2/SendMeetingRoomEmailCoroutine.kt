/*
 * Builds a send intent whose subject is the room label and whose body is the message text, label
 * and link, adds one attached file if a Uri is given, then opens a chooser and calls onSent.
 * onSent runs as soon as the chooser starts, not when the user finishes sending.
 */
package app.meetingroom2

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import kotlin.jvm.internal.Ref

class SendMeetingRoomEmailCoroutine(
    private val meetingRoom: STWMeetingRoom,
    private val messageText: Ref.ObjectRef<*>,
    private val fileUri: Uri?,
    private val context: Context,
    private val onSent: () -> Unit
) {

    operator fun invoke() {
        // ACTION_SEND_MULTIPLE lets EXTRA_STREAM carry the attachment as an ArrayList of Uris.
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.putExtra(Intent.EXTRA_SUBJECT, meetingRoom.label)
        intent.type = "text/plain"
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "${messageText.element}\n\n${meetingRoom.label}\n${meetingRoom.link}\n"
        )
        fileUri?.let {
            val uris: ArrayList<Uri> = ArrayList()
            uris.add(it)
            if (uris.isNotEmpty())
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        val mailer = Intent.createChooser(intent, "Email:")
        context.startActivity(mailer)
        onSent()
    }
}
