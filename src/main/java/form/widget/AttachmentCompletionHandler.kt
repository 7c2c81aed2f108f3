/*
 * Handles a completion callback in one of two ways, chosen by the constructor's kind. With kind 0
 * the argument is taken as an Intent and a video attachment is loaded into the owning
 * UploadFileWidget. With any other kind the argument is taken as a Throwable and attachment
 * auto-deletion is rescheduled. On API 31 and above the rescheduling replaces the Timer stored in
 * AttachmentManager.retentionPolicy; on older versions it re-arms an alarm through
 * AttachmentAutoDeletionReceiver's companion. The constructor's Long is the deletion delay in the
 * second case and the maximum_file_size extra in the first.
 */
package form.widget

import android.content.Intent
import android.os.Build
import android.util.Pair
import app.attachment3.AttachmentManager
import app.util.ActionTimerTask
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.internal_ktx.attachement.reciever.AttachmentAutoDeletionReceiver
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import java.util.Timer

/**
 * owner is cast to UploadFileWidget only on the kind 0 path.
 */
class AttachmentCompletionHandler(
    private val owner: Any,
    private val deletionDelay: Long,
    private val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(o: Any?) {
        when (kind) {
            // The nullable casts accept null, but a non-null argument of the wrong type throws
            // ClassCastException.
            0 -> invokeVideo(o as Intent?)
            else -> invokeAttachment(deletionDelay, o as Throwable?)
        }
    }

    /**
     * The countdown restarts from the moment of this call, so a delay of 60000 runs the deletion
     * one minute later.
     */
    fun invokeAttachment(deletionDelay: Long, cause: Throwable?) {
        Logger.i(
            Pair.create("AttachmentManagerKt", "handleAttachmentsAutoDeletion"),
            "ATTACHMENT",
            "on job completion : restart attachment auto deletion  "
        )
        // retentionPolicy.target keeps the current Timer, so the next call can cancel it instead
        // of leaving a second timer pending.
        val timerHolder = AttachmentManager.retentionPolicy
        // API 31 and above use a Timer, older versions an alarm
        if (Build.VERSION.SDK_INT >= 31) {
            Logger.i(
                Pair.create("AttachmentAutoDeletionHelper", "startAlarmOrTimer"),
                "TIMER",
                "plan a Timer "
            )
            (timerHolder.target as Timer?)?.cancel()
            (timerHolder.target as Timer?)?.purge()
            timerHolder.target = null
            // A cancelled Timer cannot take new tasks, so each reschedule needs a fresh Timer.
            val timer = Timer()
            timerHolder.target = timer
            val context = SdkEnvironment.sdkState.context
            // The delay is in milliseconds; a negative value makes Timer.schedule throw
            // IllegalArgumentException.
            timer.schedule(ActionTimerTask(context), deletionDelay)
        } else {
            Logger.i(
                Pair.create("AttachmentAutoDeletionHelper", "startAlarmOrTimer"),
                "TIMER",
                "Enabling AlarmManager "
            )
            val scheduler = AttachmentAutoDeletionReceiver.Companion
            val context = SdkEnvironment.sdkState.context
            // Locking on the companion keeps the cancel-then-schedule pair together with respect
            // to other code that locks the same object.
            synchronized(scheduler) {
                Logger.d(
                    Pair.create("AttachmentAutoDeletionReceiver", "startAlarms"),
                    "ATTACHMENT",
                    " startAlarms"
                )
                scheduler.cancelAlarm(context)
                // The alarm time is absolute wall-clock time, which is the current time plus the
                // delay.
                scheduler.scheduleAlarm(context, System.currentTimeMillis() + deletionDelay)
            }
        }
    }

    fun invokeVideo(intent: Intent?) {
        val widget = owner as UploadFileWidget
        // A null intent shows no dialog and starts no load.
        intent?.let { intent ->
            widget.showProgressDialog()
            intent.putExtra(
                "maximum_file_size",
                deletionDelay
            )
            STWAttachmentManager.getInstance().loadVideoAttachment(
                widget.context,
                intent,
                "com.dormeren.smartms.lib.camerax.output_camera_file_path",
                VideoAttachmentCallback(widget)
            )

        }
    }
}
