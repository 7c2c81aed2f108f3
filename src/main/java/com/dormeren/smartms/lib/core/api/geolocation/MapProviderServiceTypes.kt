package com.dormeren.smartms.lib.core.api.geolocation

/**
 * Annotate methods, parameters and types to constrain them to a particular service.
 * Service's values can be [MapProviderServiceTypes.MAP_PROVIDER_GEOCODER_SERVICE]
 * or [MapProviderServiceTypes.MAP_PROVIDER_REVERSE_GEOCODER_SERVICE]
 * [MapProviderServiceTypes.MAP_PROVIDER_TILES_SERVICE]
 * [MapProviderServiceTypes.MAP_PROVIDER_STATIC_MAP_SERVICE]
 * or [MapProviderServiceTypes.MAP_PROVIDER_SEARCH_SERVICE] .
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
annotation class MapProviderServiceTypes {

    /**
     * These strings are the only allowed values for the annotation. It has source retention, so it
     * is not kept in compiled code and gives no runtime check.
     */
    companion object {
        /**
         * Each value is a readable label, so two constants with the same text would be
         * indistinguishable.
         */
        const val MAP_PROVIDER_GEOCODER_SERVICE = "Map provider geocoder service"
        const val MAP_PROVIDER_REVERSE_GEOCODER_SERVICE = "Map provider reverse geocoder service"
        const val MAP_PROVIDER_TILES_SERVICE = "Map provider tiles service"
        const val MAP_PROVIDER_STATIC_MAP_SERVICE = "Map provider static map service"
        const val MAP_PROVIDER_SEARCH_SERVICE = "Map provider search service"
    }
}
