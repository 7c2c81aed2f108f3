package autodisconnect

import android.content.Context
import com.dormeren.smartms.lib.core.service.receiver.AutomaticDisconnectReceiver

/** Re-arms the automatic disconnect alarm (interval from the preferences; 0 cancels it). */
object AutoDisconnectStarter {
    @JvmStatic
    fun start(context: Context) {
        AutomaticDisconnectReceiver().startAlarms(context)
    }
}
