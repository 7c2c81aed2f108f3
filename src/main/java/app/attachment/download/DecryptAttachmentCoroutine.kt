/*
 * Decrypts a downloaded attachment body with the key repository chosen by the key fields and
 * writes the plaintext under localAttachmentId. It then removes the encrypted "imessage_" copy and
 * passes the written file size to the CloudOperationService taken out of
 * DownloadManager.operationServices. With a null key version no decryption or write happens, yet
 * the copy is still deleted and the service still notified. An IOException in the
 * write-and-cleanup block is logged and swallowed.
 */
package app.attachment.download

import android.util.Pair
import app.crypto.EncryptModel
import app.media.FileUtilImpl
import app.storage2.AppStorage
import app.upload.CloudOperationService
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import java.io.File
import java.io.IOException
import kms.RepositoryFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * localAttachmentUuid must be non-null on every path. When a key version is given,
 * encryptionKeyIndex must be non-null, and encryptionKeyId must be non-null whenever the index is
 * empty; otherwise the `!!` throws.
 */
suspend fun decryptAttachment(encryptionKeyVersion: String?, localAttachmentUuid: String?, localAttachmentId: String, encryptionKeyIndex: String?, encryptionKeyId: String?, body: ByteArray?, keyId: String?, operationUUID: String) {
    var decryptedAttachment: ByteArray? = null
    // A null key version leaves decryptedAttachment null and goes straight to cleanup.
    if (encryptionKeyVersion != null) {
        // Key id only: one-to-one; key index: prearranged group; neither: ad hoc
        if (encryptionKeyIndex!!.isEmpty() && encryptionKeyId!!.isNotEmpty()) {
            // Because of short-circuiting, encryptionKeyId is only checked when the index is
            // empty. For example, index "" with id "" falls through to the ad hoc branch. This
            // branch alone passes no keyId in the model.
            val encryptModel =
                EncryptModel(cipherAttachment = body, uuid = localAttachmentUuid!!, iMessage = encryptionKeyVersion)
            val singleRepository = RepositoryFactory.getSingleRepository(encryptionKeyId)
            // Only the pair's second value is kept. A missing repository or a null result leaves
            // decryptedAttachment null.
            decryptedAttachment = singleRepository?.decrypt(encryptModel)?.second
            Logger.d(
                Pair.create("AttachmentDownloadServiceKt", "handleDecryptKMSAttachment"),
                "APPLICATION",
                "Attachment decrypted [1to1 use case] successfully : " + (decryptedAttachment != null)
            )
        } else if (encryptionKeyIndex.isNotEmpty()) {
            val encryptAttachment = EncryptModel(
                cipherAttachment = body,
                uuid = localAttachmentUuid!!,
                iMessage = encryptionKeyVersion,
                keyId = keyId
            )
            // The index is parsed with toInt, so "3" selects prearranged repository 3. A
            // non-numeric index throws NumberFormatException before the try block and is not
            // caught.
            val prearrangedRepository =
                RepositoryFactory.getPrearrangedRepository(encryptionKeyIndex.toInt())
            decryptedAttachment = prearrangedRepository?.decrypt(encryptAttachment)?.second
            Logger.d(
                Pair.create("AttachmentDownloadServiceKt", "handleDecryptKMSAttachment"),
                "APPLICATION",
                "Attachment decrypted [Group Prearranged use case] successfully : " + (decryptedAttachment != null)
            )
        } else {
            val adhocEncryptAttachment =
                EncryptModel(cipherAttachment = body, uuid = localAttachmentUuid!!, iMessage = encryptionKeyVersion, keyId = keyId)
            // The ad hoc repository takes no selector, so key choice rests on the keyId inside the
            // model.
            val adhocRepository = RepositoryFactory.getAdHocRepository()
            decryptedAttachment = adhocRepository?.decrypt(adhocEncryptAttachment)?.second
            Logger.d(
                Pair.create("AttachmentDownloadServiceKt", "handleDecryptKMSAttachment"),
                "APPLICATION",
                "Attachment decrypted [AdHoc use case] successfully : " + (decryptedAttachment != null)
            )
        }
    }
    try {
        // Nothing is written when decryption produced nothing.
        decryptedAttachment?.let { STWIOFileHelper.getIOFileStrategy().write(it, localAttachmentId, false) }
        RepositoryFactory.getGlobalRepository()
        // Removes the downloaded encrypted copy named "imessage_" plus the attachment uuid, unless a
        // key version was given and decryption produced nothing; then the copy is kept.
        val file = File(
            AppStorage.getIMessagesAttachmentDir(),
            StringBuilder().append("imessage_").append(localAttachmentUuid!!).toString()
        )
        if (file.exists() && (encryptionKeyVersion == null || decryptedAttachment != null)) {
            file.delete()
        } else if (file.exists()) {
            Logger.w(Pair.create("AttachmentDownloadServiceKt", "handleDecryptKMSAttachment"), "AttachmentDownload", "Attachment not decrypted, encrypted copy kept")
        }
        Logger.d(
            Pair.create("AttachmentDownloadServiceKt", "handleDecryptKMSAttachment"),
            "APPLICATION",
            "attachment saved  "
        )
        // The size is read after the write, from whatever file now exists under localAttachmentId.
        val originalSize = FileUtilImpl.getFileSize(localAttachmentId)
        // The service is removed under the map's lock, and deleteAttachment then runs on IO. A
        // missing entry yields null and nothing is called. A stored value of another type makes
        // the cast throw ClassCastException.
        synchronized(DownloadManager.operationServices) {
            val operationService = DownloadManager.operationServices.remove(operationUUID) as CloudOperationService?
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                operationService?.deleteAttachment(originalSize, operationUUID)
            }
        }
    } catch (e: IOException) {
        // If writing throws, the service entry stays in operationServices and is never notified.
        Logger.w(Pair.create("AttachmentDownloadServiceKt", "handleDecryptKMSAttachment"), "AttachmentDownload", "Error when trying to write data")
    }
}
