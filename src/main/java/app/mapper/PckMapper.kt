package app.mapper

import app.data.entity.PckEntity
import app.jalvelia.HashedDppkModel
import app.kms.KmsBuffers
import app.media.CommonUtil

/**
 * Turns a stored PCK row into the KMS model the native side reads: the key value, id and rand are
 * Base64-decoded into direct ByteBuffers, as for the GMK rows; a PCK has no CSB.
 */
object PckMapper {

    @JvmStatic
    fun toModel(entity: PckEntity): HashedDppkModel = HashedDppkModel(
        KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(entity.pckValue)),
        KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(entity.pckId)),
        KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(entity.pckRand)),
        null,
        entity.pckIMessageHash,
        entity.pckTimestamp
    )
}
