/*
 * Turns each kind of Attachment into an AttachmentEntity. Media and files are copied from their
 * uri into app storage through SecureFileStorage, contacts and calendar events become vCard and
 * iCalendar text files, and each type's metadata is packed into a JSON extraData string.
 * createAttachmentEntity runs the matching handler on the IO dispatcher. The handlers share
 * resolveMimeType, getFileExtension and buildFilePath for naming, fetchMediaInfo and
 * createAndSaveFileFromUri for copying, and getAttachmentEntity for the type code and the DAO
 * insert. fetchMediaInfo reports results only once the main file exists, and getAttachmentEntity
 * deletes the written files when the insert fails.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Pair
import android.webkit.MimeTypeMap
import androidx.core.net.toFile
import androidx.exifinterface.media.ExifInterface
import com.google.gson.Gson
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.data.helper.ICalendar
import com.dormeren.smartms.lib.core.data.item.LinkMetadataModel
import app.media.CommonUtil
import app.media.FileUtilImpl
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import app.media.FileUtils
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureUriUtil
import core.SdkEnvironment
import database.DatabaseProvider
import app.data.entity.AttachmentEntity
import app.media.DateUtil
import app.media.FileUtilImpl as FileSizeUtil
import app.util.BitmapUtil
import app.media.MimeTypes as MimeTypeUtils
import app.util.CommonUtil.normalizeUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pl.droidsonroids.gif.GifDrawable
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import vcard.VCard
import vcardwriter.VCardBuilder
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.util.UUID
import kotlin.jvm.Throws

internal object AttachmentFactory {

    /**
     * Source tag paired with the method name in every Logger call; TAG_ATTACHMENT is the category
     * passed alongside it on each log line of this object.
     */
    private const val TAG = "AttachmentFactory"
    private const val TAG_ATTACHMENT = "ATTACHMENT"

    /**
     * Entry point: returns the stored entity, or null for a null attachment or whenever the chosen
     * handler gives up. An IOException raised by fetchMediaInfo is not caught on the way here, so
     * it reaches the caller of this method.
     */
    suspend fun createAttachmentEntity(
        context: Context,
        attachment: Attachment?,
        deleteCachedFileAfterCompletion: Boolean = false
    ): AttachmentEntity? {
        attachment ?: return null

        // Start time for the duration log below, which covers only the handler call.
        val startLoadingMillis = System.currentTimeMillis()

        // Every handler queries content providers, copies streams or inserts rows, so the whole
        // dispatch runs on Dispatchers.IO and this suspend call waits for it.
        val attachmentEntity = withContext(Dispatchers.IO) {
            // Type codes written by the handlers: image 1, video 2, audio 3, location 4, contact
            // 5, calendar 7, file 9, gif 10, link 12, audio clip 15, setting 16, voice mail 17. A
            // File whose mime type is video, audio or image is stored under that media's code
            // instead.
            when (attachment) {
                is Attachment.Image -> handleImageAttachment(context, attachment)
                is Attachment.Video -> handleVideoAttachment(context, attachment)
                is Attachment.Audio -> handleAudioAttachment(context, attachment)
                is Attachment.Location -> handleLocationAttachment(context, attachment)
                is Attachment.File -> handleFileAttachment(context, attachment)
                is Attachment.Gif -> handleGifAttachment(context, attachment)
                is Attachment.Link -> handleLinkAttachment(context, attachment)
                is Attachment.AudioClip -> handleAudioClipAttachment(context, attachment)
                is Attachment.Calendar -> handleCalendarAttachment(context, attachment)
                is Attachment.Setting -> handleSettingAttachment(context, attachment)
                is Attachment.Contact -> handleContactAttachment(context, attachment) {
                    // Photo bytes for the vCard and the photo reference kept in the extra data
                    attachment.photoUri?.let { photoUri ->
                        val photo = context.contentResolver.openInputStream(photoUri)?.use { it.readBytes() }
                        // When openInputStream returns null the bytes stay null but the uri string
                        // is still returned, so the extra data can name a photo that the vCard
                        // does not embed.
                        Pair<ByteArray?, String?>(photo, photoUri.toString())
                    }
                }
                is Attachment.VoiceMail -> handleVoiceMailAttachment(context, attachment)
            }
        }

        // Elapsed time since startLoadingMillis; a start of 1000 and an end of 1250 logs "250ms".
        // It is logged whether or not an entity was produced.
        Logger.w(
            Pair.create(TAG, "createAttachmentEntity"),
            TAG_ATTACHMENT,
            "load attachment took ${System.currentTimeMillis() - startLoadingMillis}ms"
        )

        // The caller's file in the app cache is dropped once the entity holds its own copy.
        if (deleteCachedFileAfterCompletion && attachmentEntity != null) {
            // Only the uri-backed kinds name a source file; Location, Link, Calendar and Contact
            // give null, so nothing is deleted for them.
            val uri = when (attachment) {
                is Attachment.Image -> attachment.uri
                is Attachment.Video -> attachment.uri
                is Attachment.Audio -> attachment.uri
                is Attachment.AudioClip -> attachment.uri
                is Attachment.VoiceMail -> attachment.uri
                is Attachment.Gif -> attachment.uri
                is Attachment.File -> attachment.uri
                is Attachment.Setting -> attachment.uri
                else -> null
            }
            val path = uri?.path
            if (uri?.scheme == "file" && path != null && path.startsWith(context.cacheDir.path)) {
                // The boolean result of delete is ignored, so a file that cannot be removed simply
                // stays and the entity is still returned.
                java.io.File(path).delete()
            }
        }

        return attachmentEntity
    }

    /**
     * The unsaved attachment of a video conference link sent to a conversation (the caller sets its
     * uuid and inserts it): a calendar event (type 7) from..until when both dates are given, else a
     * link (type 12, linkType 1).
     */
    fun createVideoConferenceAttachmentEntity(context: Context, link: String?, title: String?, description: String?, from: Long?, until: Long?): AttachmentEntity? =
        createConferenceAttachmentEntity(context, link, title, description, from, until, 1, null)

    /** As createVideoConferenceAttachmentEntity, for a meeting room link (linkType 3, with the room's access type). */
    fun createMeetingRoomAttachmentEntity(context: Context, link: String?, label: String?, meetingRoomType: String?, from: Long?, until: Long?): AttachmentEntity? =
        createConferenceAttachmentEntity(context, link, label, null, from, until, 3, meetingRoomType)

    /**
     * Shared by the two public conference builders; only linkType (1 or 3) and meetingRoomType
     * differ between them. An empty or null link yields null before anything is built.
     */
    private fun createConferenceAttachmentEntity(
        context: Context, link: String?, title: String?, description: String?, from: Long?, until: Long?, linkType: Int, meetingRoomType: String?
    ): AttachmentEntity? {
        if (link.isNullOrEmpty()) return null
        // Both dates are needed for an event, so a single missing date falls back to a plain link
        // entity.
        if (from == null || until == null) {
            // Status 1 (nothing to download): the link is sent with its own title and description.
            val linkMetadata = LinkMetadataModel().apply {
                setLink(link)
                setTitle(title)
                setDescription(description)
                setStatus(1)
                setLinkType(linkType)
                setMeetingRoomType(meetingRoomType)
            }
            // The entity is returned without an insert, unlike handleLinkAttachment which inserts
            // its own link rows.
            return AttachmentEntity(null, 12L, 3L, null, null, null, 0L, 0L, 0L, Gson().toJson(linkMetadata), 0L, null)
        }
        // The two boolean arguments are linkType == 1 and linkType == 3, so exactly one is true
        // for each public caller.
        val calendar = Attachment.Calendar(
            System.currentTimeMillis(), from, until, title, description, link, null, linkType == 1, linkType == 3, meetingRoomType
        )
        // persist = false means the .ics file is written to the temp folder but no row is inserted
        // here.
        return handleCalendarAttachment(context, calendar, false)
    }

    /**
     * The copy of a stored attachment for a forwarded message (files and thumbnails duplicated as
     * CommonUtil.createAttachmentCopyToForward does), inserted as a new row. Null when the
     * attachment is not found or is a link (type 12: the link travels as the message text).
     */
    fun getAttachmentToForwardFromExistingAttachment(context: Context, attachmentId: Int): AttachmentEntity? {
        // The provider looks rows up by string id, so the Int is converted first.
        val existingAttachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId.toString())
        if (existingAttachment == null) {
            Logger.w(Pair.create(TAG, "getAttachmentToForwardFromExistingAttachment"), TAG_ATTACHMENT,
                "Could not retrieve attachment to forward from database with the provided attachmentId")
            return null
        }
        if (existingAttachment.attachmentType == 12) {
            Logger.d(Pair.create(TAG, "getAttachmentToForwardFromExistingAttachment"), TAG_ATTACHMENT, "Attachment type is : TYPE_LINK")
            return null
        }
        // A null from the mapper skips the insert and returns null.
        return AttachmentMapper.toAttachmentEntity(CommonUtil.createAttachmentCopyToForward(context, existingAttachment))?.apply {
            val insertedRowId = DatabaseProvider.getInstance(context).attachmentDao().insertAttachment(this)
            // insertAttachment reports failure as a negative row id; in that case the copy is
            // returned with its id left unset.
            if (insertedRowId > -1L) {
                id = insertedRowId.toInt()
            }
        }
    }

    /**
     * Copies the image into app storage with a small thumbnail and stores it as type 1 with its
     * display name in extraData.
     */
    private fun handleImageAttachment(context: Context, attachment: Attachment.Image): AttachmentEntity? {
        // SecureUriUtil.safeUri returning null rejects the uri, and no file is written.
        val uri = SecureUriUtil.safeUri(attachment.uri) ?: return null
        var name: String? = null
        var size = 0L
        var mimeType: String? = null
        var path: String? = null
        var thumbnail: String? = null

        // "image/jpeg" is only the starting mime type; fetchMediaInfo replaces it with the
        // provider's type or the one implied by the extension when either is known.
        fetchMediaInfo(
            context,
            uri,
            "image/jpeg",
            withBigThumbnail = false,
            withThumbnail = true,
            isGif = false
        ) { fName, fSize, fMimeType, filePath, thumbPath, _, _ ->
            name = fName
            size = fSize
            mimeType = fMimeType
            path = filePath
            thumbnail = thumbPath
        }

        // path stays null when onReady never ran, for example because the file uri did not exist
        // or the main copy was not written.
        if (path == null) return null

        if (size == 0L) {
            size = FileSizeUtil.getFileSize(path)
        }

        var extraData: String? = null
        // extraData is the JSON {"fileName": name}, or null when no name was found.
        if (!name.isNullOrEmpty()) {
            extraData = JSONObject().apply {
                put("fileName", name)
            }.toString()
        }

        // No extra cleanup is needed on failure because getAttachmentEntity already deletes the
        // main file and the thumbnail.
        return getAttachmentEntity(
            context,
            1L,
            mimeType,
            path,
            thumbnail,
            size,
            extraData
        ) {}
    }

    /**
     * Like the image handler, but fetchMediaInfo also renders a full-screen frame as a big
     * thumbnail, whose path goes into extraData.
     */
    private fun handleVideoAttachment(context: Context, attachment: Attachment.Video): AttachmentEntity? {
        val uri = SecureUriUtil.safeUri(attachment.uri) ?: return null
        var name: String? = null
        var size = 0L
        var mimeType: String? = null
        var path: String? = null
        var thumbnail: String? = null
        var bigThumbnail: String? = null

        fetchMediaInfo(
            context,
            uri,
            "video/mp4",
            withBigThumbnail = true,
            withThumbnail = true,
            isGif = false
        ) { fName, fSize, fMimeType, filePath, thumbPath, bigThumbPath, _ ->
            name = fName
            size = fSize
            mimeType = fMimeType
            path = filePath
            thumbnail = thumbPath
            bigThumbnail = bigThumbPath
        }

        if (path == null) return null

        if (size == 0L) {
            size = FileSizeUtil.getFileSize(path)
        }

        var extraData: String? = null
        // The JSON object collects up to two keys, and takeIf turns an empty object into a null
        // extraData. A name "clip.mp4" with no big thumbnail gives {"fileName":"clip.mp4"}.
        JSONObject().apply {
            if (!name.isNullOrEmpty()) {
                put("fileName", name)
            }
            if (!bigThumbnail.isNullOrEmpty()) {
                put("big_thumabnail_path", bigThumbnail)
            }
            extraData = takeIf { length() != 0 }?.toString()
        }

        return getAttachmentEntity(
            context,
            2L,
            mimeType,
            path,
            thumbnail,
            size,
            extraData
        ) {
            // getAttachmentEntity only knows the main and thumbnail paths, so the big thumbnail is
            // removed here when the insert fails.
            FileUtilImpl.deleteFile(bigThumbnail)
        }
    }

    /**
     * Copies an audio file into the temp folder and stores it as type 3, with "title@artist" as
     * extraData.
     */
    private fun handleAudioAttachment(context: Context, attachment: Attachment.Audio): AttachmentEntity? {
        val uri = SecureUriUtil.safeUri(attachment.uri) ?: return null
        // The mime type comes from the provider or the uri's extension, else "audio/mpeg". The
        // extension is chosen from the uri, then that mime type, then "mp3".
        var mimeType = resolveMimeType(context, attachment.uri, null, null, "audio/mpeg")
        val extension: String? = getFileExtension(attachment.uri, null, mimeType, "mp3")
        var title: String? = null
        var artist: String? = null

        // A non-empty mime type from the media metadata overrides the one resolved above. The
        // extension is already fixed at this point and is not recomputed.
        getExtraInfoFromAudioAttachment(context, uri) { audioTitle, _, audioArtist, _, audioMimeType, _ ->
            title = audioTitle
            artist = audioArtist
            if (!audioMimeType.isNullOrEmpty()) {
                mimeType = audioMimeType
            }
        }

        // A failed copy ends the handler with null before any row is built.
        val filePath = createAndSaveFileFromUri(context, uri, mimeType, extension) ?: return null

        // Kotlin writes a null value as the text "null" in a template, so a title "Intro" with no
        // artist gives "Intro@null".
        val extraData = "$title@$artist"

        return getAttachmentEntity(
            context,
            3L,
            mimeType,
            filePath,
            null,
            FileSizeUtil.getFileSize(filePath),
            extraData
        ) {}
    }

    /**
     * Looks up title, album, artist, display name, mime type and duration in seconds, first as a
     * MediaStore audio row and otherwise from the uri itself. onInfo is only called when the first
     * query produced a cursor.
     */
    @Suppress("LongMethod")
    private fun getExtraInfoFromAudioAttachment(
        context: Context,
        uri: Uri,
        onInfo: (
            title: String?,
            album: String?,
            artist: String?,
            fileName: String?,
            mimeType: String?,
            duration: Int
        ) -> Unit
    ) {
        val safe = SecureUriUtil.safeUri(uri) ?: return

        // Media id taken either from a documents provider id ("audio:<id>") or from the last path segment
        var id = ""
        val uriPath = uri.path ?: ""
        // The id is derived in two ways. A documents uri whose last segment is "audio:42" gives
        // "42" from the document id. A media path ending in "/media/57" gives "57" from the last
        // segment.
        val lastSegment = uriPath.substring(uriPath.lastIndexOf('/') + 1)
        if (lastSegment.contains("audio")) {
            id = try {
                // getOrElse(1) yields "" when the document id has no colon, and a uri that is not
                // a document uri throws IllegalArgumentException, which also leaves "".
                DocumentsContract.getDocumentId(uri).split(":".toRegex()).toTypedArray().getOrElse(1) { "" }
            } catch (e: IllegalArgumentException) {
                ""
            }
        } else if (!uriPath.isBlank() && uriPath.contains('/')) {
            id = uriPath.substring(uriPath.lastIndexOf('/') + 1)
        }

        val projection = arrayOf("title", "album", "artist", "_display_name", "mime_type", "duration")
        // Only a numeric id is used against EXTERNAL_CONTENT_URI.
        val cursor = if (TextUtils.isDigitsOnly(id)) {
            try {
                context.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    "_id= ?",
                    arrayOf(id),
                    null
                )
            } catch (e: Exception) {
                // If querying the shared audio table throws, the same selection is tried against
                // the given uri instead.
                context.contentResolver.query(safe, projection, "_id= ?", arrayOf(id), null)
            }
        } else {
            // A non-numeric id matches no media row, so an empty cursor leads to the fallback
            // below, which reads the uri itself.
            MatrixCursor(projection)
        }

        cursor?.use { data ->
            var title: String? = null
            var album: String? = null
            var artist: String? = null
            var fileName: String? = null
            var mimeType: String? = null
            var duration = 0

            // Each column is read on its own so that a missing or unreadable column only leaves
            // that value null (or 0 for duration).
            if (data.moveToFirst()) {
                title = try {
                    data.getColumnIndex("title").takeIf { it >= 0 }?.let { data.getString(it) }
                } catch (e: Exception) {
                    Logger.w(Pair.create(TAG, "getExtraInfoFromAudioAttachment"), TAG_ATTACHMENT, "Can't find audio title")
                    null
                }
                album = try {
                    data.getColumnIndex("album").takeIf { it >= 0 }?.let { data.getString(it) }
                } catch (e: Exception) {
                    Logger.w(Pair.create(TAG, "getExtraInfoFromAudioAttachment"), TAG_ATTACHMENT, "Can't find audio album")
                    null
                }
                artist = try {
                    data.getColumnIndex("artist").takeIf { it >= 0 }?.let { data.getString(it) }
                } catch (e: Exception) {
                    Logger.w(Pair.create(TAG, "getExtraInfoFromAudioAttachment"), TAG_ATTACHMENT, "Can't find audio artist")
                    null
                }
                fileName = try {
                    data.getColumnIndex("_display_name").takeIf { it >= 0 }?.let { data.getString(it) }
                } catch (e: Exception) {
                    Logger.w(
                        Pair.create(TAG, "getExtraInfoFromAudioAttachment"),
                        TAG_ATTACHMENT,
                        "Can't find audio file name"
                    )
                    null
                }
                mimeType = try {
                    data.getColumnIndex("mime_type").takeIf { it >= 0 }?.let { data.getString(it) }
                } catch (e: Exception) {
                    Logger.w(
                        Pair.create(TAG, "getExtraInfoFromAudioAttachment"),
                        TAG_ATTACHMENT,
                        "Can't find audio mimeType"
                    )
                    null
                }
                duration = try {
                    // MediaStore stores duration in milliseconds; 215000 becomes 215 seconds.
                    data.getColumnIndex("duration").takeIf { it >= 0 }?.let { (data.getLong(it) / 1000).toInt() } ?: 0
                } catch (e: Exception) {
                    Logger.w(
                        Pair.create(TAG, "getExtraInfoFromAudioAttachment"),
                        TAG_ATTACHMENT,
                        "Can't find audio duration"
                    )
                    0
                }
            } else {
                // Fallback: query the uri itself and read the rest from the media file
                try {
                    context.contentResolver.query(safe, null, null, null, null)?.use { fallback ->
                        if (fallback.moveToFirst()) {
                            mimeType = try {
                                fallback.getColumnIndex("mime_type").takeIf { it >= 0 }?.let { fallback.getString(it) }
                            } catch (e: Exception) {
                                Logger.w(
                                    Pair.create(TAG, "getExtraInfoFromAudioAttachment"),
                                    TAG_ATTACHMENT,
                                    "Can't find audio mimeType"
                                )
                                null
                            }
                            fileName = try {
                                fallback.getColumnIndex("_display_name").takeIf { it >= 0 }
                                    ?.let { fallback.getString(it) }
                            } catch (e: Exception) {
                                Logger.w(
                                    Pair.create(TAG, "getExtraInfoFromAudioAttachment"),
                                    TAG_ATTACHMENT,
                                    "Can't find audio file name"
                                )
                                null
                            }
                            // Without a media row there is no title column, so the display name
                            // doubles as the title.
                            title = fileName
                            try {
                                val mimeTypeIndex = fallback.getColumnIndex("mime_type")
                                if (mimeTypeIndex >= 0) {
                                    mimeType = fallback.getString(mimeTypeIndex)
                                }
                                if (mimeType.isNullOrEmpty()) {
                                    // When the row has no mime type, the content resolver's type
                                    // for the uri is used.
                                    mimeType = context.contentResolver.getType(safe)
                                }
                            } catch (e: Exception) {
                                Logger.w(
                                    Pair.create(TAG, "getExtraInfoFromAudioAttachment"),
                                    TAG_ATTACHMENT,
                                    "Can't find audio mimeType"
                                )
                            }
                            // MediaMetadataRetriever reads tags from the media itself; release in
                            // finally frees it even when setDataSource throws.
                            val retriever = MediaMetadataRetriever()
                            try {
                                retriever.setDataSource(context, safe)
                                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                                val durationValue =
                                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                if (durationValue != null && TextUtils.isDigitsOnly(durationValue)) {
                                    // The retriever also reports milliseconds; "183500" becomes
                                    // 183 seconds, and a non-numeric value leaves duration at 0.
                                    duration = durationValue.toInt() / 1000
                                }
                            } catch (e: Exception) {
                                Logger.w(
                                    Pair.create(TAG, "getExtraInfoFromAudioAttachment"),
                                    TAG_ATTACHMENT,
                                    "Can't find info for audio attachment"
                                )
                            } finally {
                                retriever.release()
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.w(
                        Pair.create(TAG, "getExtraInfoFromAudioAttachment"),
                        TAG_ATTACHMENT,
                        "query for audio not working"
                    )
                }
            }

            // Runs for both branches, with null or 0 for anything that could not be read.
            onInfo(title, album, artist, fileName, mimeType, duration)
        }
    }

    /**
     * Same flow as the image handler, but isGif makes the thumbnail come from the first decoded
     * GIF frame, and the entity is type 10.
     */
    private fun handleGifAttachment(context: Context, attachment: Attachment.Gif): AttachmentEntity? {
        val uri = SecureUriUtil.safeUri(attachment.uri) ?: return null
        var name: String? = null
        var mimeType: String? = null
        var size = 0L
        var path: String? = null
        var thumbnail: String? = null

        fetchMediaInfo(
            context,
            uri,
            "image/gif",
            withBigThumbnail = false,
            withThumbnail = true,
            isGif = true
        ) { fName, fSize, mType, filePath, thumbPath, _, _ ->
            name = fName
            mimeType = mType
            size = fSize
            path = filePath
            thumbnail = thumbPath
        }

        if (path == null) return null

        if (size == 0L) {
            size = FileSizeUtil.getFileSize(path)
        }

        var extraData: String? = null
        if (!name.isNullOrEmpty()) {
            extraData = JSONObject().apply {
                put("fileName", name)
            }.toString()
        }

        return getAttachmentEntity(
            context,
            10L,
            mimeType,
            path,
            thumbnail,
            size,
            extraData
        ) {}
    }

    /**
     * Generic files: media mime types are rerouted to the matching media handler, everything else
     * is copied as type 9 without a thumbnail.
     */
    private fun handleFileAttachment(context: Context, attachment: Attachment.File): AttachmentEntity? {
        val uri = SecureUriUtil.safeUri(attachment.uri) ?: return null
        var name: String? = null
        val mimeType = resolveMimeType(context, uri, null, null, null)

        mimeType?.let {
            // Both the "video/" prefix and the cursor directory type count as video; the audio and
            // image checks below follow the same rule.
            if (it.startsWith("video/") || it == "vnd.android.cursor.dir/video") {
                return handleVideoAttachment(context, Attachment.Video(uri))
            } else if (it.startsWith("audio/") || it == "vnd.android.cursor.dir/audio") {
                return handleAudioAttachment(context, Attachment.Audio(uri))
            } else if (it.startsWith("image/") || it == "vnd.android.cursor.dir/image") {
                return when {
                    // attachment.isGif decides whether an image goes to the gif or the plain image
                    // handler.
                    attachment.isGif(context) -> handleGifAttachment(context, Attachment.Gif(uri))
                    else -> handleImageAttachment(context, Attachment.Image(uri))
                }
            }
        }

        var size = 0L
        var path: String? = null

        // Passing a null mime type lets fetchMediaInfo derive it; only the name, size and path are
        // taken from its result.
        fetchMediaInfo(
            context,
            uri,
            null,
            withBigThumbnail = false,
            withThumbnail = false,
            isGif = false
        ) { fName, fSize, _, filePath, _, _, _ ->
            name = fName
            size = fSize
            path = filePath
        }

        if (path == null) return null

        if (size == 0L) {
            size = FileSizeUtil.getFileSize(path)
        }

        var extraData: String? = null
        if (!name.isNullOrEmpty()) {
            extraData = JSONObject().apply {
                put("fileName", name)
            }.toString()
        }

        // The stored mime type is the one resolved before the copy, and it can be null when
        // neither the provider nor the uri gave one.
        return getAttachmentEntity(
            context,
            9L,
            mimeType,
            path,
            null,
            size,
            extraData
        ) {}
    }

    /**
     * Stores a location as type 4 with no main file; the map image from thumbUri becomes the
     * thumbnail.
     */
    private fun handleLocationAttachment(context: Context, attachment: Attachment.Location): AttachmentEntity? {
        // The copy is named "<uuid>_thumb.jpg" in the temp folder. A failed copy leaves path null,
        // and the entity is still created without a thumbnail.
        val path: String? = createAndSaveFileFromUri(
            context,
            attachment.thumbUri,
            "image/jpeg",
            "jpg",
            "_thumb"
        )

        // Coordinates and accuracy are stored as strings, e.g. latitude 48.85 becomes "48.85".
        // Keys whose values are null are left out, and isAddressType is always the string "false".
        val extraData = JSONObject().apply {
            attachment.latitude?.let {
                put("mLatitude", it.toString())
            }
            attachment.longitude?.let {
                put("mLongitude", it.toString())
            }
            attachment.accuracy?.let {
                put("mAccuracy", it.toString())
            }
            attachment.address?.let {
                put("mAddress", it)
            }
            put("isAddressType", "false")
        }.toString()

        return getAttachmentEntity(
            context,
            4L,
            null,
            null,
            path,
            0L,
            extraData
        ) {}
    }

    /**
     * Returns null whenever SdkEnvironment.sdkState.externalLinkConfig is null, whatever the link
     * is.
     */
    private fun handleLinkAttachment(context: Context, attachment: Attachment.Link): AttachmentEntity? =
        SdkEnvironment.sdkState.externalLinkConfig?.let {
            val link: String? = if (!attachment.link.isNullOrEmpty()) {
                // The non-null assertion is covered by the isNullOrEmpty check just before it.
                normalizeUrl(attachment.link!!)
            } else null

            if (!link.isNullOrEmpty()) {
                LinkMetadataModel().apply {
                    setDescription(null)
                    setLink(link)
                    setTitle(null)
                    // Status 0 here, where the conference links in
                    // createConferenceAttachmentEntity use status 1.
                    setStatus(0)
                    setThumbnail(null)
                }.let { linkMetadata ->
                    AttachmentEntity(null, 12L, 3L, null, null, null, 0L, 0L, 0L, Gson().toJson(linkMetadata), 0L, null)
                }.apply {
                    // Inserted directly rather than through getAttachmentEntity. A failed insert
                    // (negative row id) still returns the entity, with its id left null.
                    val insertedRowId = DatabaseProvider.getInstance(context).attachmentDao().insertAttachment(this)
                    if (insertedRowId > -1L) {
                        id = insertedRowId.toInt()
                    }
                }
            } else {
                null
            }
        }

    /**
     * Copies a recorded clip as type 15. Its extraData always contains wasPlayed = false and
     * contains duration when known.
     */
    private fun handleAudioClipAttachment(context: Context, attachment: Attachment.AudioClip): AttachmentEntity? {
        // An explicit mime type wins. Otherwise the file name's extension, then the uri, then
        // "audio/x-m4a" are tried in order by resolveMimeType.
        val mimeType =
            attachment.mimeType ?: resolveMimeType(
                context,
                attachment.uri,
                null,
                attachment.fileName,
                "audio/x-m4a"
            )
        // The extension comes from the uri, else from the mime type, else "m4a".
        val extension = getFileExtension(attachment.uri, null, mimeType, "m4a")

        val path = createAndSaveFileFromUri(context, attachment.uri, mimeType, extension)

        if (path == null) {
            return null
        }

        // Example: a 12 second clip gives {"wasPlayed":false,"duration":12}.
        val extraData =
            JSONObject().apply {
                put("wasPlayed", false)

                attachment.duration?.let { put("duration", it) }
            }.toString()

        return getAttachmentEntity(
            context,
            15L,
            mimeType,
            path,
            null,
            FileSizeUtil.getFileSize(path),
            extraData
        ) {}
    }

    /**
     * Renders the contact as a vCard file in the temp folder and stores it as type 5, with the raw
     * fields repeated in extraData.
     */
    @Suppress("LongMethod")
    private fun handleContactAttachment(
        context: Context,
        attachment: Attachment.Contact,
        getPhotoData: (() -> Pair<ByteArray?, String?>?)
    ): AttachmentEntity? {
        val vCardBuilder = VCardBuilder()
        val vCard = VCard()

        attachment.contactName?.takeIf { it.isNotEmpty() }?.let {
            vCard.name = it
        }

        // The family value is "first;last". With firstName "John" and lastName "Doe" it is
        // "John;Doe".
        var family: String? = null
        val contactName = attachment.contactName
        if (!attachment.firstName.isNullOrEmpty() && !attachment.lastName.isNullOrEmpty()) {
            family = "${attachment.firstName};${attachment.lastName}"
        } else if (!contactName.isNullOrEmpty()) {
            // Without both parts, contactName is split on spaces: the first token is the last name
            // and the rest is the first name. "Doe John Paul" gives "John Paul;Doe", and a single
            // token "Cher" gives "Cher; ".
            val tokens = contactName.split(" ".toRegex()).toTypedArray()
            if (tokens.size > 1) {
                val last = tokens[0]
                val first = with(StringBuilder()) {
                    for (i in 1 until tokens.size) {
                        append(tokens[i])
                        if (i != tokens.size - 1) {
                            append(" ")
                        }
                    }
                    toString()
                }
                family = "$first;$last"
            } else {
                family = "$contactName; "
            }
        }

        family?.let {
            vCard.family = it
        }

        // Every number in the list is added with the same arguments.
        attachment.mobileNumberList?.forEach { phone ->
            vCard.addPhone(2, phone, null, true)
        }

        val companyName = attachment.companyName
        // A company name adds an organization that carries the job title; without one, the job
        // title is set on its own.
        if (companyName != null) {
            vCard.addOrganization(4, companyName, attachment.jobTitle, false)
        } else {
            attachment.jobTitle?.let { jobTitle ->
                vCard.setTitle(jobTitle)
            }
        }

        attachment.email?.let { email ->
            vCard.addEmail(1, 0, email, null, true)
        }
        attachment.website?.let { website ->
            vCard.url = website
        }

        var photoPath: String? = null
        if (attachment.photoUri != null) {
            // getPhotoData is the lambda passed by createAttachmentEntity, which reads the photo
            // bytes and the uri string; it is only invoked when photoUri is set.
            val photoData = getPhotoData.invoke()
            val photo = photoData?.first
            photoPath = photoData?.second
            if (photo != null) {
                // clone gives the vCard its own copy of the byte array. The photo type is always
                // "JPEG", whatever format the bytes have.
                vCard.photo = photo.clone()
                vCard.photoType = "JPEG"
            }
        }

        // The vCard is built with format argument 2, and a trailing newline is appended before it
        // is written.
        val vCardString = vCardBuilder.build(vCard, 2) + "\n"

        Logger.d(
            Pair.create(TAG, "handleContactAttachment"),
            TAG_ATTACHMENT,
            "vcardString = $vCardString"
        )
        // A random UUID name with a .vcf extension in the temp folder.
        val vCardPath =
            AppStorage.getTempFolderPath() + File.separator + UUID.randomUUID() + ".vcf"

        Logger.d(Pair.create(TAG, "handleContactAttachment"), TAG_ATTACHMENT, "vcfPath = $vCardPath")

        // A failed write is logged and no entity is created.
        try {
            SecureFileStorage().write(vCardString, vCardPath, false)
        } catch (e: IOException) {
            Logger.w(Pair.create(TAG, "handleContactAttachment"), TAG_ATTACHMENT, "IOException occurred")
            return null
        } catch (e: SecurityException) {
            Logger.w(Pair.create(TAG, "handleContactAttachment"), TAG_ATTACHMENT, "SecurityException occurred")
            return null
        } catch (e: GeneralSecurityException) {
            Logger.w(
                Pair.create(TAG, "handleContactAttachment"),
                TAG_ATTACHMENT,
                "GeneralSecurityException occurred"
            )
            return null
        }

        // A JSONException leaves extraData null, but the entity is still created with the vCard
        // file.
        var extraData: String? = null
        try {
            JSONObject().apply {
                if (!attachment.firstName.isNullOrEmpty()) {
                    put("contactFirstName", attachment.firstName)
                }
                if (!attachment.lastName.isNullOrEmpty()) {
                    put("contactLastName", attachment.lastName)
                }
                if (!attachment.contactName.isNullOrEmpty()) {
                    put("contactName", attachment.contactName)
                }
                if (!photoPath.isNullOrEmpty()) {
                    put("contactPhotoUri", photoPath)
                }
                if (!attachment.jobTitle.isNullOrEmpty()) {
                    put("contactJobTitle", attachment.jobTitle)
                }
                if (!attachment.companyName.isNullOrEmpty()) {
                    put("contactCompany", attachment.companyName)
                }
                if (attachment.mobileNumberList != null) {
                    // The numbers are stored as a JSON array rendered to a string, e.g.
                    // "[\"+15550100\"]", nested inside extraData.
                    put("contactMobileNumber", JSONArray(attachment.mobileNumberList).toString())
                }
                // Email and website use null checks only, so empty strings are kept, unlike the
                // name fields above.
                if (attachment.email != null) {
                    put("contactEmail", attachment.email)
                }
                if (attachment.website != null) {
                    put("contactWebsite", attachment.website)
                }
            }.also {
                extraData = it.toString()
            }
        } catch (e: JSONException) {
            Logger.w(
                Pair.create(TAG, "handleContactAttachment"),
                TAG_ATTACHMENT,
                "error occurred when create extra data for VCArd attachment"
            )
        }

        return getAttachmentEntity(
            context,
            5L,
            "text/x-vcard",
            vCardPath,
            null,
            FileSizeUtil.getFileSize(vCardPath),
            extraData
        ) {}
    }

    /**
     * Builds a VCALENDAR with one VEVENT, writes it as an .ics file and stores it as type 7. With
     * persist = false the entity is returned without an insert.
     */
    @Suppress("LongMethod")
    private fun handleCalendarAttachment(context: Context, attachment: Attachment.Calendar?, persist: Boolean = true): AttachmentEntity? {
        // A null attachment gives a null result, so the method returns null without writing
        // anything.
        val result = if (attachment == null) null else run {
            val vCalendar = ICalendar.Component("VCALENDAR", null)

            vCalendar.addProperty(ICalendar.Property("VERSION", "2.0"))
            vCalendar.addProperty(ICalendar.Property("PRODID", "productId"))

            val vEvent = ICalendar.Component("VEVENT", null)

            // The same random uid goes into the event's UID property and into extraData under
            // "uid", so the file and the row can be matched.
            val uid = UUID.randomUUID().toString()
            vEvent.addProperty(ICalendar.Property("UID", uid))

            // Each date is given in milliseconds and formatted by DateUtil.formatCompactUtc. A
            // property is added only when its value is non-null, and the same rule applies to the
            // text fields below.
            attachment.creationDate?.let {
                vEvent.addProperty(ICalendar.Property("DTSTAMP", DateUtil.formatCompactUtc(it.toLong())))
            }

            attachment.startDate?.let {
                vEvent.addProperty(ICalendar.Property("DTSTART", DateUtil.formatCompactUtc(it.toLong())))
            }

            attachment.endDate?.let {
                vEvent.addProperty(ICalendar.Property("DTEND", DateUtil.formatCompactUtc(it.toLong())))
            }

            attachment.title?.let {
                vEvent.addProperty(ICalendar.Property("SUMMARY", it))
            }

            attachment.description?.let {
                vEvent.addProperty(ICalendar.Property("DESCRIPTION", it))
            }

            attachment.location?.let {
                vEvent.addProperty(ICalendar.Property("LOCATION", it))
            }

            attachment.sequence?.let {
                vEvent.addProperty(ICalendar.Property("SEQUENCE", it.toString()))
            }

            vCalendar.addComponent(vEvent)

            val icalString = vCalendar.toString()

            // extraData holds the raw millisecond values instead of the formatted strings, under
            // the keys that the calendar fields map to.
            val extraData = JSONObject()

            attachment.creationDate?.let {
                extraData.put("creationDateTimeStamp", it.toLong())
            }

            attachment.startDate?.let {
                extraData.put("startDatetimeStamp", it.toLong())
            }

            attachment.endDate?.let {
                extraData.put("endDateTimeStamp", it.toLong())
            }

            attachment.title?.let {
                extraData.put("title", it)
            }

            attachment.description?.let {
                extraData.put("description", it)
            }

            attachment.location?.let {
                extraData.put("location", it)
            }

            attachment.sequence?.let {
                extraData.put("sequence", it)
            }

            // The conference flags are written only when true, so their absence means false.
            if (attachment.isVideoConference) extraData.put(Attachment.Calendar.IS_VIDEO_CONFERENCE, true)
            if (attachment.isMeetingRoom) extraData.put(Attachment.Calendar.IS_MEETING_ROOM, true)
            attachment.meetingRoomType?.let { extraData.put(Attachment.Calendar.MEETING_ROOM_TYPE, it) }
            extraData.put("uid", uid)
            extraData.put("productId", "-//EXAMPLE//PRODUCT//EN")

            Pair(icalString, extraData.toString())
        }

        var attachmentEntity: AttachmentEntity? = null
        // The entity is created only when the iCalendar text is not empty; write failures are
        // logged and no entity is created.
        if (result != null && !result.first.isNullOrEmpty()) {
            // Built with mime "text/calendar" and extension "ics", giving "<temp>/<uuid>.ics".
            val calendarPath = buildFilePath("text/calendar", "ics")

            try {
                SecureFileStorage().write(result.first, calendarPath, false)
            } catch (e: IOException) {
                Logger.w(
                    Pair.create(TAG, "handleCalendarAttachment"),
                    TAG_ATTACHMENT,
                    "IOException occurred"
                )
                return null
            } catch (e: GeneralSecurityException) {
                Logger.w(
                    Pair.create(TAG, "handleCalendarAttachment"),
                    TAG_ATTACHMENT,
                    "GeneralSecurityException occurred"
                )
                return null
            }

            // Uses the numeric type 7; persist is passed through from the caller.
            attachmentEntity = getAttachmentEntity(
                context,
                7L,
                "text/calendar",
                calendarPath,
                null,
                FileSizeUtil.getFileSize(calendarPath),
                result.second,
                persist
            ) {}
        }
        return attachmentEntity
    }

    /**
     * Copies a settings JSON file as type 16. Its extraData holds the file name and a title built
     * from the user's own contact.
     */
    private suspend fun handleSettingAttachment(context: Context, attachment: Attachment.Setting): AttachmentEntity? {
        val path =
            createAndSaveFileFromUri(context, attachment.uri, "text/json", "json") ?: return null

        // The name comes from DISPLAY_NAME, else from the last path segment, so
        // "/docs/backup.json" gives "backup.json". It is only looked for when the cursor has a
        // first row.
        val fileInfo =
            SecureUriUtil.safeUri(attachment.uri)
                ?.let { uri ->
                    var name: String? = null
                    val cursor =
                        try {
                            context.contentResolver.query(uri, null, null, null, null)
                        } catch (e: Exception) {
                            context.contentResolver.query(
                                uri,
                                arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE),
                                null,
                                null,
                                null
                            )
                        }
                    cursor?.use { data ->
                        if (data.moveToFirst()) {
                            name = data.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                                .takeIf { it >= 0 }
                                ?.let {
                                    data.getString(it)
                                }
                            if (name.isNullOrEmpty()) {
                                name = uri.path
                                val positionSlash = name?.lastIndexOf('/') ?: -1
                                if (positionSlash != -1) {
                                    name = name?.substring(positionSlash + 1)
                                }
                            }
                        }
                    }

                    // With a contact whose display name is "Ann", the title is "Settings Ann";
                    // when there is no own contact the title is null.
                    val title =
                        STWContactApi.getMyContact(context)?.let { "Settings ${it.displayName}" }

                    Pair(name, title)
                }
        // Empty values are skipped, so the JSON can be "{}" when neither a name nor a title was
        // found.
        val fileInfoExtra: String? = if (fileInfo != null) {
            JSONObject().apply {
                if (fileInfo.first.isNullOrEmpty().not()) {
                    put("fileName", fileInfo.first)
                }

                if (fileInfo.second.isNullOrEmpty().not()) {
                    put("title", fileInfo.second)
                }
            }.toString()
        } else {
            null
        }

        return getAttachmentEntity(
            context,
            16L,
            "text/json",
            path,
            null,
            FileSizeUtil.getFileSize(path),
            fileInfoExtra
        ) {}
    }

    /**
     * Same flow as handleAudioClipAttachment without wasPlayed, stored as type 17.
     */
    private fun handleVoiceMailAttachment(context: Context, attachment: Attachment.VoiceMail): AttachmentEntity? {
        val mimeType =
            attachment.mimeType ?: resolveMimeType(
                context,
                attachment.uri,
                null,
                attachment.fileName,
                "audio/x-m4a"
            )
        val extension = getFileExtension(attachment.uri, null, mimeType, "m4a")

        val path = createAndSaveFileFromUri(context, attachment.uri, mimeType, extension)

        if (path == null) {
            return null
        }

        val extraData =
            JSONObject().apply {
                attachment.duration?.let { put("duration", it) }
            }.toString()

        return getAttachmentEntity(
            context,
            17L,
            mimeType,
            path,
            null,
            FileSizeUtil.getFileSize(path),
            extraData
        ) {}
    }

    /**
     * Wraps the values in a new entity and, unless persist is false, inserts it. A negative insert
     * result deletes the main file and the thumbnail, runs onError for any other files, and
     * returns null. On success the entity is returned as built, without the row id.
     */
    @Suppress("LongParameterList")
    private fun getAttachmentEntity(
        context: Context,
        type: Long,
        mimeType: String? = null,
        path: String? = null,
        thumbnailPath: String? = null,
        size: Long = 0L,
        extraData: String?,
        persist: Boolean = true,
        onError: () -> Unit
    ): AttachmentEntity? {
        val attachmentEntity =
            AttachmentEntity(null, type, 0L, mimeType, path, thumbnailPath, size, 0L, 0L, extraData, 0L, null)
        if (!persist) return attachmentEntity

        if (DatabaseProvider.getInstance(context).attachmentDao().insertAttachment(attachmentEntity) < 0L) {
            // Insertion failed: drop the files created for this attachment
            FileUtilImpl.deleteFile(path)
            FileUtilImpl.deleteFile(thumbnailPath)
            onError.invoke()
            Logger.w(
                Pair.create(TAG, "getAttachmentEntity"),
                TAG_ATTACHMENT,
                "Error occurred when inserting the attachment in the DB"
            )
            return null
        }

        return attachmentEntity
    }

    /**
     * Shared copier for image, video, gif and file attachments. It finds the name, size, mime
     * type, extension and Exif orientation, opens a stream, writes the file and thumbnails to new
     * paths, and calls onReady only when the main file exists. A missing stream or a size of 0
     * raises IOException.
     */
    @Suppress("LongParameterList", "LongMethod")
    @Throws(IOException::class)
    private fun fetchMediaInfo(
        context: Context,
        uri: Uri,
        mimeType: String? = null,
        withBigThumbnail: Boolean = false,
        withThumbnail: Boolean = true,
        isGif: Boolean = false,
        onReady: ((
            name: String?,
            size: Long,
            mimeType: String?,
            path: String?,
            thumbnailPath: String?,
            bigThumbPath: String?,
            extension: String?
        ) -> Unit)
    ) {
        // A rejected uri returns silently, so onReady does not run and the caller sees a null
        // path.
        val safe = SecureUriUtil.safeUri(uri) ?: return

        var name: String? = null
        var size = 0L
        // The caller's default mime type survives only when neither the provider's type nor the
        // extension gives one.
        var mimeTypeFound: String? = mimeType
        val extension: String?
        val orientation: Int
        val stream: InputStream?

        if (safe.scheme != "file") {
            var type: String? = null
            var cursor: Cursor? = null
            try {
                // A query with every column is tried first. If it throws, a two-column projection
                // is tried: name and mime type for video, name and size otherwise. If that also
                // throws, the cursor is null.
                cursor = try {
                    context.contentResolver.query(safe, null, null, null, null)
                } catch (e: Exception) {
                    try {
                        context.contentResolver.query(
                            safe,
                            if (withBigThumbnail)
                                arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE)
                            else
                                arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE),
                            null,
                            null,
                            null
                        )
                    } catch (e: Exception) {
                        null
                    }
                }
                if (cursor != null && cursor.moveToFirst()) {
                    // The name is taken from the first non-empty value among DISPLAY_NAME,
                    // "title", "display_name" and the last path segment; ".../media/12" gives
                    // "12".
                    if (MediaStore.MediaColumns.DISPLAY_NAME in cursor.columnNames) {
                        var foundName = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                        )
                        if (foundName.isNullOrEmpty()) {
                            val displayNameIndex = cursor.getColumnIndex("title")
                            if (displayNameIndex > -1) {
                                foundName = cursor.getString(displayNameIndex)
                            }
                        }
                        if (foundName.isNullOrEmpty()) {
                            val displayNameIndex = cursor.getColumnIndex("display_name")
                            if (displayNameIndex > -1) {
                                foundName = cursor.getString(displayNameIndex)
                            }
                        }
                        if (foundName.isNullOrEmpty()) {
                            foundName = safe.path
                            val positionSlash = foundName?.lastIndexOf('/') ?: -1
                            if (positionSlash != -1) {
                                foundName = foundName?.substring(positionSlash + 1)
                            }
                        }
                        name = foundName
                        // The size stays 0 when the cursor has a display name but no size
                        // column, for example from the fallback projection used when
                        // withBigThumbnail is true, which asks for MIME_TYPE instead of SIZE.
                        size = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
                            .takeIf { it > -1 }?.let { cursor.getLong(it) } ?: 0L
                        // The provider's type is preferred. For video only, an empty type falls
                        // back to the cursor's MIME_TYPE column.
                        type = context.contentResolver.getType(safe)
                        if (withBigThumbnail && type.isNullOrEmpty()) {
                            val mimeTypeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
                            if (mimeTypeIndex > -1) {
                                type = cursor.getString(mimeTypeIndex)
                            }
                        }
                    } else if (MediaStore.MediaColumns.DATA in cursor.columnNames) {
                        // A cursor without a display name but with a DATA column takes both the
                        // name and the size from that file path.
                        val dataPath = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                        )
                        name = File(dataPath).name
                        size = FileSizeUtil.getFileSize(dataPath)
                    }
                }
            } finally {
                cursor?.close()
            }

            // The extension comes from the name, and an empty result counts as none. Without a
            // name it is derived from the provider type.
            extension = if (!name.isNullOrEmpty()) {
                FileUtils.getFileExtension(name)?.ifEmpty { null }
            } else {
                MimeTypeUtils.getExtensionFromMimeType(type)
            }
            // The provider type wins; otherwise the mime type comes from the extension. When both
            // are missing, the caller's default stays.
            if (type == null) {
                if (extension != null) {
                    mimeTypeFound = MimeTypeUtils.getMimeTypeFromExtension(extension)
                }
            } else {
                mimeTypeFound = type
            }

            // The orientation is read from its own stream because ExifInterface consumes it, and
            // the copy below needs a fresh stream from the start. A null stream gives 0,
            // ExifInterface's undefined orientation.
            orientation = context.contentResolver.openInputStream(safe)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: 0

            // An open failure is logged and leaves the stream null, which makes the check below
            // throw.
            stream = try {
                context.contentResolver.openInputStream(safe)
            } catch (e: IOException) {
                Logger.w(Pair.create(TAG, "mediaStream"), TAG_ATTACHMENT, "IOException occurred")
                null
            } catch (e: SecurityException) {
                Logger.w(Pair.create(TAG, "mediaStream"), TAG_ATTACHMENT, "SecurityException occurred")
                null
            } catch (e: GeneralSecurityException) {
                Logger.w(Pair.create(TAG, "mediaStream"), TAG_ATTACHMENT, "GeneralSecurityException occurred")
                null
            }
        } else {
            val file = safe.toFile()
            // A file uri that no longer exists returns without onReady.
            if (file.exists().not()) {
                return
            }
            name = file.name
            size = FileSizeUtil.getFileSize(file.path)
            extension = FileUtils.getFileExtension(name)?.ifEmpty { null }
            if (extension != null) {
                mimeTypeFound = MimeTypeUtils.getMimeTypeFromExtension(extension)
            }
            orientation = safe.path?.let { ExifInterface(it) }
                ?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                ?: 0
            stream = FileInputStream(file)
        }

        // Both a stream and a non-zero size are required. A zero-byte file, or a provider row with
        // no SIZE column, throws here even when the stream opened, and the stream is closed first.
        if (stream == null || size == 0L) {
            stream?.close()
            throw IOException("No stream found!")
        }

        // The main file goes to the temp folder. The thumbnail goes to the attachments directory
        // as "<uuid>_thumb.<ext>", and the big thumbnail goes there as "<uuid>.<ext>" using the
        // media's extension.
        val path = buildFilePath(mimeTypeFound, extension)
        val thumbnailPath = if (withThumbnail) {
            buildFilePath(mimeTypeFound, extension, "_thumb", true)
        } else {
            null
        }
        val bigThumbnailPath = if (withBigThumbnail) {
            buildFilePath(null, extension, isExternalFile = true)
        } else {
            null
        }

        // The stream is closed inside createAttachmentAndThumbnail; errors there are only logged,
        // and when the main file could not be written onReady is not run.
        createAttachmentAndThumbnail(
            context,
            stream,
            path,
            thumbnailPath,
            bigThumbnailPath,
            extension,
            orientation = orientation,
            isGif = isGif
        )

        // A failed or skipped write leaves no file here, so onReady is skipped and the handler's
        // path stays null.
        if (!File(path).exists()) return

        onReady.invoke(name, size, mimeTypeFound, path, thumbnailPath, bigThumbnailPath, extension)
    }

    /**
     * Returns true only after the whole stream is written to path. Opening inside getStream lets
     * open failures be caught and logged here as well. The stream is closed by use, also on the
     * early return for a null path.
     */
    private fun saveStream(getStream: () -> InputStream?, path: String?): Boolean {
        try {
            val stream = try {
                getStream.invoke()
            } catch (e: IOException) {
                Logger.w(Pair.create(TAG, "saveStream"), TAG_ATTACHMENT, "IOException occurred")
                null
            } catch (e: SecurityException) {
                Logger.w(Pair.create(TAG, "saveStream"), TAG_ATTACHMENT, "SecurityException occurred")
                null
            } catch (e: GeneralSecurityException) {
                Logger.w(Pair.create(TAG, "saveStream"), TAG_ATTACHMENT, "GeneralSecurityException occurred")
                null
            }

            stream ?: return false

            stream.use {
                SecureFileStorage().write(it, path ?: return false, false)
            }

            return true
        } catch (e: IOException) {
            Logger.w(Pair.create(TAG, "saveStream"), TAG_ATTACHMENT, "IOException occurred")
        } catch (e: SecurityException) {
            Logger.w(Pair.create(TAG, "saveStream"), TAG_ATTACHMENT, "SecurityException occurred")
        } catch (e: GeneralSecurityException) {
            Logger.w(Pair.create(TAG, "saveStream"), TAG_ATTACHMENT, "GeneralSecurityException occurred")
        }

        return false
    }

    /**
     * Public copier used by the audio, clip, voice mail, location and setting handlers. It names a
     * new temp-folder file and copies the uri's content into it, returning that path or null.
     */
    fun createAndSaveFileFromUri(
        context: Context,
        uri: Uri?,
        mimeType: String? = null,
        extension: String? = null,
        suffix: String? = null
    ): String? {
        val safe = SecureUriUtil.safeUri(uri) ?: return null
        // An explicit mime type is used as given. Otherwise it is resolved from the uri, and the
        // explicit extension takes part in that only when a file name is also known.
        val resolvedMimeType = mimeType ?: resolveMimeType(context, uri, extension, null, null)
        // Example: mime "text/json" with extension "json" gives "<temp>/<uuid>.json", and suffix
        // "_thumb" with "jpg" gives "<temp>/<uuid>_thumb.jpg".
        val path = buildFilePath(
            resolvedMimeType,
            extension ?: getFileExtension(uri, null, resolvedMimeType, null),
            suffix
        )
        val result = if (safe.scheme == "file") {
            val file = safe.toFile()
            // A file uri must point at an existing file; content uris are opened through the
            // content resolver.
            if (!file.exists()) {
                return null
            }
            saveStream({ FileInputStream(file) }, path)
        } else {
            saveStream({ context.contentResolver.openInputStream(safe) }, path)
        }
        return if (result) path else null
    }

    /**
     * Makes a full-screen frame from the stored video and writes its compressed form to
     * bigThumbnailPath. The bitmap is returned even when that write fails, so it can also serve as
     * the source of the small thumbnail.
     */
    private fun createBigVideoThumbnail(
        context: Context,
        path: String?,
        extension: String?,
        bigThumbnailPath: String?
    ): Bitmap? {
        if (path.isNullOrEmpty()) {
            return null
        }

        var bigThumbnail: Bitmap? = null
        var tempFile: File? = null

        try {
            // ThumbnailUtils needs a real file, so the content read through SecureFileStorage is
            // copied into a temporary file in cacheDir, named with the video's extension.
            SecureFileStorage().read(path)?.use { stream ->
                val tempVideoFile = File.createTempFile(
                    "tmpFile",
                    ".$extension",
                    context.cacheDir
                ).also { tempFile = it }

                FileOutputStream(tempVideoFile).use { outputStream ->
                    FileUtils.copyStream(stream, outputStream)
                }

                // From API 29 the File-and-Size overload is used; older versions use the path
                // overload with FULL_SCREEN_KIND.
                bigThumbnail = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ThumbnailUtils.createVideoThumbnail(tempVideoFile, Attachment.Video.FULL_SCREEN_SIZE, null)
                } else {
                    ThumbnailUtils.createVideoThumbnail(
                        tempVideoFile.path,
                        MediaStore.Images.Thumbnails.FULL_SCREEN_KIND
                    )
                }

                bigThumbnail?.let { data ->
                    BitmapUtil.compressBitmap(context, data, false)?.let { compressed ->
                        compressed.bufferedData?.let { bytes ->
                            try {
                                // A null bigThumbnailPath skips the write but keeps the bitmap for
                                // the return value.
                                SecureFileStorage().write(bytes, bigThumbnailPath ?: return@let, false)
                            } catch (e: IOException) {
                                Logger.e(
                                    Pair.create(TAG, "createBigVideoThumbnail"),
                                    e,
                                    TAG_ATTACHMENT,
                                    "Error when trying to write data"
                                )
                            } catch (e: GeneralSecurityException) {
                                Logger.e(
                                    Pair.create(TAG, "createBigVideoThumbnail"),
                                    e,
                                    TAG_ATTACHMENT,
                                    "Error when trying to write data"
                                )
                            }
                        }
                        try {
                            compressed.close()
                        } catch (e: IOException) {
                            // closing failure does not affect the written thumbnail
                        }
                    }
                }

                // The temp copy is deleted here once the thumbnail is done; the finally block
                // below also removes it after an IOException.
                FileUtilImpl.deleteFile(tempVideoFile.path)
            }
        } catch (e: IOException) {
            // no big thumbnail when the video cannot be read
        } finally {
            tempFile?.let { FileUtilImpl.deleteFile(it.path) }
        }

        return bigThumbnail
    }

    /**
     * Builds "<dir>/<uuid>[suffix][.ext]". The directory is the attachments dir when
     * isExternalFile is true, otherwise the temp folder.
     */
    private fun buildFilePath(
        mimeType: String?,
        extension: String?,
        suffix: String? = null,
        isExternalFile: Boolean = false
    ): String {
        val basePath = (
            if (isExternalFile)
                AppStorage.getAttachmentsDir()
            else
                AppStorage.getTempFolderPath()
            ) + File.separator + UUID.randomUUID()

        // Without a mime type only the given extension is used. ("x", "_thumb") gives
        // "<uuid>_thumb.x", and (null, null) gives "<uuid>".
        if (mimeType.isNullOrEmpty()) {
            if (!suffix.isNullOrEmpty()) {
                return if (!extension.isNullOrEmpty()) "$basePath$suffix.$extension" else "$basePath$suffix"
            }
            return if (!extension.isNullOrEmpty()) "$basePath.$extension" else basePath
        }

        // Without an explicit extension, derive it from the mime type
        val fileExtension = extension
            ?: MimeTypeUtils.getExtensionFromMimeType(mimeType)
            ?: return if (!suffix.isNullOrEmpty()) "$basePath$suffix" else basePath

        // With a mime type, a given extension still wins. ("image/png", "jpg") gives "<uuid>.jpg",
        // while ("image/png", null) uses MimeTypeUtils' extension for image/png.
        return if (!suffix.isNullOrEmpty()) "$basePath$suffix.$fileExtension" else "$basePath.$fileExtension"
    }

    private fun getFileExtension(
        uri: Uri? = null,
        originalPath: String? = null,
        mimeType: String? = null,
        defaultExtension: String? = null
    ): String? =
        uri?.let { safeUri ->
            var extension: String? = MimeTypeMap.getFileExtensionFromUrl(safeUri.toString())
            if (extension.isNullOrEmpty()) {
                extension = MimeTypeUtils.getExtensionFromMimeType(mimeType)
            }
            if (extension.isNullOrEmpty()) {
                extension = defaultExtension
            }
            extension
        }

    /**
     * Resolution order: the file name's extension (or the explicit extension when a file name
     * exists), then the content resolver's type for the uri, then the uri's own extension, then
     * the default. With neither a uri nor a file name the result is null, even when a default is
     * given.
     */
    private fun resolveMimeType(
        context: Context,
        uri: Uri? = null,
        extension: String? = null,
        fileName: String? = null,
        defaultMimeType: String? = null
    ): String? {
        if (uri == null && fileName.isNullOrEmpty()) return null

        var mimeType: String? = null
        if (!fileName.isNullOrEmpty()) {
            val fileExtension = extension
                ?: FileUtils.getFileExtension(fileName)?.ifEmpty { null }
                ?: MimeTypeMap.getFileExtensionFromUrl(fileName)
            if (fileExtension != null) {
                // Example: the file name "memo.m4a" gives the mime type MimeTypeUtils maps to
                // "m4a", and the uri is never queried.
                mimeType = MimeTypeUtils.getMimeTypeFromExtension(fileExtension)
            }
        }
        if (mimeType.isNullOrEmpty() && uri != null) {
            mimeType = context.contentResolver.getType(uri)
                ?: MimeTypeUtils.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
        }
        if (mimeType.isNullOrEmpty()) {
            mimeType = defaultMimeType
        }
        return mimeType
    }

    /**
     * Writes the stream to path, then derives the optional big thumbnail and the small thumbnail
     * from that saved copy. The stream is always closed here. IO and security errors are only
     * logged, and fetchMediaInfo detects a missing main file afterwards.
     */
    @Suppress("LongParameterList")
    private fun createAttachmentAndThumbnail(
        context: Context,
        stream: InputStream?,
        path: String?,
        thumbnailPath: String?,
        bigThumbnailPath: String?,
        extension: String?,
        saveMainFile: Boolean = true,
        orientation: Int = 0,
        isGif: Boolean = false
    ) {
        // A null stream returns at once, before anything is written.
        if (stream == null) {
            return
        }

        try {
            stream.use {
                if (saveMainFile) {
                    try {
                        // A partial main file is deleted before the error is rethrown, so the
                        // existence check in fetchMediaInfo sees no file. A null path returns
                        // early, and use still closes the stream.
                        SecureFileStorage().write(stream, path ?: return, false)
                    } catch (e: Exception) {
                        FileUtilImpl.deleteFile(path)
                        throw e
                    }
                }

                val image: Bitmap? =
                    if (bigThumbnailPath.isNullOrEmpty().not()) {
                        // A big thumbnail is only made when its path is set, which fetchMediaInfo
                        // does for video.
                        createBigVideoThumbnail(context, path, extension, bigThumbnailPath)
                    } else {
                        null
                    }

                thumbnailPath?.let {
                    // The small thumbnail reuses the big video frame when there is one. Otherwise
                    // it decodes the saved file, or its first frame for a GIF. It is then rotated
                    // by the Exif orientation, resized and compressed.
                    val thumbnail = (
                        image
                            ?: SecureFileStorage().read(path ?: return)?.use { input ->
                                if (!isGif) {
                                    BitmapFactory.decodeStream(input)
                                } else {
                                    BufferedInputStream(input).use { buffered -> GifDrawable(buffered).currentFrame }
                                }
                            }
                        )
                        ?.let { data ->
                            CommonUtil.rotateBitmap(orientation, data)
                                ?.let { img -> CommonUtil.resizeBitmapForThumbnail(context, img) }
                                ?.let { scaled -> CommonUtil.compressThumbnail(scaled) }
                                ?.bufferedData
                        }
                    // An undecodable image writes no thumbnail, while the main file is kept.
                    thumbnail?.let { bytes ->
                        SecureFileStorage().write(bytes, it, false)
                    }
                }
            }
        } catch (e: IOException) {
            Logger.w(Pair.create(TAG, "createAttachmentAndThumbnail"), TAG_ATTACHMENT, "IOException occurred")
        } catch (e: SecurityException) {
            Logger.w(Pair.create(TAG, "createAttachmentAndThumbnail"), TAG_ATTACHMENT, "SecurityException occurred")
        } catch (e: GeneralSecurityException) {
            Logger.w(
                Pair.create(TAG, "createAttachmentAndThumbnail"),
                TAG_ATTACHMENT,
                "GeneralSecurityException occurred"
            )
        }
    }
}
