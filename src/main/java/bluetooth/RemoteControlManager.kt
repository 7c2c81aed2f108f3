package bluetooth

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable
import android.media.AudioManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback
import com.dormeren.smartms.lib.hardware.api.headset.HeadsetMediaButtonReceiver
import com.dormeren.smartms.lib.hardware.logger.Logger
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.locks.ReentrantLock
import app.process3.ProcessListViewModel2

/**
 * Each constructor fills only the slots one role needs, and each override casts those slots to
 * that role's type, so calling a method for a role the instance was not built for throws
 * ClassCastException.
 */
class RemoteControlManager : STWProcessDeleteCallback {
    var delegate: Any? = null
    var target: Any? = null
    var extra: Any? = null
    var holder: Any? = null

    // The Giphy media, Rm.k_2 visitor and MIME-table lock roles were dropped: nothing builds them
    // (only this constructor is called) and their library classes are not served here.
    constructor()

    /**
     * Does nothing until target holds the reflected unregister method. getInstance never sets
     * target, so the singleton alone does not make this call do anything.
     */
    fun unregisterRemoteControl() {
        val method = target as Method?
        if (method == null) {
            return
        }
        try {
            method.invoke(extra as AudioManager, holder as ComponentName)
            Logger.debug("MediaButtonManager", "unregisterRemoteControl : unregisterRemoteControl success")
        } catch (e: InvocationTargetException) {
            // The exception thrown inside the invoked method is in cause, not in the wrapper's own
            // message.
            val cause = e.cause
            Logger.error("MediaButtonManager", "unregisterRemoteControl : unregisterRemoteControl failure : InvocationTargetException with cause = $cause")
        } catch (e: IllegalAccessException) {
            Logger.error("MediaButtonManager", "unregisterRemoteControl : unregisterRemoteControl failure : IllegalAccessException with exception = " + e.message)
        }
    }

    /**
     * Lets go of the media-button remote control (STWHeadsetManager's unregister path, once its
     * headset receiver is gone): unregisters it when it was registered and drops the singleton, so
     * the next getInstance builds a fresh one.
     */
    fun release() {
        unregisterRemoteControl()
        instance = null
    }

    override fun error(error: MyBusinessError) {
        (holder as Function0<Any>).invoke()
    }

    /**
     * The callback runs before the list is reloaded with the stored Context.
     */
    override fun onDeleted(value: Int) {
        (delegate as Function1<Int, Any>).invoke(value)
        (target as ProcessListViewModel2).loadProcesses((extra as Context))
    }

    companion object {
        // Singleton
        var instance : RemoteControlManager? = null
        var requestCount = 0
        /**
         * @param context : to retrieve [AudioManager] system service
         * @return RemoteControlManager Singleton
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): RemoteControlManager {
            if (instance == null) {
                val manager = RemoteControlManager()
                manager.extra = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                manager.holder = ComponentName(context.packageName, HeadsetMediaButtonReceiver::class.java.name)
                instance = manager
            }
            return instance!!
        }
    }
}
