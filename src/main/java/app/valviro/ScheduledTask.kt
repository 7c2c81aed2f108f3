/*
 * Runs timer work whose kind is set once at construction. Each run writes a log line first. It
 * then either passes the snooze to the ValviRoManager singleton or sends an explicit broadcast to
 * KeepAliveReceiver using the SDK's stored context.
 */
package app.valviro

import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.lib.core.service.receiver.KeepAliveReceiver
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import app.media.CommonUtil
import java.util.TimerTask

// Task type 0 handles the lone worker snooze, any other type sends the SIP keep-alive broadcast
internal class ScheduledTask(private val mTaskType: Int) : TimerTask() {

    override fun run() {
        when (mTaskType) {
            0 -> {
                Logger.i(Pair.create("ValviRoScheduler", "ValviRoTimerTask"), "LONE_WORKER_SNOOZE", "Run ... Lone worker, snooze time reached")
                ValviRoManager.instance.handleSnooze()
            }
            else -> {
                Logger.d(Pair.create("KeepAliveHelper", "run"), "SIP|KEEP_ALIVE",
                    "KeepAliveTask run : send broadcast to KeepAliveReceiver to send double CRLF")
                val environment = SdkEnvironment.sdkState
                val intent = Intent(environment.context, KeepAliveReceiver::class.java)
                // The second argument is a receiver permission, so the broadcast reaches only
                // receivers that hold the permission named by CommonUtil.getMessagesAction().
                environment.context.sendBroadcast(intent, CommonUtil.getMessagesAction())
            }
        }
    }

}
