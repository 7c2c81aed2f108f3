/*
 * Receives binder calls for one of three map listener interfaces, chosen by kind when the stub is
 * built, and passes each on to the presenter reached through handler.builder. The constructor maps
 * kind to an interface descriptor, and onTransact switches on the same kind, so the two when
 * blocks must stay in step. Only transaction code 1 is handled; any other code returns false and
 * leaves the reply untouched.
 */
package app.maps

import android.os.Parcel
import android.util.Pair
import binder.BinderStub
import com.google.android.gms.maps.model.LatLng
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.cancel
import app.map5.MapEventCallback
import parcel.ParcelCodec

class MapCallbackStub(val handler: MapEventCallback, val kind: Int) :
    BinderStub(
        when (kind) {
            /**
             * Any kind that is neither CAMERA_MOVE nor MAP_CLICK_STUB, MAP_READY included, gets
             * the map-loaded descriptor.
             */
            CAMERA_MOVE -> "com.google.android.gms.maps.internal.IOnCameraMoveListener"
            MAP_CLICK_STUB -> "com.google.android.gms.maps.internal.IOnMapClickListener"
            else -> "com.google.android.gms.maps.internal.IOnMapLoadedCallback"
        },
        4
    ) {

    companion object {
        private const val MAP_READY = 0
        private const val CAMERA_MOVE = 1
        private const val MAP_CLICK_STUB = 2
    }

    override fun onTransact(code: Int, parcel: Parcel, parcel2: Parcel): Boolean {
        when (kind) {
            MAP_READY -> {
                if (code == 1) {
                    val controller = handler.builder
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("GoogleMapBuilder", "configMap"),
                        "GEOLOCATION", "MapFragment is Loaded")
                    // The pending location work is cancelled before the field is cleared.
                    // stopUpdatingLocation runs only if the field was still set at that point.
                    val job = controller.locationSource
                    if (job != null) {
                        job.cancel()
                    }
                    if (controller.locationSource != null) {
                        controller.locationSource = null
                        controller.presenter().stopUpdatingLocation()
                    }
                    // writeNoException marks the reply as successful, and returning true reports
                    // the code as consumed.
                    parcel2.writeNoException()
                    return true
                }
                return false
            }

            CAMERA_MOVE -> {
                if (code == 1) {
                    val controller = handler.builder
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("GoogleMapBuilder", "configMap"),
                        "GEOLOCATION", "move Camera")
                    controller.presenter().hideDirectionView()
                    parcel2.writeNoException()
                    return true
                }
                return false
            }

            else -> {
                if (code == 1) {
                    // The LatLng is read out of the request before enforceNoDataAvail checks that
                    // no bytes remain. Only then is the route info cleared.
                    val latLng = ParcelCodec.readParcelable(parcel, LatLng.CREATOR) as LatLng
                    ParcelCodec.enforceNoDataAvail(parcel)
                    val controller = handler.builder
                    controller.presenter().clearRouteInfo()
                    parcel2.writeNoException()
                    return true
                }
                return false
            }
        }
    }
}
