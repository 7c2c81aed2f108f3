/*
 * Describes a stored file by path, optional name, MIME type and size.
 */
package app.data.entity

data class FileInfoEntity(
    var id: Int?,
    val path: String,
    val name: String?,
    val mimeType: String,
    val size: Long
)
