/*
 * Saves one key record built from an address and key material, then returns it as a model: the
 * address gives login and domain, the iMessage value is hashed with the supplied function, and the
 * value, id and rand buffers are Base64-encoded before the entity is inserted.
 */
package app.coroutines2

import app.data.entity.PckEntity
import app.mapper.PckMapper
import app.jalvelia.DppkModel
import app.media.CommonUtil
import database.DatabaseProvider

class RecordSaver(private val address: String,
                  private val hashFunction: (msisdn: String) -> String,
                  private val keyMaterial: DppkModel,
                  private val store: DispatchTask) {
    suspend fun save(): Any? {
        // The address needs at least one "@", or index 1 throws; any text after a second "@" is
        // dropped.
        val splitAddress = address.split("@");
        val login = splitAddress[0];
        val domain = splitAddress[1];
        val now = System.currentTimeMillis();
        val msisdnHash = hashFunction(keyMaterial.iMessage);
        val secretBase64 = CommonUtil.encodeBufferToBase64(keyMaterial.value);
        val kid = CommonUtil.encodeBufferToBase64(keyMaterial.id);
        val rand = CommonUtil.encodeBufferToBase64(keyMaterial.rand);
        val details = PckEntity(login, domain, now, msisdnHash, secretBase64, kid, rand);
        DatabaseProvider.getInstance(store.context).pckDao().insert(details);
        return PckMapper.toModel(details);
    }
}
