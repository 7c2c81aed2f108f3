package storage

/** Names of the files the process attachments keep in the process storage. */
object DbUtil {

    /**
     * The name of an attachment's thumbnail: "thumb-" + the name up to its first dot + ".jpg", as
     * AddProcessImageAttachment stores it ("photo.png" gives "thumb-photo.jpg").
     */
    @JvmStatic
    fun getThumbnailName(attachmentName: String): String = "thumb-${attachmentName.split(".")[0]}.jpg"
}
