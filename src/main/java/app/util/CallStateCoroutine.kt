/*
 * Parses the id with toLong, which throws NumberFormatException on non-numeric text, and passes it
 * with the attachment id and link to handleConnectToChannel.
 */
package app.util

import android.content.Context

fun callStateCoroutine(
    context: Context,
    id: String,
    attachmentId: Int,
    sharedLink: String?
) {
    handleConnectToChannel(
        context,
        id.toLong(),
        true,
        false,
        attachmentId,
        sharedLink,
        null
    )
}
