package util

/**
 * The file extension of the document MIME types the app shows an icon for (app.util.MimeIcons),
 * for those Android's MimeTypeMap may not know; DocsItemView falls back to MimeTypeMap for others.
 */
object MimeTypeTable {
    @JvmField
    val extensionsByMimeType: Map<String, String> = hashMapOf(
        "application/pdf" to "pdf",
        "application/rtf" to "rtf",
        "text/rtf" to "rtf",
        "text/csv" to "csv",
        "text/plain" to "txt",
        "application/msword" to "doc",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document" to "docx",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.template" to "dotx",
        "application/vnd.ms-word.document.macroEnabled.12" to "docm",
        "application/vnd.ms-word.template.macroEnabled.12" to "dotm",
        "application/vnd.ms-excel" to "xls",
        "application/msexcel" to "xls",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" to "xlsx",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.template" to "xltx",
        "application/vnd.ms-excel.sheet.macroEnabled.12" to "xlsm",
        "application/vnd.ms-excel.template.macroEnabled.12" to "xltm",
        "application/vnd.ms-excel.addin.macroEnabled.12" to "xlam",
        "application/vnd.ms-excel.sheet.binary.macroEnabled.12" to "xlsb",
        "application/vnd.ms-powerpoint" to "ppt",
        "application/mspowerpoint" to "ppt",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation" to "pptx",
        "application/vnd.openxmlformats-officedocument.presentationml.slideshow" to "ppsx",
        "application/vnd.openxmlformats-officedocument.presentationml.template" to "potx",
        "application/vnd.ms-powerpoint.presentation.macroEnabled.12" to "pptm",
        "application/vnd.ms-powerpoint.slideshow.macroEnabled.12" to "ppsm",
        "application/vnd.ms-powerpoint.template.macroEnabled.12" to "potm",
        "application/vnd.ms-powerpoint.addin.macroEnabled.12" to "ppam",
        "application/vnd.oasis.opendocument.text" to "odt",
        "application/vnd.oasis.opendocument.text-template" to "ott",
        "application/vnd.oasis.opendocument.text-master" to "odm",
        "application/vnd.oasis.opendocument.text-web" to "oth",
        "application/vnd.oasis.opendocument.spreadsheet" to "ods",
        "application/vnd.oasis.opendocument.spreadsheet-template" to "ots",
        "application/vnd.oasis.opendocument.presentation" to "odp",
        "application/vnd.oasis.opendocument.presentation-template" to "otp",
        "application/x-iwork-keynote-sffkey" to "key",
        "application/x-iwork-numbers-sffnumbers" to "numbers"
    )
}
