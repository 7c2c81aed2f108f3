package buffers

import java.nio.ByteBuffer

/** A new buffer holding these bytes, positioned after them (flip it before reading). */
fun ByteArray.toByteBuffer(): ByteBuffer = ByteBuffer.allocate(size).put(this)
