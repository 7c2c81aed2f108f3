/*
 * Models the kinds of attachment a message can carry as a sealed hierarchy of serializable data
 * classes. Each class's companion holds key names, default MIME types and extensions. Variants
 * backed by a uri get their size from FileUtils, AudioClip and VoiceMail report a size they
 * already hold, and the rest fall back to -1. isEqualToAttachmentEntity matches an in-memory
 * attachment against a stored AttachmentEntity. It first checks a numeric type code for each
 * variant, then either compares resolved file paths or wraps the entity in an STW helper and
 * compares fields. Location and Link override isTransactionalAttachment to return false, and every
 * other variant keeps the default of true.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import android.content.Context
import android.net.Uri
import android.util.Size
import app.data.entity.AttachmentEntity
import app.media.FileUtils
import app.provider.ContentProviderHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWCalendarAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWContactAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationItem
import java.io.Serializable

/**
 * Being sealed lets the when in isEqualToAttachmentEntity name every subclass without an else
 * branch; a new subclass must be added there as well.
 */
sealed class Attachment : Serializable {


    /**
     * Size is read from the content behind uri through FileUtils, and the nullable uri is passed
     * through unchanged.
     */
    data class Image(val uri: Uri? = null) : Attachment() {
        override fun getSize(context: Context): Long {
            // Whatever FileUtils returns for a missing or null uri is passed straight to the
            // caller.
            return FileUtils.getFileSize(context, uri)
        }

        companion object {
            const val FILE_NAME = "fileName"

            const val DEFAULT_MIMETYPE = "image/jpeg"
            const val DEFAULT_EXTENSION = "jpg"
        }
    }

    data class Video(val uri: Uri? = null, val thumbnailUri: Uri? = null) : Attachment() {
        override fun getSize(context: Context): Long {
            return FileUtils.getFileSize(context, uri)
        }

        companion object {
            const val FILE_NAME = "fileName"
            const val BIG_THUMBNAIL_PATH = "big_thumabnail_path"
            const val DEFAULT_MIMETYPE = "video/mp4"
            const val DEFAULT_EXTENSION = "mp4"

            val FULL_SCREEN_SIZE = Size(1024, 786)
        }
    }

    /**
     * Size, file name, MIME type and duration are carried as values rather than read from the uri,
     * so the object can describe a clip without touching its file.
     */
    data class AudioClip constructor(
        val uri: Uri?,
        val attachmentSize: Long?,
        val fileName: String?,
        val mimeType: String?,
        val duration: Int?
    ) : Attachment() {
        companion object {
            const val DEFAULT_MIMETYPE = "audio/x-m4a"
            const val DEFAULT_EXTENSION = "m4a"
            /**
             * Key names such as WAS_PLAYED and DURATION are plain strings, so any code that stores
             * or reads these extras must use identical text.
             */
            const val WAS_PLAYED = "wasPlayed"
            const val DURATION = "duration"
        }

        override fun getSize(context: Context): Long {
            // No Context lookup happens here: a missing stored size becomes -1, the same sentinel
            // the base class uses.
            return attachmentSize ?: -1
        }
    }

    data class Audio(val uri: Uri? = null) : Attachment() {
        override fun getSize(context: Context): Long {
            return FileUtils.getFileSize(context, uri)
        }

        companion object {
            const val FILE_NAME = "fileName"
            const val DEFAULT_MIMETYPE = "audio/mpeg"
            const val DEFAULT_EXTENSION = "mp3"
        }
    }

    /**
     * Shaped like AudioClip but a separate type, so isEqualToAttachmentEntity matches it against
     * its own type code (17 rather than 15).
     */
    data class VoiceMail(
        val uri: Uri?,
        val attachmentSize: Long?,
        val fileName: String?,
        val mimeType: String?,
        val duration: Int?
    ) : Attachment() {
        companion object {
            const val DEFAULT_MIMETYPE = "audio/x-m4a"
            const val DEFAULT_EXTENSION = "m4a"
            const val DURATION = "duration"
        }

        override fun getSize(context: Context): Long {
            // Returns the stored size, or -1 when none was supplied, without reading the file.
            return attachmentSize ?: -1
        }
    }

    data class Gif(val uri: Uri? = null) : Attachment() {
        override fun getSize(context: Context): Long {
            return FileUtils.getFileSize(context, uri)
        }

        companion object {
            const val FILE_NAME = "fileName"
            const val DEFAULT_MIMETYPE = "image/gif"
            const val DEFAULT_EXTENSION = "gif"
        }
    }

    /**
     * The uri supplies the size; the title is not part of the equality check against a stored
     * entity.
     */
    data class Setting(val uri: Uri? = null, val title: String? = null) : Attachment() {
        override fun getSize(context: Context): Long {
            return FileUtils.getFileSize(context, uri)
        }

        companion object {
            const val FILE_NAME = "fileName"
            const val TITLE = "title"
            const val DEFAULT_MIMETYPE = "text/json"
            const val DEFAULT_EXTENSION = "json"
            /**
             * Prefix text for titles given to exported settings attachments.
             */
            const val EXPORT_SETTINGS_ATTACHMENT_TITLE_PREFIX = "Settings"
        }
    }

    data class File(val uri: Uri? = null) : Attachment() {
        override fun getSize(context: Context): Long {
            return FileUtils.getFileSize(context, uri)
        }

        companion object {
            const val FILE_NAME = "fileName"
        }

        /**
         * The content resolver reports the uri's MIME type, and only an exact "image/gif" counts.
         * A null uri or an unknown type yields null, so the result is false.
         */
        internal fun isGif(context: Context): Boolean {
            val type = uri?.let { context.contentResolver.getType(it) }
            return type == "image/gif"
        }
    }

    /**
     * Coordinates and accuracy are nullable; a null value turns into the string "null" when
     * compared with a stored location.
     */
    data class Location(
        val thumbUri: Uri?,
        val latitude: Double?,
        val longitude: Double?,
        val accuracy: Float?,
        val address: String?,
        val locationsList: List<STWLocationItem>? = null,
    ) : Attachment() {
        companion object {
            const val LATITUDE = "mLatitude"
            const val LONGITUDE = "mLongitude"
            const val ACCURACY = "mAccuracy"
            const val ADDRESS = "mAddress"

            const val LOCATION_LIST = "mLocationsList"
            const val IS_ADDRESS_TYPE = "isAddressType"
        }

        /**
         * Along with Link, the only variant that answers false here.
         */
        override fun isTransactionalAttachment(): Boolean {
            return false
        }
    }

    /**
     * photoUri is the only var in the hierarchy, so it can be reassigned after construction, and
     * equals and hashCode change with it.
     */
    data class Contact(
        val firstName: String?,
        val lastName: String?,
        val contactName: String?,
        var photoUri: Uri?,
        val jobTitle: String?,
        val companyName: String?,
        val email: String?,
        val website: String?,
        val mobileNumberList: List<String>?
    ) : Attachment() {
        companion object {
            const val CONTACT_FIRST_NAME = "contactFirstName"
            const val CONTACT_LAST_NAME = "contactLastName"
            const val CONTACT_NAME = "contactName"
            const val CONTACT_JOB_TITLE = "contactJobTitle"
            const val CONTACT_PHOTO_URI = "contactPhotoUri"
            const val CONTACT_COMPANY = "contactCompany"
            const val CONTACT_MOBILE_NUMBER = "contactMobileNumber"
            const val CONTACT_EMAIL = "contactEmail"
            const val CONTACT_WEBSITE = "contactWebsite"
            const val DEFAULT_MIMETYPE = "text/x-vcard"
            const val DEFAULT_EXTENSION = "vcf"
        }
    }

    /**
     * Only link takes part in matching a stored entity; extra is ignored there.
     */
    data class Link(val link: String? = null, val extra: String? = null) : Attachment() {
        override fun isTransactionalAttachment(): Boolean {
            return false
        }

        companion object {
            const val DEFAULT_MIMETYPE = "image/jpeg"
            const val DEFAULT_EXTENSION = "jpg"
        }
    }

    /**
     * Dates are Long values. To match a stored entity, creationDate, startDate, endDate and
     * sequence must all be non-null.
     */
    data class Calendar(
        val creationDate: Long?,
        val startDate: Long?,
        val endDate: Long?,
        val title: String?,
        val description: String?,
        val location: String?,
        val sequence: Int?,
        val isVideoConference: Boolean = false,
        val isMeetingRoom: Boolean = false,
        val meetingRoomType: String? = null
    ) : Attachment() {
        companion object {
            const val DEFAULT_MIMETYPE = "text/calendar"
            const val DEFAULT_EXTENSION = "ics"
            const val START_DATE_TIMESTAMP = "startDatetimeStamp"
            const val END_DATE_TIMESTAMP = "endDateTimeStamp"
            const val TITLE = "title"
            const val DESCRIPTION = "description"
            const val LOCATION = "location"
            const val CREATION_DATE_TIMESTAMP = "creationDateTimeStamp"
            const val LAST_MODIFICATION_TIMESTAMP = "lastModificationTimeStamp"
            const val SEQUENCE = "sequence"
            const val VERSION = "2.0"
            const val PRODUCT_ID = "productId"
            const val PRODUCT_ID_VAL = "-//EXAMPLEVENDOR//TOTR//EN"
            const val ORGANISER = "organiser"
            const val UID = "uid"
            const val IS_VIDEO_CONFERENCE = "isVideoConference"
            const val IS_MEETING_ROOM = "isMeetingRoom"
            const val MEETING_ROOM_TYPE = "meetingRoomType"
        }
    }


    /**
     * Default for variants with no file behind them (Location, Contact, Link, Calendar): -1 means
     * the size is unknown.
     */
    internal open fun getSize(context: Context): Long {
        return -1
    }

    /**
     * Every variant counts as transactional unless it overrides this; only Location and Link do.
     */
    internal open fun isTransactionalAttachment(): Boolean {
        return true
    }

    companion object {
        /**
         * 4 * 1024 = 4096 bytes.
         */
        const val BUFFER_SIZE = 4 * 1024

        /**
         * Returns true only when the entity has the type code for this variant and the variant's
         * compared fields agree.
         */
        fun isEqualToAttachmentEntity(
            context: Context,
            attachment: Attachment,
            attachmentEntity: AttachmentEntity
        ): Boolean {
            // Used as a statement: most branches return directly, while Contact, Location and
            // Calendar return false on a mismatch and otherwise fall through to the final return
            // true.
            when (attachment) {
                is Image -> {
                    // The type codes are Image 1, Video 2, Audio 3, Location 4, Contact 5,
                    // Calendar 7, File 9, Gif 10, Link 12, AudioClip 15, Setting 16 and VoiceMail
                    // 17. A wrong code returns false before any path lookup.
                    if (attachmentEntity.type != 1L) return false
                    // A null uri leaves path null, and Kotlin's == then matches only an entity
                    // whose originalPath is also null.
                    val path = attachment.uri?.let { ContentProviderHelper.getFilePath(context, it) }
                    return attachmentEntity.originalPath == path
                }
                is Video -> {
                    if (attachmentEntity.type != 2L) return false
                    val path = attachment.uri?.let { ContentProviderHelper.getFilePath(context, it) }
                    return attachmentEntity.originalPath == path
                }
                is Audio -> {
                    if (attachmentEntity.type != 3L) return false
                    val path = attachment.uri?.let { ContentProviderHelper.getFilePath(context, it) }
                    return attachmentEntity.originalPath == path
                }
                is AudioClip -> {
                    if (attachmentEntity.type != 15L) return false
                    val path = attachment.uri?.let { ContentProviderHelper.getFilePath(context, it) }
                    return attachmentEntity.originalPath == path
                }
                is Gif -> {
                    if (attachmentEntity.type != 10L) return false
                    val path = attachment.uri?.let { ContentProviderHelper.getFilePath(context, it) }
                    return attachmentEntity.originalPath == path
                }
                is Contact -> {
                    if (attachmentEntity.type != 5L) return false
                    // The entity is unpacked into STWContactAttachment, and eight fields are
                    // compared. companyName is not among them, so contacts that differ only in
                    // company still count as equal.
                    val stwContact = STWContactAttachment(attachmentEntity)
                    if (stwContact.name != attachment.contactName
                        || stwContact.firstName != attachment.firstName
                        || stwContact.lastName != attachment.lastName
                        || stwContact.photoUri != attachment.photoUri
                        || stwContact.jobTitle != attachment.jobTitle
                        || stwContact.email != attachment.email
                        || stwContact.website != attachment.website
                        || stwContact.mobileNumberList != attachment.mobileNumberList
                    ) return false
                }
                is Location -> {
                    if (attachmentEntity.type != 4L) return false
                    val stwLocation = STWLocationAttachment(attachmentEntity)
                    // Numbers are compared as text. For example, latitude 12.5 becomes "12.5" and
                    // must equal the stored string exactly, so a stored "12.50" fails. A null
                    // latitude becomes "null".
                    if ((stwLocation.address != attachment.address)
                        || (stwLocation.thumbnailUri != attachment.thumbUri)
                        || (stwLocation.latitude != attachment.latitude.toString())
                        || (stwLocation.longitude != attachment.longitude.toString())
                        || (stwLocation.accuracy != attachment.accuracy.toString())
                        || (stwLocation.locationsList != attachment.locationsList)
                    ) return false
                }
                is Calendar -> {
                    if (attachmentEntity.type != 7L) return false
                    val stwCalendarAttachment = STWCalendarAttachment(attachmentEntity)

                    val creationDateTimeStamp = stwCalendarAttachment.creationDateTimeStamp
                    // A null creationDate takes the run branch and returns false, even if the
                    // stored timestamp is also missing. The let block yields Unit when the values
                    // match, so the elvis branch is skipped.
                    attachment.creationDate?.let {
                        if (creationDateTimeStamp != it)
                            return false
                    } ?: run {
                        return false
                    }
                    val startDatetimeStamp = stwCalendarAttachment.startDatetimeStamp
                    // Same pattern as creationDate: startDate must be present and equal to the
                    // stored value.
                    attachment.startDate?.let {
                        if (startDatetimeStamp != it)
                            return false
                    } ?: run {
                        return false
                    }

                    val endDateTimeStamp = stwCalendarAttachment.endDateTimeStamp
                    // Same pattern again for endDate.
                    attachment.endDate?.let {
                        if (endDateTimeStamp != it)
                            return false
                    } ?: run {
                        return false
                    }

                    // Title, description and location use null-safe ==, so two nulls match here,
                    // unlike the timestamps above.
                    if (stwCalendarAttachment.title != attachment.title) {
                        return false
                    }
                    if (stwCalendarAttachment.description != attachment.description) {
                        return false
                    }
                    if (stwCalendarAttachment.location != attachment.location) {
                        return false
                    }
                    val sequence = stwCalendarAttachment.sequence
                    // sequence follows the timestamp rule: it must be present and equal, and null
                    // always fails.
                    attachment.sequence?.let {
                        if (sequence != it)
                            return false
                    } ?: run {
                        return false
                    }
                }
                is File -> {
                    if (attachmentEntity.type != 9L) return false
                    // Matches by resolved file path, like the other uri-backed variants.
                    val path = attachment.uri?.let { ContentProviderHelper.getFilePath(context, it) }
                    return attachmentEntity.originalPath == path
                }
                is Link -> {
                    if (attachmentEntity.type != 12L) return false
                    val stwLink = STWLinkAttachment(attachmentEntity)
                    // Only the link string is compared with the value decoded by
                    // STWLinkAttachment.
                    return attachment.link == stwLink.link
                }
                is Setting -> {
                    if (attachmentEntity.type != 16L) return false
                    // Setting matches by path alone; its title is not compared.
                    val path = attachment.uri?.let { ContentProviderHelper.getFilePath(context, it) }
                    return attachmentEntity.originalPath == path
                }
                is VoiceMail -> {
                    if (attachmentEntity.type != 17L) return false
                    // VoiceMail matches by path alone, like AudioClip but under its own type code.
                    val path = attachment.uri?.let { ContentProviderHelper.getFilePath(context, it) }
                    return attachmentEntity.originalPath == path
                }
            }
            // Reached only by Contact, Location and Calendar after all their field checks pass.
            return true
        }
    }
}
