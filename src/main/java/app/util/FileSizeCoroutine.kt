package app.util

import android.content.Context
import android.net.Uri
import app.callback.SwitchCallbackAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileSizeCoroutine(private val context: Context, private val uri: Uri, private val handler: SwitchCallbackAdapter) {
  suspend fun run() {
    // The size is read on the caller's dispatcher; only the hand-off to the handler moves to the
    // main thread.
    val fileSize = FileUtil.getUriFileSize(context, uri)
    withContext(Dispatchers.Main) {
      handler.switch(fileSize)
    }
  }
}
