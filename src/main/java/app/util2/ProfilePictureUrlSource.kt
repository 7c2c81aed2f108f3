package app.util2

import app.giphy.util.ContactsUpdater
import net.gotev.uploadservice.http.CallbackUrlSource

/**
 * Upload URL of the user's profile picture (STWAccountSettings' BinaryUploadRequest): the active
 * server's base URL followed by "/picture_upload". With no active server (blank FQDN) the URL is
 * null.
 */
class ProfilePictureUrlSource : CallbackUrlSource {

    override fun getURL(): String? {
        val buffer = ContactsUpdater.getBaseUrl()
        return buffer?.append("/picture_upload")?.toString()
    }
}
