/*
 * Supplies group keys by fetching a stored GMK record from its source under the repository's tag
 * and converting it to a DppkModel. getOrCreateDPPK reuses its first non-null fetch for every
 * later encryption; a null result is fetched again on the next call.
 */
package kms

import app.coroutines2.DispatchTask
import app.di.PreferenceStore
import app.jalvelia.DppkModel
import app.jalvelia.HashedDppkModel
import com.dormeren.mikeysakke.Agent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.ByteBuffer

class KmsRepositoryImpl(tag: Int, agent: Agent, private val source: DispatchTask) : KmsRepository(tag) {

    private var cachedDppk: DppkModel? = null

    override val algorithm: Int
        get() = if (PreferenceStore.getPreferences(source.context)
                .getString("3gpp_kms_mcdata_encryption_algorithm", "AEAD_AES_128_GCM") == "AEAD_AES_256_GCM"
        ) Agent.MCDATA_AEAD_AES_256_GCM else Agent.MCDATA_AEAD_AES_128_GCM

    override suspend fun getOrCreateDPPK(): DppkModel? {
        return withContext(Dispatchers.IO) {
            if (cachedDppk == null) {
                cachedDppk = source.execute(tag)?.toDppk()
            }
            cachedDppk
        }
    }

    override suspend fun deriveKey(dppkId: String?, imessage: ByteBuffer?): DppkModel? {
        return withContext(Dispatchers.IO) {
            // A null key id gives null. Otherwise the record is fetched anew rather than taken
            // from the cache, and duplicate().rewind() makes buffer equality compare both ids in
            // full without moving either caller's position.
            imessage?.let { imessageBuffer->
                // The group's stored GMK is the key only when its id is the one the message names.
                source.execute(tag)?.takeIf { it.id.duplicate().rewind() == imessageBuffer.duplicate().rewind() }?.toDppk()
            }

        }
    }

    override suspend fun needsKeyEncoding(): Boolean =true

    // The group's GMK record carries its I-message in the iMessageHash slot.
    private fun HashedDppkModel.toDppk() = DppkModel(value, id, rand, iMessageHash ?: "")

}
