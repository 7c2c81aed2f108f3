package app.consumer

import android.content.Intent
import android.net.Uri
import android.util.Pair
import android.view.Surface
import androidx.window.layout.WindowLayoutInfo
import app.voip5.BaseVoipActivity
import app.capture.CaptureOutput
import app.capture.EncoderSurfaceHolder
import app.concurrent.ResultCompleter
import app.encoder.EncoderResult
import androidx.core.util.Consumer
import app.layout.WindowLayoutHandler
import app.log.LogHelper
import app.call.video.PreviewSurfaceCallback
import app.surface.SurfaceOutput
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.MainActivity
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity

/** Switches between [Consumer.accept] implementations based on [operation]. */
class SwitchingConsumer<T>(val handler: Any?, val operation: Int) : Consumer<T> {
    override fun accept(value: T) {
        when (operation) {
            1 -> {
                val intent = value as Intent
                val activity = handler as MainActivity
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "onNewIntent"), "APPLICATION",
                    "Open Main Screen with new Intent"
                )
                // The current activity is registered before the extras are handled.
                MainApplication.instance.setCurrentActivity(activity)
                activity.handleExtra(intent.extras)
            }
            2 -> {
                val intent = value as Intent
                val activity = handler as WaitingVoipSessionActivity
                STWLoggerHelper.LOGGER.i(
                    Pair.create("WaitingVoipSessionActivity", "onNewIntent"), "VOIP",
                    "WaitingVoipSessionActivity is called again"
                )
                // Nothing opens when the intent has no extras or no waiting session name.
                intent.extras?.getString("WAITING_CALL_SESSION_NAME")?.let { activity.showSessionDialog(it) }
            }
            3 -> {
                val uri = value as Uri
                (handler as CaptureOutput).outputUri = uri
            }
            4 -> {
                val output = value as SurfaceOutput
                val session = handler as EncoderSurfaceHolder
                output.surface.hashCode()
                LogHelper.debug("VideoEncoderSession")
                val activeSurface = session.activeSurface as Surface?
                val surface = output.surface
                // Only the surface that is currently active completes the release result and
                // finishes the session. Any other surface is released on its own here.
                if (surface === activeSurface) {
                    // Clearing the active surface before completing means a second release of the
                    // same surface falls to the else branch instead of completing twice.
                    session.activeSurface = null
                    (session.releaseCompleter as ResultCompleter).complete(session.result as EncoderResult?)
                    session.finish()
                } else {
                    surface.release()
                }
            }
            5 -> {
                val info = value as WindowLayoutInfo
                (handler as WindowLayoutHandler).onLayoutChanged(info)
            }
            6 -> {
                value as SurfaceOutput
                LogHelper.debug("SurfaceViewImpl")
                (handler as PreviewSurfaceCallback?)?.onSurfaceReleased()
            }
            7 -> (handler as ResultCompleter).complete(value as SurfaceOutput)
            else -> {
                val intent = value as Intent
                (handler as BaseVoipActivity).handleNewIntent(intent)
            }
        }
    }
}
