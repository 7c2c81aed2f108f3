package app.messages

/**
 * The screen that MessageResolver.handleShareIntent loads a shared attachment for (MediaPreviewActivity),
 * passed beside its IAttachmentLoaderCallback; the handler calls no member of it.
 */
interface AttachmentLoaderListener
