package com.dormeren.smartms.schedulingcore.domain.api.model

import java.util.Locale

/**
 * Represents a service order properties
 */
data class ServiceOrder(
    /**
     * The service order id
     */
    val id: Long,
    /**
     * The service order title
     */
    val title: String?,

    /**
     * The service order status
     */
    val status: String,

    /**
     * The service name
     */
    val serviceName: String?,

    /**
     * The customer type
     */
    val customerType: String?,
    /**
     * The customer Organization Name
     */
    val customerOrganizationName: String?,
    /**
     * The customer title
     */
    val customerTitle: String?,

    /**
     * The customer first name
     */
    val customerFirstName: String?,

    /**
     * The customer last name
     */
    val customerLastName: String?,

    /**
     * The customer phone number
     */
    val customerPhone: String?,

    /**
     * The customer email address
     */
    val customerEmail: String?,

    /**
     * The customer address
     */
    val customerStreetAddress: String?,

    /**
     * The customer city
     */
    val customerCity: String?,

    /**
     * The customer state
     */
    val customerState: String?,

    /**
     * The customer zip code
     */
    val customerZipCode: String?,

    /**
     * The customer country
     */
    val customerCountry: String?,
    /**
     * The customer notes
     */
    val customerNotes: String?,
    /**
     * The Estimated Duration
     */
    val duration: Int,

    val serviceDuration: String?,

    /**
     * The scheduled duration
     */
    val scheduledDuration: String? = null,

    /**
     * The real duration
     */
    val realDuration: String? = null,

    val friendlyDuration: String? = null,

    val scheduledStartDate: Long,

    val realStartDate: Long = 0,

    val scheduledEndDate: Long,

    val realEndDate: Long = 0,

    /**
     * The service order's priority
     */
    val priority: Int = 0,

    /**
     * The service order UUID.
     */
    val processUUID: String?,

    val isRecurrent: Boolean = false,
    val initialOrderUuid: String? = null,
    val notes: String? = null,
    val preferPreviousTeamMember: Boolean = false,

    val acceptedAt: Long = 0,

    /**
     *  the msisdn of the initiator
     */
    val initiatorMSISDN: String? = null,
    /**
     * Whether validation is enabled
     */

    val isValidationEnabled: Boolean = false,
    /**
     * The MSISDN of the dispatcher
     */
    val dispatcherMSISDN: String? = null,
    /**
     * The Service Order Start/Stop date and time formats
     */
    val startStopDateFormat : String? = null,
    val startStopTimeFormat : String? = null,
    /**
     * The Service Order Preferred start/end dates format
     */
    val preferredStartDateFormat : String? = null,
    val preferredStartTimeFormat : String? = null,
    val preferredEndDateFormat : String? = null,
    val preferredEndTimeFormat : String? = null,
    /**
     * The customer address latitude.
     */
    val customerAddressLatitude: Float? = null,

    /**
     * The customer address longitude.
     */
    val customerAddressLongitude: Float? = null,
) {
    /**
     * The concatenated customer address
     */
    val customerAddress: String
        get() {
            // Recomputed on every read, so the result follows the default locale at the time of
            // access, not at construction. Null and empty parts are skipped alike.
            var customerAddress = ""
            // Add customer street address
            if (!customerStreetAddress.isNullOrEmpty()) {
                customerAddress = "$customerAddress$customerStreetAddress"
            }
            // Only an exact match with Locale.US, meaning English language with US region, takes
            // this order. Any other default, such as en_GB or es_US, takes the else branch.
            if (Locale.getDefault() == Locale.US) {
                // Add customer city
                if (!customerCity.isNullOrEmpty()) {
                    // In the US order the parts are joined as street, city, country, state, zip.
                    // For example, "1 Main St", "Austin", "USA", "TX", "78701" gives "1 Main St,
                    // Austin, USA, TX, 78701".
                    customerAddress = "$customerAddress, $customerCity"
                }
                // Add customer country
                if (!customerCountry.isNullOrEmpty()) {
                    // Country is placed before state and zip here, which differs from the non-US
                    // order below.
                    customerAddress = "$customerAddress, $customerCountry"
                }

                // Add customer state
                if (!customerState.isNullOrEmpty()) {
                    customerAddress =
                        "$customerAddress, $customerState"
                }
                // add customer zip code
                if (!customerZipCode.isNullOrEmpty()) {
                    customerAddress =
                        "$customerAddress, $customerZipCode"
                }
            } else {
                // Add customer state
                if (!customerState.isNullOrEmpty()) {
                    // Outside the US locale the order is street, state, zip, city, country. The
                    // same parts as above give "1 Main St, TX, 78701, Austin, USA".
                    customerAddress =
                        "$customerAddress, $customerState"
                }
                // add customer zip code
                if (!customerZipCode.isNullOrEmpty()) {
                    customerAddress =
                        "$customerAddress, $customerZipCode"
                }
                // City follows the zip code in this branch, so reordering these blocks changes the
                // visible address text.
                if (!customerCity.isNullOrEmpty()) {
                    customerAddress = "$customerAddress, $customerCity"
                }
                // Add customer country
                if (!customerCountry.isNullOrEmpty()) {
                    customerAddress =
                        "$customerAddress, $customerCountry"
                }
            }
            // trim removes only surrounding whitespace. Each part is prefixed with ", " whether or
            // not a street was added first. If every part is null or empty, the result is an empty
            // string.
            return customerAddress.trim()
        }
}
