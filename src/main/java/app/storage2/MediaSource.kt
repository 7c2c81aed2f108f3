package app.storage2

import android.media.MediaDataSource
import app.media2.ByteArrayHolder
import com.dormeren.smartms.lib.crypto.crypto.AlgorithmConstants
import androidx.security.crypto.EncryptedFile
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Lets MediaPlayer / MediaMetadataRetriever read a stored media file that is decrypted as it is
 * read: a file of the encrypted file store (SecureFileStorage) or an attachment encrypted with
 * AES/CTR under the attachment key (SecureFileStrategy). fileSize is the plain size of the media.
 * Reads go forward through one decrypting stream; a read before the current position reopens it.
 */
class MediaSource private constructor(
    private val opener: () -> InputStream,
    private val fileSize: Long
) : MediaDataSource() {

    private var stream: InputStream? = null
    private var streamPosition = 0L

    constructor(encryptedFile: EncryptedFile, fileSize: Long) :
        this({ encryptedFile.openFileInput() }, fileSize)

    constructor(key: ByteArrayHolder?, path: String?, fileSize: Long) :
        this({ openCtrStream(key!!, path!!) }, fileSize)

    @Synchronized
    @Throws(IOException::class)
    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        if (position >= fileSize) return -1
        var input = stream
        if (input == null || position < streamPosition) {
            input?.close()
            input = opener()
            stream = input
            streamPosition = 0L
        }
        while (streamPosition < position) {
            val skipped = input.skip(position - streamPosition)
            if (skipped <= 0) {
                if (input.read() == -1) return -1
                streamPosition++
            } else {
                streamPosition += skipped
            }
        }
        val count = input.read(buffer, offset, minOf(size.toLong(), fileSize - position).toInt())
        if (count > 0) streamPosition += count
        return count
    }

    override fun getSize(): Long = fileSize

    @Synchronized
    override fun close() {
        stream?.close()
        stream = null
        streamPosition = 0L
    }

    private companion object {
        /** The attachment cipher: AES/CTR from block 0, keyed with the HMAC-SHA256 of no data. */
        fun openCtrStream(key: ByteArrayHolder, path: String): InputStream {
            val hmac = Mac.getInstance(AlgorithmConstants.HMAC_SHA_256)
            hmac.init(SecretKeySpec(key.getData(), AlgorithmConstants.HMAC_SHA_256))
            val cipher = Cipher.getInstance(AlgorithmConstants.ALGORITHM_AES_CTR_NO_PADDING)
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(hmac.doFinal(), AlgorithmConstants.ALGORITHM_AES),
                IvParameterSpec(ByteArray(16))
            )
            return CipherInputStream(FileInputStream(path), cipher)
        }
    }
}
