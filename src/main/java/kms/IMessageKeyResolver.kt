/*
 * Turns an I-message into a DppkModel for KmsRepositoryForSingleImpl. The repository's dppkModel
 * and hashedDppk fields act as a one-entry cache, keyed by the I-message string. When the
 * "pck_renew_interval" preference reads 0, the cache is bypassed entirely.
 */
package kms

import com.dormeren.smartms.lib.core.kms.internal.data.DPPKSingleImpl
import app.jalvelia.DppkModel
import config.SecuredMemoryPreferences

internal suspend fun KmsRepositoryForSingleImpl.resolveIMessageKey(iMessage: String): DppkModel {
    val isPckRenewDisabled =
        SecuredMemoryPreferences.getInstance(dppk.context).getInt(0, "pck_renew_interval") == 0
    // When renewal is disabled, the agent is called every time and the cached fields are neither
    // read nor changed.
    if (isPckRenewDisabled) {
        val keyData = agent.processIMessage(iMessage, identity)
        return DppkModel(iMessage, keyData.key, keyData.keyId, keyData.keyRand)
    }

    // Reuse the model of the last processed I-message
    val cachedDppkModel = dppkModel
    if (cachedDppkModel != null) {
        // The same I-message string returns the cached model, and the stored hashedDppk is left as
        // it is.
        if (cachedDppkModel.iMessage == iMessage) return cachedDppkModel
        // A different message clears both cached fields before it is processed.
        dppkModel = null
        hashedDppk = null
    }

    val keyData = agent.processIMessage(iMessage, identity)
    val newDppkModel = DppkModel(iMessage, keyData.key, keyData.keyId, keyData.keyRand)
    // The interval is read again here. If it now reads 0, the new model is cached without a
    // hashedDppk.
    if (SecuredMemoryPreferences.getInstance(dppk.context).getInt(0, "pck_renew_interval") != 0) {
        // This step requires identity to be non-null and dppk to be a DPPKSingleImpl.
        hashedDppk = (dppk as DPPKSingleImpl).computeHashedDppk(identity!!, HashFunction(this, 0), newDppkModel)
    }
    dppkModel = newDppkModel
    return newDppkModel
}
