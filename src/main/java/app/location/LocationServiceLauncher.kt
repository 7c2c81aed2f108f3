package app.location

import android.content.Context
import android.util.Pair
import app.main.ServiceManager2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

object LocationServiceLauncher {

    /**
     * (Re)starts the location work after a geolocation change the user acted on (the "GPS only"
     * notification): the main service is started again with its task mask computed from the
     * current geolocation state, which includes the geolocation task when it is due.
     */
    @JvmStatic
    fun start(context: Context) {
        STWLoggerHelper.LOGGER.i(Pair.create("LocationServiceLauncher", "start"), "GEOLOCATION", "start location service")
        ServiceManager2.startNeededServices(context)
    }
}
