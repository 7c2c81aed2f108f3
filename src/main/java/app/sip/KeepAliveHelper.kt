package app.sip

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.media.TaskType
import app.media.WakeLockManager
import com.dormeren.smartms.lib.core.service.receiver.KeepAliveReceiver
import com.dormeren.smartms.lib.logger.Logger
import java.util.Timer

/**
 * The SIP keep-alive of always-connected mode. SipConnection.rescheduleKeepAliveTimeout starts it
 * either as a Timer (holding the KeepAlive wake lock) or as the KeepAliveReceiver alarm (request
 * code 1680); stopKeepAlive undoes both, when the keep-alive is cancelled or the connection stops.
 */
object KeepAliveHelper {
    /** The pending keep-alive timer, or null. */
    @JvmField
    var timer: Timer? = null

    @JvmStatic
    fun stopKeepAlive(context: Context) {
        Logger.d(Pair.create("KeepAliveHelper", "stopKeepAlive"), "SIP|KEEP_ALIVE", "stop keep alive")
        val pending = timer
        if (pending != null) {
            pending.cancel()
            pending.purge()
            timer = null
            WakeLockManager.getInstance(context).release(TaskType.KeepAlive)
        }
        val broadcast = PendingIntent.getBroadcast(
            context, 1680, Intent(context, KeepAliveReceiver::class.java), 201326592
        )
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?)?.cancel(broadcast)
    }
}
