/*
 * Shows a non-cancellable loading dialog while a meeting URL is requested for a thread, then
 * closes itself. onCreate wraps the launch intent through createValidatedIntent and hands it to
 * handleReceivedIntent; any of the three caught exceptions is logged and ends the activity.
 * handleReceivedIntent reads the thread id and conference type from the extras, shows the loading
 * dialog and passes loadingCallback to JitsiMeetManager. The dialog field always points at the
 * current dialog, loading or error, so the callback and onDestroy can dismiss it.
 */
package com.dormeren.smartms.lib.jitsi.ui.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.dormeren.smartms.lib.jitsi.JitsiMarker
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager
import com.dormeren.smartms.lib.jitsi.data.JitsiErrorDialogContent
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.jitsi.exception.InvalidArgumentException
import com.dormeren.smartms.lib.jitsi.logger.Logger
import com.dormeren.smartms.lib.template.serialization.OperationNotAllowed
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent
import java.io.InvalidClassException
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class JitsiActivity : AppCompatActivity() {

    @JvmField
    var dialog: AlertDialog? = null

    @Throws(InvalidClassException::class)
    fun handleReceivedIntent(safeIntent: ValidatingIntent) {
        val extras = safeIntent.extras
        if (extras != null) {
            val threadId = extras.getString(ARGS_THREAD_ID)
            // When the extras have no conference type, this falls back to CONFERENCE_TYPE_VIDEO
            // ("video-conf").
            val conferenceType = extras.getString(ARGS_CONFERENCE_TYPE, CONFERENCE_TYPE_VIDEO)

            Logger.info(LOG_TAG, "threadId is  : " + threadId)
            Logger.info(LOG_TAG, "conferenceType is  : " + conferenceType)

            // setCancelable(false) stops the back button from closing it. It stays until
            // loadingCallback or onDestroy dismisses it.
            dialog = AlertDialog.Builder(this).apply {
                setView(View.inflate(this@JitsiActivity, R.layout.dialog_loading_generic, null))
                setCancelable(false)
            }.create()
            dialog!!.show()

            // The dialog is shown before this check. When no thread id is found, finish() leaves
            // it to onDestroy to dismiss.
            if (threadId != null) {
                // The outcome comes back through loadingCallback, which dismisses the loading
                // dialog either way.
                JitsiMeetManager.getInstance().requestJitsiMeetUrl(threadId, conferenceType, this, loadingCallback)
            } else {
                Logger.error(LOG_TAG, "requestJitsiMeetUrl : no threadId found")
                finish()
            }

        } else {
            Logger.info(LOG_TAG, "handleReceivedIntent : extras is null !")
            finish()
        }
    }

    /**
     * The loading screen ends with the URL request: on success the meeting screen takes over, on
     * failure the error content is shown before closing.
     */
    private val loadingCallback = object : JitsiMarker {
        override fun jitsiUrlRequestSucceeded() {
            dialog?.dismiss()
            finish()
        }

        // Null content closes the activity silently. Otherwise the field is pointed at an error
        // dialog that can't be cancelled, so its positive button is the only way to finish.
        override fun jitsiUrlRequestFailed(jitsiErrorDialogContent: JitsiErrorDialogContent?) {
            dialog?.dismiss()
            if (jitsiErrorDialogContent == null) {
                finish()
                return
            }
            dialog = AlertDialog.Builder(this@JitsiActivity)
                .setTitle(jitsiErrorDialogContent.title)
                .setMessage(jitsiErrorDialogContent.description)
                .setPositiveButton(jitsiErrorDialogContent.confirmationText) { _, _ -> finish() }
                .setCancelable(false)
                .create()
            dialog!!.show()
        }
    }

    @Throws(OperationNotAllowed::class, InvalidArgumentException::class)
    fun createValidatedIntent(): ValidatingIntent {
        val intent = ValidatingIntent(intent)
        // Only these three types are passed to accept(), and an empty array is passed to reject().
        val acceptedClasses = arrayOf<Class<*>>(String::class.java, Uri::class.java, Bundle::class.java)
        if (acceptedClasses.isEmpty()) {
            throw InvalidArgumentException("acceptedClasses cannot be empty!")
        }
        intent.accept(*acceptedClasses) // Keep in mind intent may lack the "extras" field SOMETIMES
        intent.reject(*arrayOf<Class<*>>())
        intent.ready()  // This will make the intent safe to use or throw
        return intent
    }

    /**
     * Each validation failure is logged and finishes the activity, so it never stays open without
     * a request under way.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            handleReceivedIntent(createValidatedIntent())
        } catch (e: OperationNotAllowed) {
            Logger.error(LOG_TAG, "Exception when validating intent", e)
            finish()
        } catch (e: InvalidArgumentException) {
            Logger.error(LOG_TAG, "Exception when validating intent", e)
            finish()
        } catch (e: InvalidClassException) {
            Logger.error(LOG_TAG, "Exception when validating intent", e)
            finish()
        }

    }

    /**
     * Dismisses whichever dialog is current before the activity goes, including one still showing
     * when finish() was called.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    companion object {

        const val DEFAULT_CODE = 0

        private const val LOG_TAG = "JitsiActivity"

        private const val ARGS_THREAD_ID = "ThreadID"

        private const val ARGS_CONFERENCE_TYPE = "ConferenceType"

        private const val CONFERENCE_TYPE_VIDEO = "video-conf"
    }

}
