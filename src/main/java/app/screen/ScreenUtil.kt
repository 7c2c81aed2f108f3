package app.screen

import android.app.Activity
import android.content.pm.ActivityInfo
import android.util.Pair
import app.util.CommonUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

object ScreenUtil {

    /**
     * Applied when a screen comes back to the front: an orientation that lockScreen pinned
     * (SCREEN_ORIENTATION_LOCKED, while a push-to-talk press was held) is freed again when the
     * device allows rotation (CommonUtil.unlockScreenOrientation, as unlockScreen does), since the
     * release that would have freed it may have come while the screen was away.
     */
    @JvmStatic
    fun refreshScreenState(activity: Activity) {
        if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LOCKED && CommonUtil.isAutoRotateEnabled(activity)) {
            STWLoggerHelper.LOGGER.d(Pair.create("ScreenUtil", "refreshScreenState"), "APPLICATION",
                "orientation lock released")
            CommonUtil.unlockScreenOrientation(activity)
        }
    }
}
