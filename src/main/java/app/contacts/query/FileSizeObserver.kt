package app.contacts.query

import app.callbacks.ActionDispatcher
import app.fileobserver.CallbackFileObserver
import java.io.File

/**
 * Watches the file a video recording writes to: on each file event (ActionDispatcher kind 7) the
 * file's size in whole megabytes goes to [sizeListener], so the recorder can stop at its size
 * limit. Nothing is watched before startWatching or after stopWatching.
 */
class FileSizeObserver(val filePath: String, private val sizeListener: (Long) -> Unit) {

    val observedFile = File(filePath)

    private val fileObserver = CallbackFileObserver(ActionDispatcher(this, 7), observedFile)

    fun onSizeChanged(size: Long) {
        sizeListener(size)
    }

    fun startWatching() {
        fileObserver.startWatching()
    }

    fun stopWatching() {
        fileObserver.stopWatching()
    }
}
