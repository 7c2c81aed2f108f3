package app.util

/**
 * Result of CommonUtil.copyNonLocalFile: the display name of the copied content and the path of
 * its copy in the attachments directory (both null until known).
 */
class ViewWrapper {
    @JvmField var fileName: Any? = null
    @JvmField var filePath: Any? = null
}
