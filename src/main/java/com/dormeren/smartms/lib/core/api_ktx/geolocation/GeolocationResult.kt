/*
 * Outcome of a geolocation call: data in Success, or a GeolocationError in Error.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation

sealed class GeolocationResult<out T> {
    abstract class Success<T>(val data: T) : GeolocationResult<T>() {
        abstract fun dispose()
    }

    class Error<T>(val error: GeolocationError) : GeolocationResult<T>()
}
