/*
 * Runs the shared encryption and decryption of message text and attachments, leaving key retrieval
 * and the algorithm choice to subclasses. Both directions follow the same order. First obtain a
 * DppkModel (getOrCreateDPPK to encrypt, deriveKey to decrypt). Then build associated data from
 * the algorithm, key id and message uuid, derive the DPCK from the DPPK, and pass each present
 * part through the agent's MCData cipher. Text travels as Base64 of the ciphertext and attachments
 * as raw bytes. The helper steps catch and log their exceptions and return null.
 */
package kms

import android.util.Pair
import app.crypto.EncryptModel
import app.jalvelia.DppkModel
import app.media.CommonUtil
import app.kms.KmsBuffers
import com.dormeren.mikeysakke.Agent
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/**
 * tag is handed in by subclasses: KmsRepositoryImpl passes it to its source to fetch the group
 * key, and the ad hoc subclass passes null.
 */
abstract class KmsRepository(val tag : Any?) {

    abstract val algorithm : Int

    // Returns the DPPK used to encrypt, or null when it cannot be obtained.
    abstract suspend fun getOrCreateDPPK(): DppkModel?

    abstract suspend fun deriveKey(dppkId: String?, imessage: ByteBuffer?): DppkModel?

    abstract suspend fun needsKeyEncoding(): Boolean

    /**
     * Returns decrypted text and attachment bytes. The result is null when there is nothing to
     * decrypt or the associated data or DPCK cannot be built. When no key is found, the
     * still-encrypted pair comes back unchanged. A part whose cipher call fails comes back null
     * while the other may still succeed.
     */
    suspend fun decrypt(encryptedContent: EncryptModel): Pair<String?, ByteArray?>? {
        if (encryptedContent.cipherText == null && encryptedContent.cipherAttachment == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "KMSRepository",
                    "decrypt"
                ), "KMS", "no content and no attachment to decrypt !"
            )
            return null
        }
        // The Base64 key id is copied into a direct buffer whose position ends at its size. It
        // goes to deriveKey as imessage, while the model's I-message string goes in as dppkId. A
        // null keyId gives a null buffer, for which both subclasses find no key.
        val keyId =  encryptedContent.keyId?.let { dppIdBase64 ->
            val dppIdByte = CommonUtil.decodeBase64(dppIdBase64)
            val buf = ByteBuffer.allocateDirect(dppIdByte.size)
            buf.put(dppIdByte)
        }

        val dppk = deriveKey(encryptedContent.iMessage, keyId)
        if (dppk == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "KMSRepository",
                    "decrypt"
                ), "KMS", "Unable to retrieve the DDPK !"
            )
            return Pair(encryptedContent.cipherText, encryptedContent.cipherAttachment)
        }
        val associatedData =
            computeAssociatedData(algorithm, dppk.id, encryptedContent.uuid) ?: return null
        val dpck = derivateKey(dppk) ?: return null

        val textContent = encryptedContent.cipherText?.let {
            val cryptoContent = KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(it))
            decryptContent(algorithm, cryptoContent, associatedData, dpck)
        }

        val attachmentContent: ByteBuffer? = encryptedContent.cipherAttachment?.let {
            val attachmentBuffer: ByteBuffer = ByteBuffer.allocateDirect(it.size).put(it)
            decryptContent(algorithm, attachmentBuffer, associatedData, dpck)
        }

        // The text buffer is duplicated before rewinding so its own position is untouched. The
        // attachment buffer is rewound in place and read over its full capacity.
        return Pair(
            textContent?.duplicate()?.apply { position(0) }?.let { StandardCharsets.UTF_8.decode(it).toString() },
            attachmentContent?.let {
                it.position(0)
                val bytes = ByteArray(it.capacity())
                it.get(bytes)
                bytes
            })
    }


    /**
     * Returns null when both parts are absent or a key step fails. A part whose cipher call fails
     * stays null in the model while the I-message and key id are still filled.
     */
    suspend fun encrypt(
        textContent: String?,
        attachmentContent: ByteArray?,
        uuid: String,
    ): EncryptModel? {

        if (textContent == null && attachmentContent == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "KMSRepository",
                    "encrypt"
                ), "KMS", "no content and no attachment to encrypt !"
            )
            return null
        }

        val dppk = getOrCreateDPPK() ?: return null

        // The uuid is trimmed here, but decrypt rebuilds the associated data from the model's uuid
        // field, so both must give the same bytes for decryption to succeed.
        val associatedData =
            computeAssociatedData(algorithm, dppk.id, uuid.trim()) ?: return null
        val dpck = derivateKey(dppk) ?: return null

        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "KMSRepository",
                "encrypt"
            ), "KMS", "try to encrypt : text content = ${if (textContent.isNullOrEmpty()) "false" else "true"} - attachment = ${(attachmentContent!=null)}"
        )

        val cryptedTextBuffer: ByteBuffer? = textContent?.let {
            // Text is trimmed and UTF-8 encoded first, so leading and trailing whitespace does not
            // survive the round trip.
            val cryptoContent = KmsBuffers.toDirectByteBuffer(it.trim().toByteArray(StandardCharsets.UTF_8))
            encryptContent(algorithm,cryptoContent, associatedData, dpck)
        }

        val cryptedAttachmentBuffer: ByteBuffer? = attachmentContent?.let {
            val attachmentContentEncrypted = KmsBuffers.toDirectByteBuffer(it)
            encryptContent(algorithm,attachmentContentEncrypted, associatedData, dpck)
        }



        return EncryptModel(
            cipherText = cryptedTextBuffer?.let {
                CommonUtil.encodeBufferToBase64(it)
            },

            cipherAttachment = cryptedAttachmentBuffer?.let {
                it.position(0)
                val bytes = ByteArray(it.capacity())
                it.get(bytes)
                bytes
            },
            uuid = uuid,
            iMessage = dppk.iMessage,
            keyId = if (needsKeyEncoding()) CommonUtil.encodeBufferToBase64(dppk.id) else null
        )
    }


    companion object {
        /**
         * Hashes the UTF-8 bytes with SHA-256 and keeps the last 32 hex digits, the low 128 bits.
         * BigInteger drops leading zero digits, so the result is shorter than 32 only if the
         * digest value is below 16^31.
         */
        fun sha256Hex(iMessage: String): String {
            val bytes = MessageDigest.getInstance("SHA-256").digest(iMessage.toByteArray())
            return BigInteger(1, bytes).toString(16).takeLast(32)
        }

        private fun computeAssociatedData(
            algorithm: Int,
            targetEntityId: ByteBuffer,
            messageId: String?,
        ): ByteBuffer? {
            return try {
                // Rewinding lets the agent read the key id from its start even after earlier calls
                // moved its position. messageId!! turns a null uuid into an exception, which the
                // catch turns into null.
                targetEntityId.rewind()
                val messageIdBuffer = KmsBuffers.toDirectByteBuffer(messageId!!.toByteArray(StandardCharsets.UTF_8))

                messageIdBuffer.apply { rewind() }
                val ad = Agent.generateAssociatedDataForMCDataGCM(
                    algorithm,
                    targetEntityId,
                    messageIdBuffer
                )

                ad
            } catch (e: Exception) {
                STWLoggerHelper.LOGGER.e(
                    Pair.create(
                        "KMSRepository",
                        "computeAssociatedData"
                    ), e, "KMS", "Exception when trying to generate associated data!"
                )
                null
            }
        }

        // Derives the DPCK from the DPPK and its id.
        private fun derivateKey(dppk: DppkModel): ByteBuffer? {
            // A null here makes encrypt and decrypt both return null.
            return try {
                Agent.derivateDppkToDpck(dppk.id, dppk.value)
            } catch (e: Exception) {
                STWLoggerHelper.LOGGER.e(
                    Pair.create(
                        "KMSRepository",
                        "derivateKey"
                    ), e, "KMS", "Exception when trying to derivate DPCK key!"
                )
                null
            }
        }

        private fun decryptContent(
            algorithm : Int,
            cryptedContent: ByteBuffer,
            associatedData: ByteBuffer,
            dpck: ByteBuffer,
        ): ByteBuffer? {
            return try {

                val clearContent =
                    Agent.decryptMCData(algorithm, dpck, cryptedContent, associatedData)
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "KMSRepository",
                        "decryptContent"
                    ), "KMS", "decryptMCData : cypher content = $cryptedContent - clear content = $clearContent"
                )

                clearContent
            } catch (e: Exception) {
                STWLoggerHelper.LOGGER.e(
                    Pair.create(
                        "KMSRepository",
                        "decryptContent"
                    ), e, "KMS", "Exception when trying to decrypt cipher content!"
                )
                null
            }
        }


        private fun encryptContent(
            algorithm : Int,
            clearContent: ByteBuffer,
            associatedData: ByteBuffer,
            dpck: ByteBuffer
        ): ByteBuffer? {
            return try{
                // flip sets the limit to the current position and the position to 0. The incoming
                // buffer must therefore have its position at the end of its data, or the agent
                // reads fewer bytes.
                clearContent.flip()

                val cypherContent = Agent.encryptMCData(algorithm,dpck, clearContent, associatedData)

                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "KMSRepository",
                        "encryptContent"
                    ), "KMS", "encryptMCData : clear content = $clearContent - cypher content = $cypherContent"
                )
                cypherContent
            } catch (e: Exception) {
                STWLoggerHelper.LOGGER.e(
                    Pair.create(
                        "KMSRepository",
                        "encryptContent"
                    ), e, "KMS", "Exception when trying to encrypt cipher content!"
                )
                null
            }
        }

    }
}
