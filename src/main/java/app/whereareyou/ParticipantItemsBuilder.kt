/*
 * Turns one list of participant geolocations into ContactMapLocation rows, joining each with a
 * role icon and an emergency level looked up by international phone number. build walks the
 * geolocations in order and, per participant, picks a battery icon, network and PLMN icons through
 * resolveNetworkIcons and plmnIcons, a localized geolocation error, colours from
 * rowBackgroundColor and SignalIconResources, and a contact bitmap from the view model. Having any
 * emergency level switches each icon choice to its alert set. The constructor values are
 * read-only, so build can be run again whenever the icon or emergency maps change.
 */
package app.whereareyou

import com.dormeren.smartms.R

import android.content.Context
import android.graphics.Color
import android.util.Pair
import app.map2.ContactMapLocation
import app.map2.GeolocationError
import app.signal.SignalIconResources
import app.theme.resolveThemeColor
import app.util.DateUtils2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRoleIcon
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.GeolocationErrorReason
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.GeolocationErrorReason.*
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.STWGeolocation
import java.util.Date

/**
 * Builds the final ContactMapLocation list given already-resolved icons & emergency levels.
 */
internal class ParticipantItemsBuilder(
    private val geolocations: List<STWGeolocation>,
    private val context: Context,
    private val viewModel: WhereAreYouViewModel,
) {
    /**
     * Produces one ContactMapLocation per geolocation, in the same order. Both maps are keyed by
     * international phone number; a participant missing from rawIcons gets an empty role name and
     * no picture, and one missing from emergencyMap is treated as having no alert.
     */
    fun build(
        rawIcons: Map<String, STWRoleIcon?>,
        emergencyMap: Map<String, Int>,
    ): List<ContactMapLocation> {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouViewModel", "getParticipantLocationAsFlow"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "emergency alert with phone = $emergencyMap"
        )
        return geolocations.map { geolocation ->
            val role = rawIcons[geolocation.internationalPhoneNumber]

            STWLoggerHelper.LOGGER.d(
                Pair.create("WhereAreYouViewModel", "getParticipantLocationAsFlow"),
                "GEOLOCATION_WHERE_ARE_YOU",
                "operational status : ${(geolocation.contact as? STWSubscriber)?.operationalStatus?.serverId}"
            )

            // Only null means no alert: any present value, even 0, selects the alert icon sets,
            // the alert colours and the red network icons below.
            val emergencyLevel = emergencyMap[geolocation.internationalPhoneNumber]
            val batteryLevel = geolocation.batteryLevel
            val batteryMap =
                if (emergencyLevel != null)
                    // The battery icon map is chosen per participant, so one list can mix both
                    // maps when only some participants have an alert.
                    SignalIconResources.iconsByThresholdB
                else
                    SignalIconResources.iconsByThresholdA
            // Takes the first entry, in the map's iteration order, whose key is at least the
            // battery level, so this needs some key at or above every possible level or first
            // throws. With keys iterated as 20, 60, 100, a level of 45 gets the icon stored under
            // 60.
            val batteryIconRes = batteryMap.entries
                .first { batteryLevel <= it.key }
                .value


            val networkIcons = resolveNetworkIcons(context, geolocation, emergencyLevel != null)


            // The stored string is parsed as epoch milliseconds; a null or non-numeric value
            // leaves the date null instead of failing.
            val lastSubscriberDataDate =
                geolocation.lastSubscriberDataDate?.toLongOrNull()?.let { Date(it) }

            // A missing reason or a reason of 0 yields no GeolocationError; any other key builds
            // one.
            val geolocationError =
                geolocation.geolocationErrorReason
                    ?.takeIf { it != 0 }
                    ?.let { errorReasonKey ->
                        val errorDateStr = geolocation.geolocationErrorReasonDate
                        // An unparsable error date leaves both the formatted date and time null
                        // while the message and icon are still filled in.
                        val errorDate = errorDateStr?.toLongOrNull()
                        val date =
                            errorDate?.let { DateUtils2.formatRelativeDate(context, Date(it)) }
                        val time =
                            errorDate?.let { DateUtils2.formatTimeOfDay(context, Date(it)) }
                        val reason = GeolocationErrorReason.fromKey(errorReasonKey)
                        val (errorDescription, errorIconRes) = when (reason) {
                            GEOLOCATION_ERROR_APP_NOT_INSTALLED ->
                                context.getString(R.string.where_are_you_error_application_not_installed) to
                                        R.drawable.ic_install_icon

                            GEOLOCATION_ERROR_FEATURE_NOT_ALLOWED ->
                                context.getString(R.string.where_are_you_error_feature_not_allowed) to
                                        R.drawable.error_icon

                            // A positive accuracy is passed twice to the plural resource, once to
                            // choose the plural form and once as the format argument; zero or a
                            // negative value falls back to the generic accuracy text.
                            GEOLOCATION_ERROR_NOT_ACCURATE -> {
                                val acc = geolocation.geolocationErrorReasonAccuracy
                                if (acc > 0)
                                    context.resources.getQuantityString(
                                        R.plurals.where_are_you_error_not_accurate, acc, acc
                                    ) to R.drawable.error_icon
                                else
                                    context.getString(R.string.where_are_you_error_accuracy) to
                                            R.drawable.error_icon
                            }

                            GEOLOCATION_ERROR_RETRIEVAL_TIMEOUT ->
                                context.getString(R.string.where_are_you_error_reason_retrieval_timeout) to
                                        R.drawable.error_icon

                            // All four suspended variants share the general suspended message with
                            // the plain suspended reason.
                            APPLICATION_SUSPENDED_ACTIVE_PERMISION_ENABLED_BACKGROUND,
                            APPLICATION_SUSPENDED_ACTIVE_PERMISION_DISABLED_BACKGROUND,
                            APPLICATION_SUSPENDED_ALWAYS_PERMISION_ENABLED_BACKGROUND,
                            APPLICATION_SUSPENDED_ALWAYS_PERMISION_DISABLED_BACKGROUND,
                            GEOLOCATION_ERROR_APPLICATION_SUSPENDED ->
                                context.getString(R.string.where_are_you_error_reason_application_suspended) to
                                        R.drawable.error_icon

                            GEOLOCATION_ERROR_LOCATION_SERVICE_DISABLED ->
                                context.getString(R.string.where_are_you_error_location_service_disabled) to
                                        R.drawable.error_icon

                            GEOLOCATION_ERROR_DEVICE_TURNED_OFF ->
                                context.getString(R.string.where_are_you_error_device_turned_off) to
                                        R.drawable.error_icon

                            GEOLOCATION_ERROR_OUTSIDE_TRACKING_RULE ->
                                context.getString(R.string.where_are_you_error_outside_tracking_rule) to
                                        R.drawable.error_icon

                            GEOLOCATION_ERROR_LOCATION_APP_DISABLED ->
                                context.getString(R.string.where_are_you_error_location_app_disabled) to
                                        R.drawable.error_icon

                            GEOLOCATION_ERROR_DEVICE_IDLE ->
                                context.getString(R.string.where_are_you_error_device_idle) to
                                        R.drawable.error_icon

                            GEOLOCATION_ERROR_DEVICE_NOT_READY ->
                                context.getString(R.string.where_are_you_error_device_not_ready) to
                                        R.drawable.error_icon

                            GEOLOCATION_ERROR_FAKE_LOCATION ->
                                context.getString(R.string.where_are_you_error_fake_location_detected) to
                                        R.drawable.error_icon

                            else ->
                                context.getString(R.string.where_are_you_error_feature_not_allowed) to
                                        R.drawable.error_icon
                        }
                        // The flags compare the resolved reason itself, so a reason that reaches
                        // the else branch shows the feature-not-allowed text while
                        // isFeatureNotAllowed stays false.
                        GeolocationError(
                            geolocationErrorMessage = errorDescription,
                            geolocationErrorDate = date,
                            geolocationErrorTime = time,
                            geolocationErrorIcon = errorIconRes,
                            isAppNotInstalled = reason == GEOLOCATION_ERROR_APP_NOT_INSTALLED,
                            isFeatureNotAllowed = reason == GEOLOCATION_ERROR_FEATURE_NOT_ALLOWED
                        )

                    }


            // Only STWSubscriber contacts carry an operational status; any other contact gives
            // null, and the row falls back to the theme colour unless an emergency level is
            // present.
            val operationalStatus =
                (geolocation.contact as? STWSubscriber)?.operationalStatus

            val background: Int = rowBackgroundColor(context, emergencyLevel, operationalStatus)
            val (textColor, avatarBackgroundColor) = SignalIconResources.colorPairForLevel(emergencyLevel)


            // Arguments are positional, so their order must match the ContactMapLocation
            // constructor. The label uses the contact's display name and falls back to the phone
            // number when it is null.
            ContactMapLocation(
                geolocation.latitude,
                geolocation.longitude,
                geolocation.accuracy,
                geolocation.address,
                geolocation.internationalPhoneNumber,
                false,
                lastSubscriberDataDate,
                emergencyLevel,
                batteryLevel,
                batteryIconRes,
                networkIcons.networkType,
                networkIcons.networkIcon,
                networkIcons.plmn,
                networkIcons.plmnIcon,
                geolocationError,
                avatarBackgroundColor,
                textColor,
                role?.name ?: "",

                role?.picture,
                background,
                viewModel.loadContactBitmap(context, geolocation.contact),
                geolocation.contact,
                geolocation.contact.displayName
                    ?: geolocation.internationalPhoneNumber
            )
        }
    }


    private data class NetworkIcons(
        val networkType: String?,
        val networkIcon: Int?,
        val plmn: String?,
        val plmnIcon: Int?,
    )

    /**
     * Works out the label and icon for the participant's network. The switches below test rawType
     * rather than the label, because a WIFI label has already been replaced by localized text. A
     * null network type gives no label and no icons.
     */
    private fun resolveNetworkIcons(
        context: Context,
        geolocation: STWGeolocation,
        hasEmergencyAlert: Boolean,
    ): NetworkIcons {

        val rawType = geolocation.networkType
        val networkType = if (rawType == "WIFI")
            context.resources.getString(R.string.where_are_you_wifi_network_type)
        else
            rawType

        val signalStrength = geolocation.signalStrength
        if (networkType == null) return NetworkIcons(networkType, null, null, null)

        // Signal strength < 0
        if (signalStrength < 0) {
            // A negative strength means a known network with no usable signal: cellular types get
            // the disabled GSM icon and may still show a PLMN, WIFI gets the disabled WiFi icon,
            // and any other type, "NA" included, keeps its raw text with no icon.
            return when (rawType) {
                "2G", "3G", "4G", "5G" ->
                    plmnIcons(
                        geolocation,
                        hasEmergencyAlert,
                        networkType,
                        if (hasEmergencyAlert) R.drawable.ic_red_gsm_disabled_24 else R.drawable.ic_gsm_disabled_24
                    )

                "WIFI" ->
                    NetworkIcons(
                        networkType,
                        if (hasEmergencyAlert) R.drawable.ic_red_wifi_disabled_24 else R.drawable.ic_wifi_disabled_24,
                        null,
                        null
                    )

                else -> NetworkIcons(networkType, null, null, null)
            }
        }

        // Signal strength >= 0
        return when (rawType) {
            "2G", "3G", "4G", "5G" -> {
                val iconArray =
                    if (hasEmergencyAlert) SignalIconResources.secondIconSet
                    else SignalIconResources.firstIconSet
                // The strength is used directly as an index and clamped to the last slot. With a
                // five-icon array, a strength of 7 picks index 4. Below this, "NA" is shown as the
                // localized not-available text and "None" gets the no-network icon.
                val icon = iconArray[signalStrength.coerceAtMost(iconArray.lastIndex)]
                plmnIcons(geolocation, hasEmergencyAlert, networkType, icon)
            }

            "NA" ->
                NetworkIcons(context.getString(R.string.where_are_you_network_not_available), null, null, null)

            "None" ->
                NetworkIcons(
                    networkType,
                    if (hasEmergencyAlert) R.drawable.ic_red_no_network else R.drawable.ic_no_network,
                    null,
                    null
                )

            "WIFI" -> {
                val iconArray =
                    if (hasEmergencyAlert) SignalIconResources.fourthIconSet
                    else SignalIconResources.thirdIconSet
                // WiFi strengths are clamped the same way, against the third or fourth icon set.
                val icon = iconArray[signalStrength.coerceAtMost(iconArray.lastIndex)]
                NetworkIcons(networkType, icon, null, null)
            }

            else -> NetworkIcons(networkType, null, null, null)
        }
    }

    /**
     * Adds the operator name and its icon only when the geolocation's PLMN is non-empty; a null or
     * empty PLMN leaves both null and keeps the given network icon.
     */
    private fun plmnIcons(
        geolocation: STWGeolocation,
        hasEmergencyAlert: Boolean,
        networkType: String,
        networkIcon: Int?,
    ): NetworkIcons {
        val plmn = geolocation.plmn
        return if (!plmn.isNullOrEmpty()) {
            val plmnIcon = if (hasEmergencyAlert) R.drawable.ic_red_plmn else R.drawable.ic_plmn
            NetworkIcons(networkType, networkIcon, geolocation.plmn, plmnIcon)
        } else {
            NetworkIcons(networkType, networkIcon, null, null)
        }
    }
}

/**
 * The background of a participant's row and map marker: the emergency colour wins over the
 * operational status colour, which wins over the theme colour.
 */
internal fun rowBackgroundColor(context: Context, emergencyLevel: Int?, operationalStatus: STWOperationalStatus?): Int =
    when {
        // Any present level wins, including 0, matching the alert test in build.
        emergencyLevel != null ->
            SignalIconResources.colorForLevel(emergencyLevel)

        // The status colour string goes through Color.parseColor, which throws
        // IllegalArgumentException if it cannot be parsed.
        operationalStatus != null ->
            Color.parseColor(operationalStatus.color)

        else -> context.resolveThemeColor(
            R.attr.contactRowBackgroundColor,
            R.color.backgroundColor
        )
    }
