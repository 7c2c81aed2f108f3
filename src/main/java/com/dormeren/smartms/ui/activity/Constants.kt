package com.dormeren.smartms.ui.activity

/**
 * MIME types the screens of this package hand to the system file picker (BugReportActivity's
 * attachment picker offers photos, videos and PDF documents).
 */
object Constants {
    const val MIME_TYPE_PHOTO = "image/*"
    const val MIME_TYPE_VIDEO = "video/*"
    const val MIME_TYPE_PDF = "application/pdf"
}
