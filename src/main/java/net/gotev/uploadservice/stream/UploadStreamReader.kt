/*
 * Supplies a nullable InputStream to read from, together with its size as an Int.
 */
package net.gotev.uploadservice.stream

import java.io.InputStream

interface UploadStreamReader {
    fun read(): InputStream?
    val size: Int
}
