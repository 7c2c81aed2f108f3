/*
 * Shared constants for the messaging screens: integer codes for the attachment, selection, preview
 * and forwarding flows, and string keys naming conversation ids, selected phones and
 * conversations, forwarded content, search state and media preview data.
 */
package com.dormeren.smartms.messaging.util

object MessagingConstant {
    /**
     * Each integer code is distinct; a new code must not reuse a listed value, or two flows would
     * match the same value.
     */
    const val LOCATION = 1
    const val CALENDAR = 2
    const val CAMERA = 3
    const val GALLERY = 4
    const val VIDEO_GALLERY = 5
    const val VIDEO_CAMERA = 6
    const val AUDIO = 7
    const val FILE = 8
    const val DOCUMENT = 9
    const val CONTACT_VCARD = 10
    const val SELECT_CONTACT = 11
    const val MEDIA_PREVIEW = 12
    const val SELECT_ADMINS_AND_LEAVE = 13
    const val SELECT_CONTACT_TO_FORWARD = 14
    const val SELECT_CONVERSATION = 16

    /**
     * Writers and readers must use the same key, so renaming a value breaks any lookup that still
     * uses the old string.
     */
    const val CONVERSATION_ID = "conversation_id"
    const val SELECTED_PHONES = "selected_phones"
    const val SELECTED_CONVERSATION = "selected_conversations"
    const val FORWARDED_MESSAGE = "forwarded_message"
    const val FORWARDED_MESSAGE_IDS = "forwarded_message_ids"
    const val FORWARDED_ATTACHMENT_URI = "forwarded_attachment_uri"
    const val FORWARDED_ATTACHMENT_ID = "forwarded_attachment_id"
    const val SEARCH_CONTENT = "search_content"
    const val SEARCH_POSITION = "search_position"
    const val SEARCH_MESSAGE_ID = "search_message_id"
    const val SEARCH_MESSAGE_POSITION = "search_message_position"

    const val CONTACTS = "contacts"

    const val NEED_BACK_TO_MAIN_ACTIVITY = "need_back_to_main_activity"

    const val EXTRA_MEDIA_PREVIEW_ATTACHMENT_URI = "extra_media_preview_attachment_uri"
    const val EXTRA_MEDIA_PREVIEW_CAPTION = "extra_media_preview_caption"
    const val EXTRA_MEDIA_PREVIEW_SEND_TYPE = "extra_media_preview_send_type"
}
