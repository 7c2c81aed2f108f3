/*
 * Holds one attached form file together with optional metadata for songs, calendar events,
 * locations and contacts. Items come from three sources: the JSON constructor reads a server
 * record, getInstance builds one from a freshly stored content uri, and the Parcel constructor
 * restores what writeToParcel wrote, so those two must keep the same field order. Identity for
 * equals and hashCode is the attachment name alone, while contentEquals also compares the uris,
 * name, MIME type and size.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.net.Uri
import app.media.FileUtils
import android.os.Parcel
import android.os.Parcelable
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel
import media.MimeUtil
import org.json.JSONObject

class FileDataItem : Parcelable {

    /**
     * Attachment name, and the only field that equals and hashCode look at; getInstance takes it
     * from the uri's last path segment.
     */
    var fileAttachment: String? = null
    var fileUri: Uri? = null
    var fileName: String? = null
    var mimeType: String? = null
    var mediaType: String? = null
    /**
     * Stays 0 when the JSON has no size, and is not carried through a parcel.
     */
    var fileSize: Long = 0
    var songArtist: String? = null
    var songTitle: String? = null
    var eventSummary: String? = null
    var eventStartDate: String? = null
    var locationLat: String? = null
    var locationLon: String? = null
    var contactName: String? = null
    var contactCompany: String? = null
    var calendarEventModel: CalendarEventModel? = null
    var thumbnailUri: Uri? = null

    /**
     * Maps each media category to the string kept in mediaType; getInstance stores type, and
     * TYPE_CALENDAR's string is "event", not the enum name.
     */
    enum class FileMediaType(val type: String) {
        TYPE_DOCUMENTS("document"),
        TYPE_IMAGE("image"),
        TYPE_VIDEO("video"),
        TYPE_AUDIO("audio"),
        TYPE_LOCATION("location"),
        TYPE_CALENDAR("event"),
        TYPE_CONTACT("contact"),
        TYPE_FILE("file");

        /**
         * Null never matches; otherwise this is an exact, case-sensitive comparison, e.g.
         * TYPE_IMAGE matches "image" but not "Image".
         */
        fun isTypesEquals(otherName: String?): Boolean {
            return if (otherName == null) false else type == otherName
        }

        /**
         * Returns the wire string, so a string template with TYPE_VIDEO yields "video" rather than
         * the constant name.
         */
        override fun toString(): String {
            return type
        }
    }

    constructor()

    /**
     * org.json optString and optLong turn missing keys into an empty string and 0, so these five
     * fields are set even for a sparse record, unlike the metadata fields.
     */
    constructor(jsonObject: JSONObject) {
        this.fileAttachment = jsonObject.optString(FILE_ATTACHMENT_FILE)
        this.fileName = jsonObject.optString(FILE_NAME)
        this.mimeType = jsonObject.optString(FILE_MIME_TYPE)
        this.mediaType = jsonObject.optString(FILE_MEDIA_TYPE)
        this.fileSize = jsonObject.optLong(FILE_SIZE)
        // Falls back to a media type derived from the MIME type only when the JSON gives none; an
        // explicit mediaType is kept even if it disagrees with the MIME type.
        if (this.mediaType.isNullOrEmpty() && !mimeType.isNullOrEmpty()) {
            this.mediaType = MimeUtil.getMediaTypeFromMimeType(mimeType!!).toString()
        }
        // Metadata is optional; without it every metadata field stays null, and with it each
        // missing key becomes an empty string.
        val meta = jsonObject.optJSONObject(FILE_META_DATA)
        if (meta != null) {
            this.songArtist = meta.optString("songArtist")
            this.songTitle = meta.optString("songTitle")
            this.eventSummary = meta.optString(FILE_EVENT_SUMMARY)
            this.eventStartDate = meta.optString(FILE_EVENT_START_DATE)
            this.locationLat = meta.optString(FILE_LOCATION_LAT)
            this.locationLon = meta.optString(FILE_LOCATION_LON)
            this.contactName = meta.optString(FILE_CONTACT_NAME)
            this.contactCompany = meta.optString(FILE_CONTACT_COMPANY)
        }
    }

    /**
     * Reads the ten strings in the order writeToParcel writes them; fileUri, thumbnailUri,
     * fileSize, the contact fields and calendarEventModel are not read, so they keep their
     * defaults.
     */
    constructor(parcel: Parcel) {
        fileAttachment = parcel.readString()
        fileName = parcel.readString()
        mimeType = parcel.readString()
        songArtist = parcel.readString()
        songTitle = parcel.readString()
        eventSummary = parcel.readString()
        eventStartDate = parcel.readString()
        locationLat = parcel.readString()
        locationLon = parcel.readString()
        mediaType = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order must match the Parcel constructor, since a field added or moved on one side only
     * shifts every later value on the other.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileAttachment)
        dest.writeString(fileName)
        dest.writeString(mimeType)
        dest.writeString(songArtist)
        dest.writeString(songTitle)
        dest.writeString(eventSummary)
        dest.writeString(eventStartDate)
        dest.writeString(locationLat)
        dest.writeString(locationLon)
        dest.writeString(mediaType)
    }

    /**
     * Two items are equal when their attachment names match, whatever their other fields; two
     * items with null attachments are equal too.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as FileDataItem
        if (fileAttachment != other.fileAttachment) return false
        return true
    }

    /**
     * Stricter than equals: it also compares local and thumbnail uris, name, MIME type and size,
     * but not mediaType or any metadata.
     */
    fun contentEquals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as FileDataItem
        if (fileUri != other.fileUri) return false
        if (thumbnailUri != other.thumbnailUri) return false
        if (fileAttachment != other.fileAttachment) return false
        if (fileName != other.fileName) return false
        if (mimeType != other.mimeType) return false
        if (fileSize != other.fileSize) return false
        return true
    }

    /**
     * Hashes the attachment twice, so the result is 32 times its hash, e.g. a hash of 3 gives 31 *
     * 3 + 3 = 96; a null attachment gives 0, which keeps it in step with equals.
     */
    override fun hashCode(): Int {
        var result = fileAttachment?.hashCode() ?: 0
        result = 31 * result + (fileAttachment?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FileDataItem{" +
                "fileAttachment='" + fileAttachment + '\'' +
                ", fileName='" + fileName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", mediaType='" + mediaType + '\'' +
                ", songArtist='" + songArtist + '\'' +
                ", songTitle='" + songTitle + '\'' +
                ", eventSummary='" + eventSummary + '\'' +
                ", eventStartDate='" + eventStartDate + '\'' +
                ", locationLat='" + locationLat + '\'' +
                ", locationLon='" + locationLon + '\'' + '}'
    }

    /**
     * Serves both as the Parcelable creator and as the holder of the JSON keys; the public keys
     * can be used by other classes, the private ones only here.
     */
    companion object CREATOR : Parcelable.Creator<FileDataItem> {
        const val FILE_MEDIA_TYPE: String = "mediaType"
        const val FILE_META_DATA: String = "metadata"
        const val FILE_ATTACHMENT_FILE: String = "attachmentFile"
        const val FILE_NAME: String = "fileName"
        const val FILE_MIME_TYPE: String = "mimeType"

        private const val FILE_SONG_ARTIST: String = "songArtist"
        private const val FILE_SONG_TITLE: String = "songTitle"
        private const val FILE_EVENT_SUMMARY: String = "eventSummary"
        private const val FILE_EVENT_START_DATE: String = "eventStartDate"
        private const val FILE_LOCATION_LAT: String = "latitude"
        private const val FILE_LOCATION_LON: String = "longitude"
        private const val FILE_CONTACT_NAME: String = "contactName"
        private const val FILE_CONTACT_COMPANY: String = "companyName"

        private const val FILE_SIZE: String = "fileSize"

        private const val CLASS_NAME = "FileDataItem"
        /**
         * The item of a file just stored for the form: its attachment name is the last segment of
         * its uri, its name the given one. summary and eventStartDate are kept for a calendar
         * item, the coordinates for a location. Null when the uri has no name.
         */
        fun getInstance(
            context: Context, fileUri: Uri, isCalendar: Boolean, mediaType: FileMediaType,
            fileName: String?, summary: String?, formItem: UploadFileItem, processUUID: String?,
            thumbnailUri: Uri?, eventStartDate: String? = null, longitude: String? = null,
            latitude: String? = null
        ): FileDataItem? {
            // A uri without path segments yields no item at all rather than one with a null
            // attachment.
            val attachment = fileUri.lastPathSegment ?: return null
            return FileDataItem().also {
                it.fileAttachment = attachment
                it.fileUri = fileUri
                // Falls back to the attachment name when no display name is passed.
                it.fileName = fileName ?: attachment
                it.mediaType = mediaType.type
                // The content resolver may report no type, which leaves mimeType null.
                it.mimeType = context.contentResolver.getType(fileUri)
                it.fileSize = FileUtils.getFileSize(context, fileUri)
                it.thumbnailUri = thumbnailUri
                // Summary and start date are kept only for a calendar item, while the coordinates
                // below are set whatever isCalendar is and stay null when not passed.
                if (isCalendar) {
                    it.eventSummary = summary
                    it.eventStartDate = eventStartDate
                }
                it.locationLon = longitude
                it.locationLat = latitude
            }
        }

        override fun createFromParcel(parcel: Parcel): FileDataItem {
            return FileDataItem(parcel)
        }

        override fun newArray(size: Int): Array<FileDataItem?> {
            return arrayOfNulls(size)
        }
    }
}
