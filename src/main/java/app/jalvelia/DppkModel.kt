/*
 * Holds three byte buffers and a message string; toString prints each field under the label
 * DPPKModel.
 */
package app.jalvelia

import java.nio.ByteBuffer

data class DppkModel(
    val value: ByteBuffer,
    val id: ByteBuffer,
    val rand: ByteBuffer,
    val iMessage: String) {

    override fun toString(): String {
        return "DPPKModel(value=$value, id=$id, rand=$rand, iMessage=$iMessage)"
    }
}
