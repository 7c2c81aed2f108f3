/*
 * Immutable geolocation entry in which only the id may be null.
 */
package geolocation4

data class GeolocationData(
  val id: Long?,
  val timestamp: Long,
  val type: Int,
  val userData: String,
  val status: String,
)
