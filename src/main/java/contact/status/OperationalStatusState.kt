package contact.status

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus

/**
 * A data class representing the state of a contact's operational status.
 *
 * @property isAllowed Indicates if the contact is allowed or not.
 * @property event The event associated with the contact's operational status.
 * @property operationalStatus The current operational status of the contact.
 * @property onFilterOptionUpdated Indicates if the filter option has been updated or not.
 */
data class OperationalStatusState(
    var isAllowed: Boolean?,
    var event: Class<*>?,
    var operationalStatus: STWOperationalStatus?,
    var onFilterOptionUpdated: Boolean?
)
