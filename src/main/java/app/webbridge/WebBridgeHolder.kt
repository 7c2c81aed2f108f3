package app.webbridge

import app.common.ProgressParamsHolder

/**
 * The shared progress holder of the My Tools web bridge (ProgressParamsHolder kind 15, around a
 * GeolocationPinManager), which ProgressParamsHolder.show()/hide()/complete() read.
 */
object WebBridgeHolder {
    @JvmField
    var instance: ProgressParamsHolder? = ProgressParamsHolder(15)
}
