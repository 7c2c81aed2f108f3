/*
 * Supplies ad hoc key material to the shared encrypt and decrypt flow of KmsRepository. To
 * encrypt, getOrCreateDPPK reads a stored I-message and identity from preferences and has the
 * agent process them into a DppkModel. To decrypt, deriveKey asks the agent for the key named by
 * the message's key id. The algorithm setting is read on every access, so a change applies to the
 * next operation. Failures end in null, which the base class turns into an aborted encrypt or
 * content returned undecrypted.
 */
package kms

import android.util.Pair
import app.coroutines2.DispatchTask
import app.di.PreferenceStore
import app.jalvelia.DppkModel
import com.dormeren.mikeysakke.Agent
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.ByteBuffer

class AdHocKmsRepository(private val agent: Agent, private val adhocSource: DispatchTask) : KmsRepository(null) {

    private var cachedDppk: DppkModel? = null

    /**
     * Only the exact value "AEAD_AES_256_GCM" selects 256-bit GCM; a missing or any other value
     * falls back to 128-bit.
     */
    override val algorithm: Int
        get() = if (PreferenceStore.getPreferences(adhocSource.context)
                .getString("3gpp_kms_mcdata_encryption_algorithm", "AEAD_AES_128_GCM") == "AEAD_AES_256_GCM"
        ) Agent.MCDATA_AEAD_AES_256_GCM else Agent.MCDATA_AEAD_AES_128_GCM

    override suspend fun getOrCreateDPPK(): DppkModel? {
        val context = adhocSource.context
        val iMessage = PreferenceStore.getPreferences(context).getString("GmkMessagesData", null) ?: ""
        if (iMessage.isEmpty()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "KMSRepositoryForAdHocImpl",
                    "getOrCreateDPPK"
                ), "KMS", " AdHoc IMessage is empty ! "
            )
            return null
        }
        val identifier = PreferenceStore.getPreferences(context).getString("mikeysakke_gms_identity", null) ?: ""
        if (identifier.isEmpty()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "KMSRepositoryForAdHocImpl",
                    "getOrCreateDPPK"
                ), "KMS", " AdHoc identifier is empty ! "
            )
            return null
        }

        try {

            val messageProcessResult = agent.processIMessage(iMessage,identifier)
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "KMSRepositoryForAdHocImpl",
                    "getOrCreateDPPK"
                ), "KMS", " Process iMessage for AdHoc usage (organization key) "
            )

            cachedDppk = DppkModel(
                iMessage = iMessage,
                value = messageProcessResult.key,
                id = messageProcessResult.keyId,
                rand = messageProcessResult.keyRand
            )

        } catch (e: Exception) {
            STWLoggerHelper.LOGGER.e(
                Pair.create(
                    "KMSRepositoryForAdHocImpl",
                    "getOrCreateDPPK"
                ), e, "KMS", "Exception when trying to process organization iMessage !"
            )
        }

        // If processIMessage threw, this is still the model from an earlier successful call, or
        // null if there was none.
        return cachedDppk
    }

    override suspend fun deriveKey(dppkId: String?, imessage: ByteBuffer?): DppkModel? {
        return withContext(Dispatchers.IO) {
            // dppkId is not used: the key id buffer alone selects the key. The returned model has
            // an empty I-message, and any agent exception becomes null.
            imessage?.let { keyId ->
                try {
                    val messageProcessResult = Agent.getGmk(keyId)

                    DppkModel(
                        iMessage = "",
                        value = messageProcessResult.key,
                        id = messageProcessResult.keyId,
                        rand = messageProcessResult.keyRand
                    )

                } catch (e: Exception) {

                    null
                }

            }

        }
    }

    override suspend fun needsKeyEncoding(): Boolean =true

}
