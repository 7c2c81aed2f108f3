package app.task

import android.os.Handler
import com.dormeren.smartms.lib.template.map.ISearchLocation
import geolocation2.Callback2
import geolocation2.GeoCoderManager

/**
 * The map provider's answer to an address or detailed-address lookup (TaskRunnable kinds 5 and
 * 6): the result is handed to the callback adapter on the GeoCoderManager's handler, through the
 * same Callback2 task (app.tasks.TaskRunnable kind 15) the country-code lookup posts. A failed
 * lookup posts a null result, which the adapters report as "no result".
 */
class GeoCoderResultListener(
    private val geoCoder: GeoCoderManager,
    private val callback: Callback2<*>
) : ISearchLocation {

    override fun onComplete(result: Any?) {
        (geoCoder.target as Handler).post(app.tasks.PostedTask(15, callback, result))
    }

    override fun onError(hasInternetConnection: Boolean) {
        (geoCoder.target as Handler).post(app.tasks.PostedTask(15, callback, null))
    }
}
