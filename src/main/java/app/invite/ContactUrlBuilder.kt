/*
 * Builds a contact endpoint URL for one identifier: action 0 gives an add_contact path, and any
 * other action gives a remove_contact path, both under the base URL from ContactsUpdater.
 */
package app.invite

import app.annotations.UrlBuilder

import app.giphy.util.ContactsUpdater

/**
 * Implementation of app.annotations.UrlBuilder for managing contacts.
 */

class ContactUrlBuilder(apiEndpoint: String, @JvmField val action: Int) : UrlBuilder(apiEndpoint, 9) {
    override fun contactUrl(identifier: String): String? =
            when (action) {
                // If getBaseUrl returns null, the safe-call chain stops and the result is null;
                // otherwise action 0 and identifier "123" give the base plus
                // "/add_contact/msisdn/123".
                0 -> ContactsUpdater.getBaseUrl()?.append("/add_contact")?.append("/")?.append("msisdn")?.append("/")?.append(identifier)?.toString()
                else -> ContactsUpdater.getBaseUrl()?.append("/remove_contact")?.append("/")?.append("msisdn")?.append("/")?.append(identifier)?.toString()
            }
}
