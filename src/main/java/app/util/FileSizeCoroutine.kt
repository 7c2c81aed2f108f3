/*
 * Reads the Uri's file size in the caller's coroutine context, then passes it to the handler on
 * the main dispatcher.
 */
package app.util

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileSizeCoroutine(private val context: Context, private val uri: Uri, private val handler: (Long) -> Unit) {
  suspend fun run() {
    val fileSize = FileUtil.getUriFileSize(context, uri)
    withContext(Dispatchers.Main) {
      handler(fileSize)
    }
  }
}
