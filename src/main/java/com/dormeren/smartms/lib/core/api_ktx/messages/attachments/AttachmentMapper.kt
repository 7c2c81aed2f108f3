/*
 * Converts attachments in two directions: a BaseAttachment item becomes a stored AttachmentEntity,
 * and an AttachmentEntity, given directly or taken from a message holder, becomes an STW
 * attachment subclass. The AttachmentTypes code picks the branch both ways; it is stored as a Long
 * so toSTWAttachment switches on the same numbers. Type-specific fields with no entity column are
 * packed into the JSON string extra, which the STW constructors receive along with the rest of the
 * entity. toAttachmentEntity builds on the item's existing extra, except for location and link,
 * whose extra is replaced by a serialized model.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import app.data.entity.AttachmentEntity
import app.data.entity.LiteMessageApiHolder
import app.data.entity.MessageApiHolder
import app.media.StringUtil
import app.json.JsonSerializer
import app.util.StringUtils
import com.dormeren.smartms.lib.core.data.item.AudioAttachment
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment
import com.dormeren.smartms.lib.core.data.item.GifAttachment
import com.dormeren.smartms.lib.core.data.item.LinkAttachment
import com.dormeren.smartms.lib.core.data.item.LinkMetadataModel
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import com.dormeren.smartms.lib.core.data.item.LocationItem
import com.dormeren.smartms.lib.core.data.item.SettingAttachment
import com.dormeren.smartms.lib.core.data.item.VCardAttachment
import com.dormeren.smartms.lib.core.data.item.VideoAttachment
import com.dormeren.smartms.lib.core.data.item.VoiceMailAttachment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AttachmentMapper {
    /**
     * Returns null for a null item. Otherwise it copies the common fields one to one, converting
     * the Int codes for type, transfer type, status and removed reason to Long.
     */
    fun toAttachmentEntity(attachmentItem: BaseAttachment?): AttachmentEntity? {

        if (attachmentItem == null) return null

        var jsonObject: JSONObject? = null
        var extra = attachmentItem.extra
        try {
            // A null or empty extra starts a fresh object. A non-empty extra that is not valid
            // JSON throws here, so the catch leaves extra as the item's original string.
            jsonObject = if (extra == null || extra.isEmpty()) JSONObject() else JSONObject(extra)
            // Branches are tested in order on attachmentType. Branches that re-serialize
            // jsonObject keep every key from the old extra unless the same key is put again.
            when {
                // With a blank fileName nothing is written, so extra stays the item's original
                // string.
                attachmentItem.attachmentType == AttachmentTypes.IMAGE -> if (!StringUtil.isBlank(attachmentItem.fileName)) {
                    jsonObject.put("fileName", attachmentItem.fileName)
                    extra = jsonObject.toString()
                }
                // Video always re-serializes, adding the thumbnail path and fileName only when
                // they are not blank; the key is written exactly as spelled here, so any reader of
                // extra must use the same string.
                attachmentItem.attachmentType == AttachmentTypes.VIDEO -> {
                    val videoAttachmentItem = attachmentItem as VideoAttachment
                    if (!StringUtil.isBlank(videoAttachmentItem.bigThumbnail)) {
                        jsonObject.put("big_thumabnail_path", videoAttachmentItem.bigThumbnail)
                    }
                    if (!StringUtil.isBlank(videoAttachmentItem.fileName)) {
                        jsonObject.put("fileName", videoAttachmentItem.fileName)
                    }
                    extra = jsonObject.toString()
                }
                // For audio, fileName is the title, or the non-null result of StringUtils.join on
                // title, "@" and artist when an artist is present. With no title, no fileName key
                // is added, but extra is still re-serialized.
                attachmentItem.attachmentType == AttachmentTypes.AUDIO -> {
                    val audioAttachmentItem = attachmentItem as AudioAttachment
                    if (audioAttachmentItem.title != null) {
                        var fileName = audioAttachmentItem.title
                        val artist = audioAttachmentItem.artist
                        if (artist != null) {
                            val title = StringUtils.join(fileName, "@", artist)
                            title?.let { fileName = it }
                        }
                        jsonObject.put("fileName", fileName)
                    }
                    extra = jsonObject.toString()
                }
                // Location ignores jsonObject and any old extra: extra becomes the JsonSerializer
                // output of a fresh LocationItem.
                attachmentItem.attachmentType == AttachmentTypes.LOCATION -> {
                    val locationItem = LocationItem()
                    locationItem.address = (attachmentItem as LocationAttachment).address
                    locationItem.latitude = attachmentItem.latitude
                    locationItem.longitude = attachmentItem.longitude
                    locationItem.isAddressType = attachmentItem.isAddressType
                    // List, title and content are copied only for a non-empty locationsList;
                    // otherwise they keep LocationItem's defaults.
                    if (attachmentItem.locationsList != null && !attachmentItem.locationsList!!.isEmpty()) {
                        locationItem.locationsList = attachmentItem.locationsList
                        locationItem.title = attachmentItem.title
                        locationItem.content = attachmentItem.content
                    }
                    extra = JsonSerializer().toJson(locationItem)
                }
                // Contact fields are put even when null; JSONObject.put with a null value removes
                // that key, so a null field also drops any old value stored under it.
                attachmentItem.attachmentType == AttachmentTypes.CONTACT -> {
                    jsonObject.put("contactFirstName", (attachmentItem as VCardAttachment).firstName)
                    jsonObject.put("contactLastName", (attachmentItem as VCardAttachment).lastName)
                    jsonObject.put("contactName", (attachmentItem as VCardAttachment).contactName)
                    jsonObject.put("contactPhotoUri", (attachmentItem as VCardAttachment).contactPhotoUri)
                    jsonObject.put("contactJobTitle", (attachmentItem as VCardAttachment).contactJobTitle)
                    jsonObject.put("contactCompany", (attachmentItem as VCardAttachment).contactCompany)

                    // The mobile numbers are stored as the string form of a JSONArray rather than
                    // a nested array, and only when the list is non-null.
                    if ((attachmentItem as VCardAttachment).contactMobileNumberList != null)
                        jsonObject.put("contactMobileNumber",
                                JSONArray((attachmentItem as VCardAttachment).contactMobileNumberList).toString())


                    jsonObject.put("contactEmail", (attachmentItem as VCardAttachment).contactEmail)
                    jsonObject.put("contactWebsite", (attachmentItem as VCardAttachment).contactWebsite)

                    extra = jsonObject.toString()
                }
                // Calendar serializes the event item, parses it back and copies each top-level key
                // into jsonObject. Event fields therefore overwrite same-named keys from the old
                // extra, while other old keys survive.
                attachmentItem.attachmentType == AttachmentTypes.CALENDAR -> {
                    val objectSt = JsonSerializer().toJson((attachmentItem as CalendarAttachment).calendarEventItem)
                    val objectFinal = JSONObject(objectSt)
                    // The serialized event must be a JSON object; otherwise the JSONObject
                    // constructor above throws and extra stays unchanged.
                    objectFinal.keys().forEach {
                        jsonObject.put(it, objectFinal.get(it))
                    }
                    extra = jsonObject.toString()
                }
                // File and document share one rule: fileName is added only when it is not blank;
                // otherwise extra is left as the original string.
                attachmentItem.attachmentType == AttachmentTypes.FILE
                        || attachmentItem.attachmentType == AttachmentTypes.DOCUMENT -> if (!StringUtil.isBlank(attachmentItem.fileName)) {
                    jsonObject.put("fileName", attachmentItem.fileName)
                    extra = jsonObject.toString()
                }
                // Gif adds lowGifFrameFile and fileName only when they are not blank, but it
                // always re-serializes.
                attachmentItem.attachmentType == AttachmentTypes.GIF -> {
                    val gifAttachment = attachmentItem as GifAttachment
                    if (!StringUtil.isBlank(gifAttachment.lowGifFramePath)) {
                        jsonObject.put("lowGifFrameFile", gifAttachment.lowGifFramePath)
                    }
                    if (!StringUtil.isBlank(gifAttachment.fileName)) {
                        jsonObject.put("fileName", gifAttachment.fileName)
                    }
                    extra = jsonObject.toString()
                }
                // Like location, link discards the old extra and writes a serialized
                // LinkMetadataModel; thumbnailUrl goes into the model's thumbnail field.
                attachmentItem.attachmentType == AttachmentTypes.LINK -> {
                    val linkMetadataModel = LinkMetadataModel()
                    val linkModel = attachmentItem as LinkAttachment
                    linkMetadataModel.description = linkModel.description
                    linkMetadataModel.link = linkModel.link
                    linkMetadataModel.title = linkModel.title
                    linkMetadataModel.status = linkModel.status
                    linkMetadataModel.linkType = linkModel.linkType
                    linkMetadataModel.reference = linkModel.reference
                    linkMetadataModel.meetingRoomType = linkModel.meetingRoomType
                    linkMetadataModel.thumbnail = linkModel.thumbnailUrl

                    extra = JsonSerializer().toJson(linkMetadataModel)
                }
                // Audio clip writes wasPlayed and duration unconditionally; voicemail below writes
                // only duration.
                attachmentItem.attachmentType == AttachmentTypes.AUDIO_CLIP -> {
                    jsonObject.put("wasPlayed", (attachmentItem as AudioClipAttachment).wasPlayed)
                    jsonObject.put("duration", (attachmentItem as AudioClipAttachment).duration)
                    extra = jsonObject.toString()
                }
                attachmentItem.attachmentType == AttachmentTypes.VOICEMAIL -> {
                    jsonObject.put("duration", (attachmentItem as VoiceMailAttachment).duration)
                    extra = jsonObject.toString()
                }
                else -> {
                    // Any type not matched above, including SETTING, is read as a
                    // SettingAttachment for fileName and title.
                    jsonObject.put("fileName", (attachmentItem as SettingAttachment).fileName)
                    jsonObject.put("title", (attachmentItem as SettingAttachment).title)
                    extra = jsonObject.toString()
                }
            }

        } catch (e: JSONException) {
            // keeps the extra built so far
        }

        // extra here is either the item's original string or the value set by the matched branch,
        // if that branch finished without a JSONException.
        val attachmentEntity = AttachmentEntity(
                serverId = attachmentItem.serverId,
                type = attachmentItem.attachmentType.toLong(),
                transferType = attachmentItem.transferType.toLong(),
                attachmentMimeType = attachmentItem.mimeType,
                originalPath = attachmentItem.attachmentPath,
                thumbnailPath = attachmentItem.thumbnailPath,
                attachmentSize = attachmentItem.attachmentSize,
                bytesTransfered = attachmentItem.bytesTransfered,
                attachmentStatus = attachmentItem.attachmentStatus.toLong(),
                extra = extra,
                attachmentRemovedReason = attachmentItem.attachmentRemovedReason.toLong(),
                requestId = attachmentItem.requestId
        )

        // sortOrder is set only from a non-null, non-empty attachmentId, parsed with toInt: an id
        // of "3" gives sortOrder 3, while a non-numeric id makes toInt throw.
        attachmentItem.attachmentId?.let {
            if (!it.isEmpty()) {
                attachmentEntity.sortOrder = attachmentItem.attachmentId?.toInt()
            }
        }

        return attachmentEntity
    }

    /**
     * Picks the STW subclass from the stored Long type and passes it the whole entity. For
     * example, type 14 (DOCUMENT) and type 9 (FILE) both give STWFileAttachment.
     */
    fun toSTWAttachment(attachmentEntity: AttachmentEntity): STWBaseAttachment {
        val mappedAttachment: STWBaseAttachment = when (attachmentEntity.type) {
            AttachmentTypes.IMAGE.toLong() -> STWImageAttachment(attachmentEntity)
            AttachmentTypes.VIDEO.toLong() -> STWVideoAttachment(attachmentEntity)
            AttachmentTypes.AUDIO.toLong() -> STWAudioAttachment(attachmentEntity)
            AttachmentTypes.LOCATION.toLong() -> STWLocationAttachment(attachmentEntity)
            AttachmentTypes.CONTACT.toLong() -> STWContactAttachment(attachmentEntity)
            AttachmentTypes.CALENDAR.toLong() -> STWCalendarAttachment(attachmentEntity)
            AttachmentTypes.FILE.toLong(),
            AttachmentTypes.DOCUMENT.toLong() -> STWFileAttachment(attachmentEntity)
            AttachmentTypes.GIF.toLong() -> STWGifAttachment(attachmentEntity)
            AttachmentTypes.LINK.toLong() -> STWLinkAttachment(attachmentEntity)
            AttachmentTypes.AUDIO_CLIP.toLong() -> STWAudioClipAttachment(attachmentEntity)
            AttachmentTypes.VOICEMAIL.toLong() -> STWVoiceMailAttachment(attachmentEntity)
            // SETTING and any code not listed, such as 6, both produce STWSettingAttachment.
            AttachmentTypes.SETTING.toLong() -> STWSettingAttachment(attachmentEntity)
            else -> STWSettingAttachment(attachmentEntity)
        }
        return mappedAttachment
    }

    /**
     * Returns null when the message holder carries no attachment entity; otherwise defers to the
     * entity overload.
     */
    fun toSTWAttachment(messageApiHolder: MessageApiHolder): STWBaseAttachment? =
            messageApiHolder.attachmentEntity?.let { toSTWAttachment(it) }

    /**
     * Same as the overload above, for the lite message holder.
     */
    fun toSTWAttachment(liteMessageApiHolder: LiteMessageApiHolder): STWBaseAttachment? =
            liteMessageApiHolder.attachmentEntity?.let { toSTWAttachment(it) }
}
