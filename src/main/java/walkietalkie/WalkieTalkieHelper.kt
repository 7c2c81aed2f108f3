package walkietalkie

import android.util.Pair
import com.dormeren.smartms.lib.core.network.voip.DirectModeManager
import com.dormeren.smartms.lib.logger.Logger

/**
 * Walkie-talkie (direct mode channel) session teardown: VoipSessionManager.startDirectModeChannelSession
 * acquires the direct mode multicast lock for a channel session; a stopped channel gives it back.
 */
object WalkieTalkieHelper {
    /** Releases the multicast lock a direct mode channel session holds. */
    @JvmStatic
    fun deinitWT() {
        val lock = DirectModeManager.multicastLock
        if (lock != null && lock.isHeld) {
            lock.release()
            Logger.d(Pair.create("WalkieTalkieHelper", "deinitWT"), "DIRECT_MODE", "[multicastLock released]")
        }
    }
}
