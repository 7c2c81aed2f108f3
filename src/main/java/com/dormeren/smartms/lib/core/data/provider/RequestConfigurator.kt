package com.dormeren.smartms.lib.core.data.provider

import app.download.UrlProvider
import app.giphy.util.ContactsUpdater
import com.dormeren.smartms.lib.core.service.GeolocationSettings

/**
 * The address of a configuration-server request made by [owner]; [kind] tells which.
 *
 * Kind 24, the contact business-detail request (GeolocationSettings type 9, whose primary holds
 * the identifier's type, "msisdn" or "group", and secondary the identifier): the details of that
 * one contact, addressed as the add / remove contact requests address theirs
 * (ContactUrlBuilder): base + "/contact_business_detail/<type>/<identifier>". Null without a
 * server address, as every other kind is.
 */
class RequestConfigurator(private val owner: GeolocationSettings, private val kind: Int) : UrlProvider {

    override fun getUrl(): String? = when (kind) {
        24 -> ContactsUpdater.getBaseUrl()?.append("/contact_business_detail")?.append("/")?.append(owner.primary)
            ?.append("/")?.append(owner.secondary)?.toString()
        else -> null
    }
}
