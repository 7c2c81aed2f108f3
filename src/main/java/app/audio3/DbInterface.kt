package app.audio3

import android.util.Pair
import app.kms.KmsBuffers
import app.media.CommonUtil
import com.dormeren.mikeysakke.Agent
import com.dormeren.mikeysakke.KeyData
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import java.nio.ByteBuffer

/**
 * The MIKEY-SAKKE agent's GMK lookup (VoipStackListener hands it to Agent.setDbInterface; [kind] 8
 * is the only one built): the stored gmk row whose Base64 gmkId decodes to the asked id, filled
 * into a KeyData as GroupSrtpKeyLoader does for a group's row. No matching row, or a row with a
 * missing field, gives null.
 */
class DbInterface(private val kind: Int) : Agent.DatabaseInterface {

    override fun getGmkById(gmkId: ByteBuffer): KeyData? {
        // Read through a duplicate so the agent's buffer position is left as it was.
        val wanted = ByteArray(gmkId.remaining())
        gmkId.duplicate().get(wanted)
        val rows = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).gmkDao().getAll() ?: return null
        val gmk = rows.firstOrNull { !it.gmkId.isNullOrEmpty() && CommonUtil.decodeBase64(it.gmkId!!).contentEquals(wanted) }
        if (gmk == null || gmk.gmkValue.isNullOrEmpty() || gmk.gmkRand.isNullOrEmpty() || gmk.csbId.isNullOrEmpty()) {
            Logger.w(Pair.create("KmsManager", "getGmkById"), "KMS", "no gmk data for the requested gmk id")
            return null
        }
        return KeyData().apply {
            key = KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(gmk.gmkValue!!))
            keyId = KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(gmk.gmkId!!))
            keyRand = KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(gmk.gmkRand!!))
            csbId = KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(gmk.csbId!!))
        }
    }
}
