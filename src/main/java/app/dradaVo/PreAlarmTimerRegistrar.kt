/*
 * Registers a pre-alarm timer observer with STWBelvivoDetectionApi and keeps a flag recording
 * whether a registration has happened.
 */
package app.dradaVo

import android.content.Context

import androidx.lifecycle.ViewModel

import com.dormeren.smartms.lib.core.api_ktx.immobilitydetection.STWBelvivoDetectionApi
import com.dormeren.smartms.lib.core.util.timer.SmartMSTimerObserver

class PreAlarmTimerRegistrar : ViewModel() {

    /**
     * Set by the first register call and never cleared in this class; it decides whether register
     * unregisters before adding.
     */
    var registered = false

    fun register(context: Context, smartMSTimerObserver: SmartMSTimerObserver) {
        // After the first registration, the observer is removed before being added again
        if (registered) STWBelvivoDetectionApi.unregisterPreAlarmTimerObserver(smartMSTimerObserver)
        STWBelvivoDetectionApi.registerPreAlarmTimerObserver(smartMSTimerObserver)
        registered = true
    }
}
