/*
 * Turns an API-level Attachment into an AttachmentEntity by dispatching on its concrete subtype to
 * the matching AttachmentFactory builder. Any IOException from those builders becomes a null
 * result.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import app.data.entity.AttachmentEntity
import java.io.IOException

internal suspend fun createAttachmentEntity(attachment: Attachment, context: Context): AttachmentEntity? {
    try {
        // Contact alone gets an extra argument: a function object that, when invoked, reads and
        // stores the contact photo and returns its bytes and stored name.
        return when (attachment) {
            is Attachment.Image -> AttachmentFactory.image(context, attachment)
            is Attachment.Video -> AttachmentFactory.video(context, attachment)
            is Attachment.Audio -> AttachmentFactory.audio(context, attachment)
            is Attachment.Gif -> AttachmentFactory.gif(context, attachment)
            is Attachment.File -> AttachmentFactory.file(context, attachment)
            is Attachment.Location -> AttachmentFactory.location(context, attachment)
            is Attachment.Contact -> AttachmentFactory.contact(context, attachment,
                    AttachmentFactoryCreateAttachmentEntityContactPhoto(context, attachment))
            is Attachment.AudioClip -> AttachmentFactory.audioClip(context, attachment)
            is Attachment.Calendar -> AttachmentFactory.calendar(context, attachment)
            is Attachment.Setting -> AttachmentFactory.setting(context, attachment)
            is Attachment.Link -> AttachmentFactory.link(context, attachment)
            is Attachment.VoiceMail -> AttachmentFactory.voiceMail(context, attachment)
        }
    } catch (ex: IOException) {
        // Only IOException is mapped to null; other exceptions thrown by the builders reach the
        // caller.
        return null
    }
}
