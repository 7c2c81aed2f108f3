/*
 * Forwards the given process by email with the URI attached, via ProcessUtil.
 */
package app.process3

import android.content.Context
import android.net.Uri
import app.context.ProcessUtil
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

suspend fun AttachUriCoroutine(context: Context, process: STWProcess?, uri: Uri) {
    ProcessUtil.forwardProcessByEmail(context, process, uri)
}
