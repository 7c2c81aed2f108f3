package app.dispatch3

import android.os.Build
import android.os.Bundle
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import com.dormeren.smartms.ui.view.ContentCommitListener

/**
 * Content committed by the keyboard (images, GIFs): content of one of [mimeTypes] goes to
 * [listener] and counts as handled. (Kind 3 of DispatchListener.)
 */
class MimeTypeCommitContentListener(
    @JvmField val mimeTypes: Array<String>,
    @JvmField val listener: ContentCommitListener?
) : InputConnectionCompat.OnCommitContentListener {

    /**
     * Returns true only when a MIME type in mimeTypes matches the committed content. If the
     * permission request throws, the commit is reported as unhandled.
     */
    override fun onCommitContent(info: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        val sdk = Build.VERSION.SDK_INT
        var handled = false
        // Flag 1 asks for read permission on the committed content URI.
        if (sdk >= 25 && (flags and 1) != 0) {
            try {
                info.requestPermission()
            } catch (e: Exception) {
                return handled
            }
        }
        for (mimeType in mimeTypes) {
            if (info.description.hasMimeType(mimeType)) {
                listener?.onContentCommitted(info, flags, opts)
                handled = true
                break
            }
        }
        return handled
    }
}
