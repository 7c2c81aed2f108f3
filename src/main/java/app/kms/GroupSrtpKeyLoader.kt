package app.kms

import android.content.Context
import android.util.Pair
import app.media.CommonUtil
import database.DatabaseProvider
import com.dormeren.mikeysakke.Agent
import com.dormeren.mikeysakke.KeyData
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.call.SrtpKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads group SRTP keys from the local KMS storage.
 *
 * Derives SRTP master key/salt from shared group key material (GMK)
 * and provides them to the caller via callback.
 */
class GroupSrtpKeyLoader(
    private val context: Context,
    private val groupId: Long,
    private val callback: (KeyData?, SrtpKey?) -> Unit
) {

    /**
     * Loads key material for the current group and derives SRTP key.
     *
     * Flow:
     * - Fetch GMK (shared group key) from the local database
     * - Decode GMK fields
     * - Derive SRTP master key/salt using Agent
     * - Return SrtpKey via callback
     *
     * If a GMK field is missing, the callback receives nulls.
     */
    suspend fun load() = withContext(Dispatchers.Default) {

        val db = DatabaseProvider
            .getInstance(context)
            .gmkDao()

        // A missing row reports nulls to the callback, like incomplete fields below.
        val gmkEntity = db.getGmkByContactGroupId(groupId.toInt())
        Logger.d(Pair.create("KmsManager", "getSenderSrtpKey"), "KMS", "gmkEntity = $gmkEntity")

        if (gmkEntity != null) {

            val decodedK = gmkEntity.gmkValue
            val decodedKeyId = gmkEntity.gmkId
            val decodedKeyRand = gmkEntity.gmkRand
            val decodedCsbId = gmkEntity.csbId

            // All four fields must be non-empty; an empty string counts as missing, so the
            // callback receives nulls instead of deriving from partial material.
            if (
                decodedK.isNullOrEmpty()
                || decodedKeyId.isNullOrEmpty()
                || decodedKeyRand.isNullOrEmpty()
                || decodedCsbId.isNullOrEmpty()
            ) {
                Logger.w(Pair.create("KmsManager", "getSenderSrtpKey"), "KMS", "gmk data are not available for the group with ID : $groupId ")
                callback(null, null)
                return@withContext
            }

            // Prepare KMC shared data (KEY, CSB_ID, KEY_ID, KEY_RAND) via Direct ByteBuffer
            val keyData = KeyData().apply {
                // Each Base64 field is decoded and copied into a direct buffer before being handed
                // to Agent.
                key = KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(decodedK))
                keyId = KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(decodedKeyId))
                keyRand = KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(decodedKeyRand))
                csbId = KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(decodedCsbId))
            }

            // On a derivation failure the error is logged and the callback receives nulls.
            try {
                //MKEY=(KEY, CSB_ID).derive(KEY_ID, KEY_RAND)
                val masterKey = Agent.generateSrtpMasterKeyAndSalt(
                    keyData.key, keyData.keyId, keyData.csbId, keyData.keyRand
                )
                // The same KeyData is returned next to the SrtpKey, so the caller receives both
                // the raw material and the derived key.
                callback(
                    keyData,
                    SrtpKey.Builder()
                        .setKey(SrtpKey.Suite.AEAD_AES_128_GCM, masterKey.keyAndSalt)
                        .setMki(masterKey.mki)
                        .build()
                )
            } catch (e: Exception) {
                Logger.e(Pair.create("KmsManager", "getSenderSrtpKey"), e, "KMS", "error when trying to get srtp key")
                callback(null, null)
            }
        } else {
            callback(null, null)
        }

    }
}
