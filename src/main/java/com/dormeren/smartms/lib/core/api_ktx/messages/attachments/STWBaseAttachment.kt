/*
 * Holds the fields shared by the message attachments, fills them from a stored AttachmentEntity,
 * and turns subclasses into the Attachment model through the toAttachment extension. Subclass
 * constructors run the entity constructor first, which copies the base columns and derives a
 * content Uri, then add their own fields and type code. Two kinds of equality sit side by side:
 * equals and hashCode identify an attachment by attachmentId only, while contentEquals compares
 * every stored field, and subclasses extend it to check their own fields too.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import android.net.Uri
import app.data.entity.AttachmentEntity
import app.json.JsonSerializer
import app.provider.ContentProviderHelper
import com.dormeren.smartms.lib.core.api.account.UriBuilderFactory
import com.dormeren.smartms.lib.core.api.account.UriFactory
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.data.item.LinkMetadataModel

abstract class STWBaseAttachment {
    /**
     * Filled from the entity's sortOrder, which is also the last path segment of the content and
     * thumbnail Uris.
     */
    var attachmentId: Int? = null
    var type: Int? = null
    var serverId: String? = null
    var transferType: Int? = null
    var mimeType: String? = null
    var uri: Uri? = null
    var size: Long? = null
    var status: Int? = null
    var bytesTransfered: Long = 0
    var removedReason: Int? = null
    var requestId: String? = null

    constructor()

    constructor(attachmentEntity: AttachmentEntity) : this() {
        attachmentId = attachmentEntity.sortOrder
        serverId = attachmentEntity.serverId
        transferType = attachmentEntity.transferType.toInt()
        mimeType = attachmentEntity.attachmentMimeType
        uri = getAttachmentUri(attachmentEntity)
        size = attachmentEntity.attachmentSize
        status = attachmentEntity.attachmentStatus.toInt()
        bytesTransfered = attachmentEntity.bytesTransfered
        removedReason = attachmentEntity.attachmentRemovedReason.toInt()
        requestId = attachmentEntity.requestId
    }

    /**
     * Each field block treats two nulls as equal and a null against a non-null as different, so
     * any mismatch returns false, and true means every base field matches.
     */
    open fun contentEquals(other: STWBaseAttachment?): Boolean {
        if (this === other) return true
        // Needs the exact runtime class, so two different subclasses never match even when all
        // their base fields are equal.
        if (other == null || javaClass != other.javaClass) return false

        if (attachmentId != null) {
            if (attachmentId != other.attachmentId) {
                return false
            }
        } else if (other.attachmentId != null) {
            return false
        }

        if (type != null) {
            if (type != other.type) {
                return false
            }
        } else if (other.type != null) {
            return false
        }

        if (serverId != null) {
            if (serverId != other.serverId) {
                return false
            }
        } else if (other.serverId != null) {
            return false
        }

        if (transferType != null) {
            if (transferType != other.transferType) {
                return false
            }
        } else if (other.transferType != null) {
            return false
        }

        if (mimeType != null) {
            if (mimeType != other.mimeType) {
                return false
            }
        } else if (other.mimeType != null) {
            return false
        }

        if (uri != null) {
            if (uri != other.uri) {
                return false
            }
        } else if (other.uri != null) {
            return false
        }

        if (size != null) {
            if (size != other.size) {
                return false
            }
        } else if (other.size != null) {
            return false
        }

        if (status != null) {
            if (status != other.status) {
                return false
            }
        } else if (other.status != null) {
            return false
        }

        // bytesTransfered is a non-null Long with default 0, so it is compared directly with no
        // null handling.
        if (bytesTransfered != other.bytesTransfered) return false

        if (removedReason != null) {
            if (removedReason != other.removedReason) {
                return false
            }
        } else if (other.removedReason != null) {
            return false
        }

        if (requestId != null) {
            if (requestId != other.requestId) {
                return false
            }
        } else if (other.requestId != null) {
            return false
        }

        return true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Identity is the exact class plus attachmentId; two attachments of the same class that
        // both have a null id are equal.
        if (javaClass != other?.javaClass) return false

        val that = other as STWBaseAttachment?

        return if (attachmentId != null) {
            // that is non-null here because the class check above already rejects a null other.
            attachmentId == that!!.attachmentId
        } else that!!.attachmentId == null

    }

    override fun hashCode(): Int {
        // Matches equals: both depend only on attachmentId, and a null id hashes to 0.
        return if (attachmentId != null) attachmentId!!.hashCode() else 0
    }

    /**
     * Gives a content-scheme Uri built from the provider authority, the segment "attach" and the
     * sortOrder, but only when the entity has a non-empty original path, a size other than 0 and a
     * sortOrder that is neither null nor 0; e.g. sortOrder 42 gives "42" as the last segment. Any
     * failed check returns null.
     */
    internal fun getAttachmentUri(attachmentEntity: AttachmentEntity): Uri? {
        if (attachmentEntity.originalPath?.isNotEmpty() == true) {
            if (attachmentEntity.attachmentSize != 0L) {
                if (attachmentEntity.sortOrder != null && attachmentEntity.sortOrder != 0) {
                    return UriFactory.buildUri(
                        UriBuilderFactory.createSchemeBuilder("content"),
                        ContentProviderHelper.authority,
                        "attach",
                        attachmentEntity.sortOrder.toString()
                    )
                }
            }
        }
        return null
    }

    /**
     * Same scheme and authority as getAttachmentUri but with the "thumb" segment, and keyed on a
     * non-empty thumbnail path instead of the original path.
     */
    internal fun getAttachmentThumbnailUri(attachmentEntity: AttachmentEntity): Uri? {
        if (attachmentEntity.thumbnailPath?.isNotEmpty() == true) {
            // Only type 4 attachments get a thumbnail without a stored size
            if (attachmentEntity.type != 4L
                && attachmentEntity.attachmentSize == 0L
            ) {
                return null
            }
            // A null or 0 sortOrder gives no thumbnail Uri even when the path and size checks
            // pass.
            if (attachmentEntity.sortOrder != null && attachmentEntity.sortOrder != 0) {
                return UriFactory.buildUri(
                    UriBuilderFactory.createSchemeBuilder("content"),
                    ContentProviderHelper.authority,
                    "thumb",
                    attachmentEntity.sortOrder.toString()
                )
            }
        }
        return null
    }
}

/**
 * Maps each listed attachment subclass to its Attachment model variant; a subclass not listed
 * returns null, and so does a link whose type is not VIDEO_CONFERENCE, MEETING_ROOMS or
 * CHANNEL_INVITATION.
 */
fun STWBaseAttachment.toAttachment(): Attachment? {
    // Video uses bigThumbnailUri when present and falls back to thumbnailUri; location latitude,
    // longitude and accuracy are parsed from text, and any value that does not parse becomes null;
    // voice mails map to the same AudioClip variant as audio clips.
    return when (this) {
        is STWImageAttachment -> Attachment.Image(uri)
        is STWVideoAttachment -> Attachment.Video(
            uri = uri,
            thumbnailUri = bigThumbnailUri ?: thumbnailUri
        )
        is STWAudioAttachment -> Attachment.Audio(uri = uri)
        is STWAudioClipAttachment -> Attachment.AudioClip(
            uri,
            size,
            null,
            mimeType,
            duration
        )
        is STWLocationAttachment -> Attachment.Location(
            thumbUri = thumbnailUri,
            latitude = latitude.toDoubleOrNull(),
            longitude = longitude.toDoubleOrNull(),
            accuracy = accuracy.toFloatOrNull(),
            address = address,
            locationsList = locationsList
        )
        is STWContactAttachment -> Attachment.Contact(
            firstName = firstName,
            lastName = lastName,
            contactName = name,
            photoUri = photoUri,
            jobTitle = jobTitle,
            companyName = company,
            email = email,
            website = website,
            mobileNumberList = mobileNumberList
        )
        is STWCalendarAttachment -> Attachment.Calendar(
            startDate = startDatetimeStamp,
            endDate = endDateTimeStamp,
            creationDate = creationDateTimeStamp,
            title = title,
            description = description,
            location = location,
            sequence = sequence,
            meetingRoomType = meetingRoomType,
            isMeetingRoom = isMeetingRoom,
            isVideoConference = isVideoConference
        )
        is STWSettingAttachment -> Attachment.Setting(
            uri = uri,
            title = this.title
        )
        is STWFileAttachment -> Attachment.File(uri = uri)
        is STWGifAttachment -> Attachment.Gif(uri = uri)
        is STWVoiceMailAttachment -> Attachment.AudioClip(
            uri,
            size,
            null,
            mimeType,
            duration
        )
        is STWLinkAttachment -> when (linkType) {
            // Both conference-style link types store meetingRoomType in the serialized metadata,
            // while channel invitations below store reference instead; DEFAULT links fall through
            // to else and give null.
            LinkType.VIDEO_CONFERENCE,
            LinkType.MEETING_ROOMS,
            -> Attachment.Link(
                link = link,
                extra = JsonSerializer().toJson(
                    LinkMetadataModel().apply {
                        // The labeled receiver is needed because inside apply the plain names
                        // resolve to the LinkMetadataModel first, so a bare link = link would
                        // assign the model's field to itself.
                        link = this@toAttachment.link
                        title = this@toAttachment.title
                        description = this@toAttachment.description
                        linkType = this@toAttachment.linkType
                        meetingRoomType = this@toAttachment.meetingRoomType
                        status = linkStatus
                    }
                )
            )
            // Channel invitations serialize reference and the link status but no meetingRoomType.
            LinkType.CHANNEL_INVITATION -> Attachment.Link(
                link = link,
                extra = JsonSerializer().toJson(
                    LinkMetadataModel().apply {
                        link = this@toAttachment.link
                        title = this@toAttachment.title
                        description = this@toAttachment.description
                        linkType = this@toAttachment.linkType
                        reference = this@toAttachment.reference
                        status = linkStatus
                    }
                )
            )
            else -> null
        }
        else -> null
    }
}
