package geolocation4

import app.data.entity.GeoLocationDataEntity

/**
 * Maps the entity's lastUpdate (its own timestamp while it has none) into timestamp; other fields copy by name.
 */
fun GeoLocationDataEntity.toGeolocationData() =
  GeolocationData(
    id = id,
    lastUpdate ?: timestamp,
    type = type,
    userData = userData,
    status = status
  )
