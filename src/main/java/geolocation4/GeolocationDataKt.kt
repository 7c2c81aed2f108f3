package geolocation4

import app.data.entity.GeoLocationDataEntity

/**
 * Maps the entity's lastUpdate positionally into timestamp; other fields copy by name.
 */
fun GeoLocationDataEntity.toGeolocationData() =
  GeolocationData(
    id = id,
    lastUpdate,
    type = type,
    userData = userData,
    status = status
  )
