package app.beacon

import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger

/**
 * The beacon side's background start, as the build has it: the app-start member of the R8-merged
 * object of BackgroundTaskRunner.kt (kept out of the build; its other members have no caller).
 */
internal object BackgroundTaskRunner {

    /**
     * The app-start step (StartupTaskThread runs it on the IO dispatcher, beside the other
     * managers' restart handlers): the beacon sender is started, and its creation sends straight
     * away the beacon data that an earlier run stored as confirmed but did not send; further
     * batches follow as each one is answered.
     */
    fun startBackgroundTaskRunner() {
        val pendingRequest = BeaconDataSender.pendingRequestUUID
        Logger.i(
            Pair.create("BeaconDataSender", "start"),
            "GEOLOC-BEACON",
            "Beacon sender started, pending beacon batch = $pendingRequest"
        )
    }
}
