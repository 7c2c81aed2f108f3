/*
 * Holds the same three buffers plus a nullable csb buffer, message hash and Long timestamp;
 * toString prints null for any of the last three that are missing.
 */
package app.jalvelia

import java.nio.ByteBuffer

data class HashedDppkModel(
    val value: ByteBuffer,
    val id: ByteBuffer,
    val rand: ByteBuffer,
    val csb: ByteBuffer?,
    val iMessageHash: String?,
    val timestamp: Long?) {

    override fun toString(): String {
        return "HashedDPPKModel(value=$value, id=$id, rand=$rand, csb=$csb, iMessageHash=$iMessageHash, timestamp=$timestamp)"
    }
}
