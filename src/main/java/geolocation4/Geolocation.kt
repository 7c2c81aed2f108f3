/*
 * Holds one contact's last known location together with device state such as battery, network
 * type, signal strength and speed, plus geolocation error details. Only the phone number and the
 * contact are val; every other field can be reassigned after construction.
 */
package geolocation4

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.GeolocationErrorReason

data class Geolocation(
  val internationalPhoneNumber: String,
  var lastSubscriberDataDate: String?,
  var latitude: Double,
  var longitude: Double,
  var accuracy: Double?,
  var address: String?,
  var batteryLevel: Int,
  var networkType: String?,
  var batteryNetworkDate: String?,
  var signalStrength: Int,
  var speed: Double?,
  var geolocationApplicationData: String?,
  var geolocationMCC: String?,
  var geolocationMNC: String?,
  var geolocationActivated: Boolean?,
  var subscriberDataStatus: Int?,
  var geolocationDeviceStatus: Boolean?,
  var geolocationErrorReason: GeolocationErrorReason?,
  var geolocationErrorReasonDate: String?,
  var geolocationErrorReasonAccuracy: Int,
  val contact: STWSingleContact
)
