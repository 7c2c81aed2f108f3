package detector

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import lifecycle.LifeCycleDetectorBase

/**
 * The application's lifecycle milestones as the location module logs them ("LOCATION"): the
 * start and stop logs stand inline in MainManager / DisconnectHandler, the singleton's creation
 * log in LifeCycleDetectorBase; MainActivity reports the main screen opening here.
 */
object SmartmsLifeCycleDetector : LifeCycleDetectorBase() {

    @JvmStatic
    fun handleMainScreenOpened(context: Context) {
        STWLoggerHelper.LOGGER.d(Pair.create("SmartmsLifeCycleDetector", "handleMainScreenOpened"), "LOCATION", "main screen opened")
    }
}
