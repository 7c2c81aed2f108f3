package listeners

import android.content.Context
import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener

/**
 * Tells one process listener that a process transfer failed, as a process event: [event] (4 for
 * an upload, 7 for a download; ProcessEventTask sends 9 for a finished download) with the process
 * uuid and the attachment's action name.
 */
class ProcessFailureNotifier(
    private val listener: OnProcessUpdateListener,
    private val context: Context,
    private val processUUID: String?,
    private val action: String?,
    private val event: Int,
) : Runnable {
    override fun run() {
        listener.onProcessEventReceived(context, event, processUUID, action)
    }
}
