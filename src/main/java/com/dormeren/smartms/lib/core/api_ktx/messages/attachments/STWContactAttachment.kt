/*
 * Models a contact card attachment whose name, job, company, email, website and mobile numbers
 * come from a JSON object in an AttachmentEntity's extra string. The photo path stored in the
 * extra is never kept. Instead it decides whether getContactPhotoUri builds a content Uri keyed by
 * the entity's sortOrder. Mobile numbers are stored as a string that itself holds a JSON array,
 * and they are parsed into a list. contentEquals compares all of these fields before deferring to
 * the base comparison.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import app.data.entity.AttachmentEntity
import app.media.FileUtilImpl
import app.provider.ContentProviderHelper
import com.dormeren.smartms.lib.core.api.account.UriBuilderFactory
import com.dormeren.smartms.lib.core.api.account.UriFactory
import com.dormeren.smartms.lib.logger.Logger
import app.util.StringUtils
import android.net.Uri
import android.util.Pair
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class STWContactAttachment : STWBaseAttachment {

    var name: String? = null
    var firstName: String? = null
    var lastName: String? = null

    //contact picture uri
    var photoUri: Uri? = null

    var jobTitle: String? = null
    var company: String? = null
    var email: String? = null
    var website: String? = null
    /**
     * Stays null unless at least one number is parsed, so a missing key, a blank value or an empty
     * array all leave it null rather than empty.
     */
    var mobileNumberList: MutableList<String>? = null

    constructor() {
        type = 5
    }

    /**
     * One try covers both the object parse and the nested number-array parse, so a JSONException
     * from either is logged and leaves the remaining fields at their defaults.
     */
    constructor(attachmentEntity: AttachmentEntity) : super(attachmentEntity) {
        type = 5

        try {
            val extras = attachmentEntity.extra

            if (extras != null) {
                val jsonExtra = JSONObject(extras)

                name = jsonExtra.optString(EXTRA_CONTACT_NAME)
                firstName = jsonExtra.optString(EXTRA_CONTACT_FIRST_NAME)
                lastName = jsonExtra.optString(EXTRA_CONTACT_LAST_NAME)

                // The stored path is only checked here and is not kept. photoUri ends up non-null
                // only when getContactPhotoUri's conditions all hold.
                photoUri = getContactPhotoUri(attachmentEntity, jsonExtra.optString(EXTRA_CONTACT_PHOTO_URI))

                jobTitle = jsonExtra.optString(EXTRA_CONTACT_JOB_TITLE)
                company = jsonExtra.optString(EXTRA_CONTACT_COMPANY)
                email = jsonExtra.optString(EXTRA_CONTACT_EMAIL)
                website = jsonExtra.optString(EXTRA_CONTACT_WEBSITE)

                //retrieve list of numbers
                val jsonStringOfNumbers = jsonExtra.optString(EXTRA_CONTACT_MOBILE_NUMBER)
                // The numbers arrive as a JSON array encoded inside a string value. For example,
                // "[\"a\",\"b\"]" becomes a two-element list in array order.
                if (jsonStringOfNumbers != null && !StringUtils.isBlank(jsonStringOfNumbers)) {
                    // If the string is not a JSON array, this throws into the catch. Fields
                    // assigned above keep their values and mobileNumberList stays null.
                    val jsonArrayOfNumbers = JSONArray(jsonStringOfNumbers)
                    for (i in 0 until jsonArrayOfNumbers.length()) {

                        val optNumber = jsonArrayOfNumbers.optString(i)
                        if (optNumber != null) {
                            // The list is created only when the first number arrives, which keeps
                            // it null for an empty array.
                            if (mobileNumberList == null)
                                mobileNumberList = ArrayList()

                            mobileNumberList?.add(optNumber)
                        }

                    }
                }

            }
        } catch (e: JSONException) {
            Logger.e(Pair.create(CLASS_NAME, "constructor"), e, "ATTACHMENT|ATTACHMENT_DB_OPERATION", "error to retrieve data from attachment extra")
        }

    }

    /**
     * Get Contact picture Uri
     * @param attachmentEntity
     * @param vcfPath contact picture path
     * @return content Uri of the contact picture, or null when there is none
     */
    private fun getContactPhotoUri(attachmentEntity: AttachmentEntity, vcfPath: String?): Uri? {
        var contactPhotoUri: Uri? = null
        // All four conditions must hold: a sortOrder that is neither null nor 0, a non-empty path,
        // and a file size other than 0. If any fails, the method returns null.
        if (attachmentEntity.sortOrder != null && attachmentEntity.sortOrder != 0 && vcfPath != null && !vcfPath.isEmpty() && FileUtilImpl.getFileSize(vcfPath) != 0L) {
            // The Uri is made from the content scheme, the provider authority, the segment
            // "vccontact" and the sortOrder as text. A sortOrder of 12 gives a Uri ending in the
            // segments vccontact and 12.
            contactPhotoUri = UriFactory.buildUri(UriBuilderFactory.createSchemeBuilder("content"),
                    ContentProviderHelper.authority,
                    "vccontact",
                    attachmentEntity.sortOrder.toString())
        }
        return contactPhotoUri
    }


    /**
     * Returns false at the first mismatch, starting with photoUri, and calls the base comparison
     * only when every contact field matches.
     */
    override fun contentEquals(other: STWBaseAttachment?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass)
            return false

        val otherAttachment = other as STWContactAttachment?
        return if (photoUri != otherAttachment!!.photoUri) false else if (name != otherAttachment.name)
            false
        else if (jobTitle != otherAttachment.jobTitle)
            false
        else if (company != otherAttachment.company)
            false
        else if (email != otherAttachment.email)
            false
        else if (website != otherAttachment.website)
            false
        else if (firstName != otherAttachment.firstName)
            false
        else if (lastName != otherAttachment.lastName)
            false
        else if (mobileNumberList != otherAttachment.mobileNumberList)
            false
        else super.contentEquals(other)

    }

    companion object {

        /**
         * Only the first key has a comment in place; the others map to the matching fields in the
         * constructor.
         */
        private const val CLASS_NAME = "STWContactAttachment"

        //contact name
        const val EXTRA_CONTACT_NAME = "contactName"

        //contact firstname
        const val EXTRA_CONTACT_FIRST_NAME = "contactFirstName"

        //contact lastname
        const val EXTRA_CONTACT_LAST_NAME = "contactLastName"

        //contact picture uri
        const val EXTRA_CONTACT_PHOTO_URI = "contactPhotoUri"

        //contact job title
        const val EXTRA_CONTACT_JOB_TITLE = "contactJobTitle"
        const val EXTRA_CONTACT_COMPANY = "contactCompany"
        const val EXTRA_CONTACT_EMAIL = "contactEmail"
        const val EXTRA_CONTACT_WEBSITE = "contactWebsite"

        //json array of numbers
        const val EXTRA_CONTACT_MOBILE_NUMBER = "contactMobileNumber"
    }
}
