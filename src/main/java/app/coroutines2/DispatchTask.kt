package app.coroutines2

import android.content.Context
import app.mapper.PckMapper
import app.collect.EmergencyAmbientSyncContinuation
import app.jalvelia.DppkModel
import app.jalvelia.HashedDppkModel
import core.SdkEnvironment
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The key material store behind the KMS repositories; mode says which one (RepositoryFactory:
 * 0 ad hoc, 1 prearranged group, 2 single).
 */
class DispatchTask(@JvmField val mode: Int) {

    val context: Context
        get() = SdkEnvironment.sdkState.context

    /**
     * The stored key of tag, read on the IO dispatcher: mode 1 expects the group id (a Number) and
     * reads the group's GMK; any other mode expects the recipient address (a String) and reads its
     * PCK. A wrong type fails the cast.
     */
    suspend fun execute(tag: Any?): HashedDppkModel? = withContext(Dispatchers.IO) {
        when (mode) {
            1 -> EmergencyAmbientSyncContinuation().loadHashedDppkModel(this@DispatchTask, (tag as Number).toInt())
            else -> loadPckByRecipient(tag as String)
        }
    }

    /**
     * Stores the new PCK of the address (login@domain) with the hash of its I-message, and returns
     * the saved record.
     */
    suspend fun saveDppk(address: Any?, hashFunction: (String) -> String, dppk: DppkModel): HashedDppkModel? =
        RecordSaver(address as String, hashFunction, dppk, this).save() as HashedDppkModel?

    /**
     * The stored PCK of the recipient (kind 13 of the R8-merged ContinuationWorker). Only the part
     * before "@" is used as the key, so "1234@domain" and "1234" find the same row.
     */
    private fun loadPckByRecipient(address: String): HashedDppkModel? {
        val dao = DatabaseProvider.getInstance(context).pckDao()
        val number = address.split("@")[0]
        val entity = dao.getByRecipientNumber(number)
        return if (entity != null) PckMapper.toModel(entity) else null
    }
}
