/*
 * Supplies the PCK (DppkModel) for one receiver. A stored PCK is reused while it is fresh;
 * otherwise a new one is generated and saved through dispatchTask. Keys are also derived from
 * received I-messages. pckData holds the stored hashed record, and pckMessage caches the model
 * rebuilt from it. The two are cleared together, so a message never outlives its record.
 */
package kms

import logging.LogHelper
import android.util.Pair
import text.StringFormatter
import com.dormeren.mikeysakke.Agent
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.di.PreferenceStore
import app.jalvelia.DppkModel
import app.jalvelia.HashedDppkModel
import app.coroutines2.DispatchTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

internal class KmsRepositoryForSingleImpl(
    receiverUri: String,
    val agent: Agent,
    private val dispatchTask: DispatchTask
) : KmsRepository(receiverUri) {

    private var pckData: HashedDppkModel? = null
    private var pckMessage: DppkModel? = null


    /**
     * Read on every access. Only the exact value "AEAD_AES_256_GCM" selects 256-bit; a missing
     * preference or any other string gives 128-bit.
     */
    override val algorithm: Int get() {
        val encryptionAlgorithm = PreferenceStore.getPreferences(dispatchTask.context).getString(
            "3gpp_kms_mcdata_encryption_algorithm",
            "AEAD_AES_128_GCM"
        )
        return if (encryptionAlgorithm == "AEAD_AES_256_GCM") {
            Agent.MCDATA_AEAD_AES_256_GCM
        } else {
            Agent.MCDATA_AEAD_AES_128_GCM
        }
    }


    override suspend fun needsKeyEncoding(): Boolean {
        return false
    }


    override suspend fun getOrCreateDPPK(): DppkModel {
        // Storage is queried only while nothing is cached. A null result stays null and leads to
        // generation below.
        if (pckData == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("KMSRepositoryForSingleImpl", "getOrCreateDPPK"), "KMS", " no cached DPPK ")
            pckData = dispatchTask.execute(tag)
        }
        // Logs the message followed by the flag
        LogHelper.logValue(
            "already exist PCK in local DB = ",
            pckData != null,
            STWLoggerHelper.LOGGER,
            Pair.create("KMSRepositoryForSingleImpl", "getOrCreateDPPK"),
            "KMS"
        )
        if (pckData != null) {
            val storedTimestamp = pckData!!.timestamp
            // A record without a timestamp cannot be aged, so it is dropped and replaced with a
            // new PCK.
            if (storedTimestamp == null) {
                pckData = null
                pckMessage = null
            } else {
                val pckExpirationHours = PreferenceStore.getPreferences(dispatchTask.context).getInt("pck_renew_interval", 0)
                // pck_renew_interval is in hours: -1 never expires and 0 (also the default) always
                // renews. Any other value reuses the record while it is younger than that. For
                // example, with 24 a record stored 23 h ago is reused, and one stored 25 h ago is
                // discarded.
                if (pckExpirationHours == -1 || (pckExpirationHours != 0 && (System.currentTimeMillis() - storedTimestamp) < TimeUnit.HOURS.toMillis(pckExpirationHours.toLong()))) {
                    STWLoggerHelper.LOGGER.d(Pair.create("KMSRepositoryForSingleImpl", "getOrCreateDPPK"), "KMS", "use existing PCK data")
                    // The I-message is rebuilt from the stored value, id and rand, with tag as
                    // recipient, only once per cached record.
                    if (pckMessage == null) {
                        pckMessage = pckData?.let {
                            val pckValue = it.value
                            val dppkModel = DppkModel(
                                pckValue,
                                it.id,
                                it.rand,
                                agent.generatePckIMessage(tag as String, pckValue, it.id, it.rand)
                            )
                            dppkModel
                        }
                    }
                    pckMessage?.let { return it }

                } else pckData = null.also { pckMessage = null }
            }

        }

        STWLoggerHelper.LOGGER.d(Pair.create("KMSRepositoryForSingleImpl", "getOrCreateDPPK"), "KMS", "generate new PCK data")
        // Both steps run on IO. pckData takes the saved record so later calls can reuse it, and
        // pckMessage keeps the freshly generated model with its I-message.
        val dppk = withContext(Dispatchers.IO) { generateDppk(tag as String) }
        pckData = withContext(Dispatchers.IO) { dispatchTask.saveDppk(tag, HashFunction(), dppk) }
        pckMessage = dppk
        return dppk
    }

    /**
     * rand is ignored; the key comes only from processing the I-message passed as pckety.
     */
    override suspend fun deriveKey(pckety: String?, rand: ByteBuffer?): DppkModel {
        return withContext(Dispatchers.IO) { deriveDppk(pckety) }
    }

    /**
     * A new PCK for the recipient: key, key id and rand from the agent, and the PCK I-message that
     * carries them to [recipient] (as the cached path rebuilds it).
     */
    private fun generateDppk(recipient: String): DppkModel {
        val value = Agent.generatePck()
        val id = Agent.generatePckId()
        val rand = Agent.generatePckRand()
        return DppkModel(value, id, rand, agent.generatePckIMessage(recipient, value, id, rand))
    }

    /**
     * The PCK of a received I-message, processed with the stored MIKEY-SAKKE identity (argument
     * order as GmkKeySyncJob and AdHocKmsRepository pass them: I-message, then identity).
     */
    private fun deriveDppk(iMessage: String?): DppkModel {
        // A missing identity preference passes null to the agent.
        val identity = PreferenceStore.getPreferences(dispatchTask.context).getString("mikeysakke_gms_identity", null)
        val keyData = agent.processIMessage(iMessage, identity)
        // A null I-message is stored in the model as an empty string.
        return DppkModel(keyData.key, keyData.keyId, keyData.keyRand, iMessage ?: "")
    }
}
