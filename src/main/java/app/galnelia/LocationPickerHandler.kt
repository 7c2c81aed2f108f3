/*
 * Runs one of two deferred actions when invoked, selected by the constructor that built it. Kind 0
 * opens MapContainerActivity as a location map, passes extraLocation as a bundle extra, and routes
 * the result to callback through a launcher registered under the String key. Kind 1 calls callback
 * directly with extraLocation, then cancels the form's process through MyRulesManager when that
 * process has a non-empty tag.
 */
package app.galnelia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import app.process3.ProcessFormModelView
import app.util.IntentUtil
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import com.dormeren.smartms.myrules.MyRulesManager
import geolocation.util.MapActivityType

class LocationPickerHandler : () -> Unit {

    val kind: Int

    /**
     * Kind 0 hands it to the result launcher; kind 1 calls it directly with the Boolean
     * extraLocation.
     */
    val callback: ((Any?) -> Unit)?

    val extraLocation: Boolean

    val target: Any

    /**
     * The String launcher key for kind 0, or the STWProcessStack whose processUUID is cancelled
     * for kind 1.
     */
    val payload: Any?

    constructor(
        activity: Activity,
        key: String,
        callback: ((Any?) -> Unit)?,
        extraLocation: Boolean
    ) {
        kind = 0
        this.callback = callback
        this.extraLocation = extraLocation
        target = activity
        payload = key
    }

    constructor(
        callback: ((Any?) -> Unit)?,
        extraLocation: Boolean,
        target: ProcessFormModelView,
        payload: STWProcessStack
    ) {
        kind = 1
        this.callback = callback
        this.extraLocation = extraLocation
        this.target = target
        this.payload = payload
    }

    override fun invoke() {
        // Any kind other than 0 takes this path and returns early.
        if (kind != 0) {
            callback?.invoke(extraLocation)
            var process = ((target as ProcessFormModelView).process)
            var tag: String? = null
            if (process != null) {
                tag = process.tag
            }
            // A null process, a null tag or an empty tag skips the cancel; for example, a tag of
            // "" leaves the process running.
            if (tag != null && tag.length != 0) {
                MyRulesManager
                    .cancelProcess((payload as STWProcessStack).processUUID)
            }
            return
        }


        val activity = target as Activity
        val key = payload as String
        STWLoggerHelper.LOGGER.d(
            Pair.create("MyGalneLiaUtil", "openLocation"),
            "MY_BUSINESSWIDGET",
            "Access fine & access coarse permission is allowed"
        )
        val extra = Bundle()
        extra.putBoolean("extraLocationMyBusinessWidget", extraLocation)
        val intent = Intent(activity, MapContainerActivity::class.java)
        intent.putExtra(
            "map_activity_type",
            MapActivityType.MapActivity
        )
        intent.putExtras(extra)
        STWLoggerHelper.LOGGER.d(
            Pair.create("GeolocationIntentUtil", "startChooseLocationMapView"),
            "GEOLOCATION",
            "start choose location map view"
        )
        val callback = callback
        // If registration returns null, the safe call launches nothing and callback is never
        // invoked.
        IntentUtil.registerActivityResultLauncher(activity, key, callback)?.launch(intent)

    }
}
