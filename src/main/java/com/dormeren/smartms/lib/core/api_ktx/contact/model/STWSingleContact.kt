/*
 * Holds one person-style contact built from several stored contact shapes. It adds a system ID,
 * names, email, a guest flag and a photo URI to what STWContact keeps. Each data constructor first
 * lets the superclass read the holder or entity, then calls the matching fillAttributes overload.
 * That overload copies the fields, applies the alias-only name hiding and finally derives photoUri
 * through getProfileUri. equals and hashCode use only the superclass state plus systemContactID,
 * while contentEquals also compares names, photo and email.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.account.STWUserAliasStatus
import app.data.entity.ContactApiHolder
import app.data.entity.ContactEntity
import app.data.entity.LiteContact
import app.data.entity.LiteContactApiHolder
import app.data.entity.LiteSingleContact
import app.data.entity.LiteSingleContactApiHolder
import app.media.FileUtils
import app.media.StringUtil
import app.provider.ContentProviderHelper
import app.storage2.AppStorage

abstract class STWSingleContact : STWContact {
    var systemContactID: Long = 0
    var firstName: String? = null
    var lastName: String? = null
    var photoUri: Uri? = null
    /**
     * Timestamp placed in the content URI path for local photos; fillAttributes replaces the "-1"
     * default with the stored value before any URI is built.
     */
    private var pictureTimestamp: String? = "-1"
    var email: String? = null
    var isGuest: Boolean = false
    private fun getProfileUri(photoUri: String?): Uri? {
        if (photoUri != null && photoUri.isNotEmpty()) {
            if (!AppStorage.isLocalUri(Uri.parse(photoUri))) {
                return Uri.parse(photoUri)
            }
            // Local pictures are exposed through the app's content provider
            if (FileUtils.getStoredFileSize(photoUri) != 0L) {
                val pictureTimestamp = this.pictureTimestamp
                val uriId: String = systemContactID.toString()
                return Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(ContentProviderHelper.authority)
                    .appendPath("profile")
                    .appendPath(if (StringUtil.isBlank(pictureTimestamp)) "0" else pictureTimestamp)
                    .appendPath(uriId)
                    .build()
            }
        }
        return null
    }

    /**
     * No-arg constructor leaves every field at its default; callers such as the subclass parcel
     * constructor assign them afterwards.
     */
    constructor() : super()
    constructor(context: Context, contactApiHolder: ContactApiHolder) : super(context, contactApiHolder) {
        fillAttributes(context, contactApiHolder.contactEntity)
    }

    constructor(context: Context, liteContactApiHolder: LiteContactApiHolder) : super(context, liteContactApiHolder) {
        fillAttributes(context, liteContactApiHolder.liteContact)
    }

    constructor(context: Context, contactApiHolder: LiteSingleContactApiHolder) : super(
        context,
        contactApiHolder
    ) {
        fillAttributes(context, contactApiHolder.contact)
    }

    constructor(context: Context, contactEntity: ContactEntity) : super(context, contactEntity) {
        fillAttributes(context, contactEntity)
    }

    constructor(context: Context, contact: LiteContact) : super(context, contact) {
        fillAttributes(context, contact)
    }

    constructor(context: Context, contact: LiteSingleContact) : super(context, contact) {
        fillAttributes(context, contact)
    }

    /**
     * A missing systemContactId becomes 0. Names are cleared only when isPushed is 0, the account
     * is in ALIAS_ONLY mode and the alias is non-empty; otherwise they are copied trimmed and stay
     * null if absent. isGuest is true for any nonzero value.
     */
    private fun fillAttributes(context: Context, contact: LiteContact) {
        systemContactID = contact.systemContactId ?: 0
        val userAliasStatus = STWAccountManagerKt.getUserAliasStatus()
        // In alias-only mode, real names are hidden for contacts that have an alias
        if (contact.isPushed == 0L &&
            userAliasStatus == STWUserAliasStatus.ALIAS_ONLY &&
            contact.alias != null && contact.alias!!.length > 0
        ) {
            this.firstName = null
            this.lastName = null
        } else {
            firstName = contact.firstName?.trim()
            lastName = contact.lastName?.trim()
        }
        // Assigned before photoUri because getProfileUri reads this field when it builds a local
        // content URI.
        pictureTimestamp = contact.pictureTimestamp
        photoUri = getProfileUri(contact.photoUri)
        email = contact.email
        isGuest = contact.isGuest != 0L
    }

    /**
     * Same mapping as the LiteContact overload, applied to a LiteSingleContact.
     */
    private fun fillAttributes(context: Context, contact: LiteSingleContact) {
        systemContactID = contact.systemContactId ?: 0
        val userAliasStatus =
            STWAccountManagerKt.getUserAliasStatus()
        if (contact.isPushed == 0L &&
            userAliasStatus == STWUserAliasStatus.ALIAS_ONLY &&
            contact.alias != null && contact.alias!!.length > 0
        ) {
            this.firstName = null
            this.lastName = null
        } else {
            firstName = contact.firstName?.trim()
            lastName = contact.lastName?.trim()
        }
        pictureTimestamp = contact.pictureTimestamp
        photoUri = getProfileUri(contact.photoUri)
        email = contact.email
        isGuest = contact.isGuest != 0L
    }

    /**
     * Same mapping again, for a full ContactEntity.
     */
    private fun fillAttributes(context: Context, contact: ContactEntity) {
        systemContactID = contact.systemContactId ?: 0
        val userAliasStatus =
            STWAccountManagerKt.getUserAliasStatus()
        if (contact.isPushed == 0L &&
            userAliasStatus == STWUserAliasStatus.ALIAS_ONLY &&
            contact.alias != null && contact.alias!!.length > 0
        ) {
            this.firstName = null
            this.lastName = null
        } else {
            firstName = contact.firstName?.trim()
            lastName = contact.lastName?.trim()
        }
        pictureTimestamp = contact.pictureTimestamp
        photoUri = getProfileUri(contact.photoUri)
        email = contact.email
        isGuest = contact.isGuest != 0L
    }

    /**
     * Stricter than equals: requires the same runtime class and matching superclass content, then
     * compares system ID, names, photo URI and email; isGuest and pictureTimestamp are not
     * compared here.
     */
    override fun contentEquals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.contentEquals(other)) return false
        other as STWSingleContact
        if (systemContactID != other.systemContactID) return false
        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (photoUri != other.photoUri) return false
        if (email != other.email) return false
        return true
    }

    /**
     * Superclass equality plus systemContactID only, so two snapshots of one contact with
     * different names stay equal; hashCode mixes the same two parts, which keeps the two
     * consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false
        other as STWSingleContact
        return systemContactID == other.systemContactID
    }

    override fun hashCode(): Int {
        return 31 * super.hashCode() + systemContactID.hashCode()
    }

    override fun toString(): String {
        return "STWSingleContact(systemContactID=$systemContactID, firstName=$firstName, lastName=$lastName, photoUri=$photoUri, email=$email)"
    }


}
