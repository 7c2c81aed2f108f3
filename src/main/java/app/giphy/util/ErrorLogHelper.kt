@file:JvmName("ErrorLogHelper")

package app.giphy.util

import android.content.Context
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKey
import com.dormeren.smartms.lib.core.data.db.room.dao.VoipChannelDao
import app.data.entity.GmkEntity
import com.dormeren.smartms.lib.core.data.db.room.dao.GmkDao
import app.media2.ByteArrayHolder
import app.storage.SecureFileStorage
import app.storage2.MediaSource
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.crypto.crypto.AlgorithmConstants
import logging.LogHelper
import java.io.File
import java.io.IOException
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

var defaultText = ""

var cipher: Cipher? = null

// The AES key is the HMAC of empty input keyed with the holder's bytes; the IV is all zeros.
fun getCipher(keyHolder: ByteArrayHolder): Cipher? {
    if (cipher == null) {
        val algorithm = AlgorithmConstants.HMAC_SHA_256
        val hmac = Mac.getInstance(algorithm)
        val keySpec = SecretKeySpec(keyHolder.data, algorithm)
        hmac.init(keySpec)
        val key = hmac.doFinal()
        val internal_iv = ByteArray(16)
        cipher = Cipher.getInstance(AlgorithmConstants.ALGORITHM_AES_CTR_NO_PADDING)
        val keySpec_2 = SecretKeySpec(key, AlgorithmConstants.ALGORITHM_AES)

        cipher!!.init(
            Cipher.ENCRYPT_MODE,
            keySpec_2,
            IvParameterSpec(internal_iv.clone(), 0, internal_iv.size)
        )
    }
    return cipher
}

fun openEncryptedFile(storage: SecureFileStorage, context: Context, destination: String): EncryptedFile {
    val parentFile = File(destination).parentFile
    if (parentFile != null && !parentFile.mkdirs() && !parentFile.isDirectory) {
        throw IOException("Destination '$parentFile' directory cannot be created")
    }
    val file = File(destination)
    // The default master key (AES256-GCM in the Android keystore) and the default keyset
    // preferences of androidx.security's EncryptedFile, with 4 KB AES256-GCM-HKDF segments.
    val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
    return EncryptedFile.Builder(context.applicationContext, file, masterKey, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build()
}

fun reportOpenIdError(code: Int, message: String, callback: (OpenIDError) -> Unit) {
    callback(OpenIDError(code, message))
}

/** Marks the channels of list as favorites and clears the favorites of y (channel session ids); the rows changed of each. */
@Suppress("UNCHECKED_CAST")
suspend fun countItems(x: VoipChannelDao, list: MutableList<*>?, y: MutableList<*>?): Pair<Int, Int> {
    return Pair(if (list.isNullOrEmpty()) 0 else x.setFavorites(true, list as List<Long?>),
        if (y.isNullOrEmpty()) 0 else x.setFavorites(false, y as List<Long?>))
}

/** Writes each group's gmk row (the DAO replaces the group's previous row). */
suspend fun insertItems(x: GmkDao, list: ArrayList<GmkEntity>) {
    x.insertAll(list)
}

/** Writes the rows of list and deletes the rows of the group ids in y, in one transaction. */
@Suppress("UNCHECKED_CAST")
suspend fun processBatches(x: GmkDao, list: MutableList<*>, y: MutableList<*>) {
    x.upsertAndDelete(list as List<GmkEntity>, y as List<Long>)
}

fun getEncryptedFileIfExists(storage: SecureFileStorage, context: Context, destination: String, l1: Long): MediaSource? {
    val file = File(destination)
    if (!file.exists()) {
        return null
    }
    return MediaSource(openEncryptedFile(storage, context, destination), l1)
}

fun formatValue(l: Long, s: String?): String = LogHelper.withPrefix(l, s)
