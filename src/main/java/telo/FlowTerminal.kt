package telo

import com.dormeren.smartms.lib.telosystem.api.ITeloSystemManagerCallback
import java.util.concurrent.CopyOnWriteArraySet

/**
 * State of the Telo terminal integration shared by STWTeloSystemManager and its receiver: the
 * registered manager callbacks, the current broadcast registration and the sub-LCD screen state
 * (0 once cleaned).
 */
class FlowTerminal private constructor() {
    /** Registered callbacks; a set, so registering the same listener twice keeps one entry. */
    @JvmField
    val callbacks = CopyOnWriteArraySet<ITeloSystemManagerCallback>()

    @JvmField
    var helper: TeloReceiverHelper? = null

    @JvmField
    var screenState: Int = 0

    companion object {
        private var instance: FlowTerminal? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FlowTerminal {
            if (instance == null) {
                instance = FlowTerminal()
            }
            return instance!!
        }
    }
}
