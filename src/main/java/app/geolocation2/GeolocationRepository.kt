/*
 * Exposes the geolocation tables through DatabaseProvider's DAOs. Each call fetches the database
 * with the SDK-wide context from SdkEnvironment. Reads map Room entities into GeolocationData or
 * Geolocation models, and the write maps Geolocation models into entities. The object keeps no
 * state of its own between calls.
 */
package app.geolocation2

import database.DatabaseProvider
import geolocation4.Geolocation
import geolocation4.GeolocationData
import geolocation4.toGeolocationData
import app.geolocation4.toGeolocationEntity
import core.SdkEnvironment
import com.dormeren.smartms.lib.core.data.db.room.dao.getByPhoneNumbers
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.GeolocationErrorReason

object GeolocationRepository {

    /**
     * maxCount and ascending are passed to the DAO in its own argument order, and a null DAO
     * result stays null.
     */
    suspend fun getConfirmedLocations(
            type: Int,
            maxCount: Int,
            timestamp: Long?,
            ascending: Boolean
    ): List<GeolocationData>? =
            DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).geolocationDataDao()
                    // No timestamp means no lower bound: every row is newer than 0.
                    .getConfirmedLocations(type, timestamp ?: 0L, ascending, maxCount)
                    ?.map { geoLocationDataEntity -> geoLocationDataEntity.toGeolocationData() }

    /**
     * A null DAO result stays null instead of becoming an empty list.
     */
    suspend fun getPendingLocations(): List<GeolocationData>? =
            DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).geolocationDataDao()
                    .getPendingLocations()
                    ?.map { geoLocationDataEntity -> geoLocationDataEntity.toGeolocationData() }

    /**
     * Returns whatever the DAO's insert returns for the mapped entities.
     */
    suspend fun saveLocations(locations: ArrayList<Geolocation>): List<Long?>? =
            DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).geolocationDao().let {
                it.insert(locations.map { geolocation -> geolocation.toGeolocationEntity() })
            }

    /**
     * The stored last positions of these participants (international numbers), each with its
     * stored contact (an empty subscriber when the number is not a stored contact).
     */
    suspend fun getLocations(numbers: List<String>): List<Geolocation> {
        val context = SdkEnvironment.sdkState.context
        // Nullable numeric columns default to 0, and speed becomes a Double. The activated and
        // device-status flags become true when non-zero. The subscriber data status is narrowed to
        // Int. The contact is looked up once per row.
        return DatabaseProvider.getInstance(context).geolocationDao().getByPhoneNumbers(numbers).map {
            Geolocation(
                it.phoneNumber, it.lastSubscriberDataDate, it.latitude, it.longitude, it.accuracy, it.address,
                it.batteryLevel ?: 0, it.networkType, it.batteryNetworkDate, it.signalStrength ?: 0, it.speed?.toDouble(),
                it.geolocationApplicationData, it.geolocationMcc, it.geolocationMnc, it.geolocationActivated != 0L,
                it.subscriberDataStatus.toInt(), it.geolocationDeviceStatus != 0, GeolocationErrorReason.fromKey(it.geolocationErrorReason),
                it.geolocationErrorReasonDate, it.geolocationErrorReasonAccuracy ?: 0,
                STWContactApi.getContactByInternationalPhoneNumber(context, it.phoneNumber) ?: STWSubscriber()
            )
        }
    }
}
