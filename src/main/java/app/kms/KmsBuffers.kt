package app.kms

import java.nio.ByteBuffer

/**
 * Key material for the native KMS / SRTP layer travels in direct buffers. This is the app role of
 * toDirectByteBuffer as the MapUtils R8 merge had it; that merge cannot compile, so its
 * callers use this object instead.
 */
object KmsBuffers {

    /**
     * Copies the bytes into a new direct buffer. Throws on null input. The buffer's position is at
     * its end after put, so it must be flipped or rewound before it is read.
     */
    @JvmStatic
    fun toDirectByteBuffer(bytes: ByteArray?): ByteBuffer {
        return ByteBuffer.allocateDirect(bytes!!.size).put(bytes)
    }
}
