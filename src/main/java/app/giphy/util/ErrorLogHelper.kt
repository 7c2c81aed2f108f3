package app.giphy.util

import aead.ButtonCallback
import aead.TemplateRegistry
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import app.bottomsheet.DialogSheet
import app.bottomsheet.KeyboardState
import app.bottomsheet.TextState
import app.category.RoomCoroutineHelper
import app.channel.data.BugReportBinding
import app.data.entity.GmkEntity
import app.db.contactgroup.GmkDao
import app.db.contactgroup.GmkDeleteTask
import app.db.contactgroup.GmkInsertTask
import app.descriptors.model.PlayerCallback
import app.media2.ByteArrayHolder
import app.message.db.ProcessTabBinding
import app.storage.SecureFileStorage
import app.storage2.MediaSource
import app.util.debug.AlertIntentFactory
import app.util.debug.ScrollToCommandData
import app.util.debug.ScrollToEndCommandData
import beacon.BeaconEntry
import com.facebook.common.file.FileUtils.CreateDirectoryException
import com.facebook.common.file.FileUtils.FileDeleteException
import com.facebook.common.file.FileUtils.ParentDirNotFoundException
import com.facebook.common.file.FileUtils.RenameException
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.giphy.sdk.ui.views.dialogview.GiphyDialogView
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.crypto.crypto.AlgorithmConstants
import contenttypes.ContentType2
import database.RoomDatabase
import events.EventListener2
import events.KeyValue
import gifs.AcceptAllFilter
import json.CallSessionManager
import json.HistoryItemListener
import json.JsonArray
import json.JsonObjectBuilder
import json.LogUploader
import keystore.KeysetLocks
import app.common.ProgressParamsHolder
import logging.Logger
import masterkey.FlowTerminal
import myrules.BoundedLruCache
import queries.FeatureLambda
import state.EntryState
import streaming.StreamingConfig
import subtitles.AbiMatcher
import logging.LogHelper
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

fun focusSearchInput(v: GiphyDialogView) {
    Logger.tree.d("focusSearch")
    val bottomSheetListener = v.listener
    if (bottomSheetListener != null) {
        val sheet = (bottomSheetListener as ProgressParamsHolder).owner as DialogSheet
        Logger.tree.d("animateToOpen")
        val animator = sheet.animator
        animator.setFloatValues(sheet.translation, 0.0f)
        animator.start()
    }
    v.mediaSelectorView?.r(true)
}

fun createTypedPair(entry: BeaconEntry, i: Int) = KeyValue.of(entry.key(i), entry.value(i))
fun getStringValue(entry: BeaconEntry, i: Int) = EventListener2.fromString(entry.getString(i))

fun bundleToString(bundle: Bundle): StringBuilder {
    val string = StringBuilder()
    for (key in bundle.keySet()) {
        string.append(key + bundle.getString(key))
    }
    return string
}

// Inserts the size segment (1 -> "36h", 2 -> "80h", 3 -> "200h") before the extension of the path.
fun buildSizedPath(size: Int, path: String?): String? {
    if (path.isNullOrEmpty()) {
        return null
    }
    val dotIndex = path.lastIndexOf(".")
    val extension = if (dotIndex >= 0) path.substring(dotIndex) else ""
    val base = path.substring(0, if (dotIndex < 0) path.length else dotIndex)
    val sizeSegment = when (size) {
        1 -> "36h"
        2 -> "80h"
        3 -> "200h"
        else -> throw NullPointerException()
    }
    return "$base/$sizeSegment$extension"
}

fun updateSearchVisibility(v: GiphyDialogView, s: String?, force: Boolean) {
    val hasSearchQuery = s.isNullOrEmpty().not()
    v.searchBackButton?.visibility = if (hasSearchQuery) View.VISIBLE else View.GONE
    if (v.contentType == ContentType2.emoji && (s?.length ?: 0) > 0) {
        v.contentType = ContentType2.gif
        DialogContentHelper.updateContentType(v)
    }
    if (v.contentType != ContentType2.text || v.textState != TextState.create || !hasSearchQuery || force) {
        updateQuery(v, s)
    }
    if (hasSearchQuery.not()) {
        if (v.pKeyboardState == KeyboardState.OPEN)
            focusSearchInput(v)
        v.mediaSelectorView?.t(v.pKeyboardState == KeyboardState.OPEN)
    }
}

var defaultText = ""

fun updateQuery(v: GiphyDialogView, s: String?) {
    v.query = s
    DialogSearchHelper.onQueryUpdated(v)
    if (s != null && s.isNotEmpty()) {
        if (v.contentType == ContentType2.text && v.textState == TextState.create) {
            v.gifsRecyclerView.w(AcceptAllFilter.requests.animate(s))
        } else {
            v.gifsRecyclerView.w(AcceptAllFilter.requests.searchQuery(s, v.contentType.mediaType(), v.giphySettings.rating))
        }
    } else {
        v.gifsRecyclerView.w(when (v.contentType.ordinal) {
            4 -> AcceptAllFilter.requests.getEmoji()
            5 -> AcceptAllFilter.requests.getRecents()
            else -> AcceptAllFilter.requests.trending(v.contentType.mediaType(), v.giphySettings.rating)
        })
    }
}

fun removeSizeSpans(matcher: AbiMatcher) {
    val dummy = Int.MIN_VALUE
    matcher.size = -3.4028235E38f
    matcher.sizeType = dummy
    if (matcher.text !is Spanned) return

    if (matcher.text !is Spannable) {
        matcher.text = SpannableString.valueOf(matcher.text)
    }

    val spannable = matcher.text as Spannable
    val spans = spannable.getSpans(0, spannable.length, Any::class.java)
    for (span in spans) {
        if (span is AbsoluteSizeSpan || span is RelativeSizeSpan) {
            spannable.removeSpan(span)
        }
    }
}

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

fun openEncryptedFile(storage: SecureFileStorage, context: Context, destination: String): BoundedLruCache {
    val parentFile = File(destination).parentFile
    if (parentFile != null && !parentFile.mkdirs() && !parentFile.isDirectory) {
        throw IOException("Destination '$parentFile' directory cannot be created")
    }
    val file = File(destination)
    val builder = FlowTerminal(context)
    builder.setDefaultScheme()
    val masterKey = builder.build()
    val applicationContext = context.applicationContext
    val keysetAlias = masterKey.alias
    StreamingConfig.register()
    val builderApply = ProcessTabBinding(2)
    builderApply.keyTemplate = TemplateRegistry.byName("AES256_GCM_HKDF_4KB")
    builderApply.useSharedPreferences(applicationContext, "__androidx_security_crypto_encrypted_file_keyset__", "__androidx_security_crypto_encrypted_file_pref__")
    builderApply.useMasterKey("android-keystore://$keysetAlias")
    val build = synchronized(KeysetLocks.lock) {
        builderApply.build()
    }
    val aead = synchronized(build) {
        build.handle.keyset()
    }
    return BoundedLruCache(3, file, aead.primitive(ButtonCallback::class.java) as ButtonCallback?)
}

fun reportOpenIdError(code: Int, message: String, callback: (OpenIDError) -> Unit) {
    callback(OpenIDError(code, message))
}

fun toNativeMap(element: HistoryItemListener): WritableNativeMap {
    val wnm = WritableNativeMap()
    if (element !is JsonObjectBuilder) return wnm

    val entriesIterator = element.members.entries.iterator()
    while (entriesIterator.hasNext()) {
        val (key, value) = entriesIterator.next()
        when (value) {
            is JsonObjectBuilder -> wnm.putMap(key, toNativeMap(value))
            is JsonArray -> wnm.putArray(key, toNativeArray(value))
            is CallSessionManager -> wnm.putNull(key)
            is LogUploader -> {
                val primitive = value.asPrimitive()
                when (primitive.value) {
                    is Boolean -> wnm.putBoolean(key, primitive.asBoolean())
                    is Number -> wnm.putDouble(key, primitive.asDouble())
                    is String -> wnm.putString(key, primitive.asString())
                    else -> wnm.putString(key, primitive.asString())
                }
            }
            else -> wnm.putString(key, value.asString())
        }
    }
    return wnm
}

fun toNativeArray(element: HistoryItemListener): WritableNativeArray {
    val wna = WritableNativeArray()
    if (element !is JsonArray) return wna

    for (value in element.elements) {
        when (value) {
            is JsonObjectBuilder -> wna.pushMap(toNativeMap(value))
            is JsonArray -> wna.pushArray(toNativeArray(value))
            is CallSessionManager -> wna.pushNull()
            is LogUploader -> {
                val primitive = value.asPrimitive()
                when (primitive.value) {
                    is Boolean -> wna.pushBoolean(primitive.asBoolean())
                    is Number -> wna.pushDouble(primitive.asDouble())
                    is String -> wna.pushString(primitive.asString())
                    else -> wna.pushString(primitive.asString())
                }
            }
            else -> wna.pushString(value.asString())
        }
    }
    return wna
}

suspend fun countItems(x: BugReportBinding, list: MutableList<*>?, y: MutableList<*>?): Pair<Int, Int> {
    return Pair(if (list.isNullOrEmpty()) 0 else RoomCoroutineHelper.executeInTransaction(x.database as RoomDatabase, FeatureLambda(x, list, 1)) as Int,
        if (y.isNullOrEmpty()) 0 else RoomCoroutineHelper.executeInTransaction(x.database as RoomDatabase, FeatureLambda(x, y, 0)) as Int)
}

suspend fun insertItems(x: GmkDao, list: ArrayList<GmkEntity>) {
    for (entity in list) {
        val groupId = entity.groupId
        val gmkTimestamp = entity.kmsCugTimestamp
        val gmkMessage = entity.gmkIMessage
        val gmkKey = entity.gmkValue
        val gmkId = entity.gmkId
        val gmkRand = entity.gmkRand
        val gmkClubId = entity.csbId
        RoomCoroutineHelper.executeInTransaction(x.database as RoomDatabase,
            GmkInsertTask(x, gmkTimestamp, gmkMessage, gmkKey, gmkId,
                gmkRand, gmkClubId, groupId)
        )
    }
}

suspend fun processBatches(x: GmkDao, list: MutableList<*>, y: MutableList<*>) {
    if (list.isEmpty().not()) {
        RoomCoroutineHelper.executeInTransaction(x.database as RoomDatabase, GmkDeleteTask(x, list, 1))
    }
    if (y.isEmpty().not()) {
        RoomCoroutineHelper.executeInTransaction(x.database as RoomDatabase, GmkDeleteTask(x, y, 0))
    }
}

fun isNullValue(callback: PlayerCallback) = callback.value() == null

// Keeps the keys whose state is present and neither removed nor hidden, then applies the predicate.
fun filterActiveKeys(map: Map<String, EntryState?>, predicate: (String) -> Boolean): ArrayList<String> {
    val active = LinkedHashMap<String, EntryState?>()
    for ((key, value) in map) {
        if (value != null && !value.isRemoved && !value.isHidden) {
            active[key] = value
        }
    }
    val result = ArrayList<String>()
    for (key in active.keys) {
        if (predicate(key)) {
            result.add(key)
        }
    }
    return result
}

@Throws(IOException::class)
fun ensureDirectory(file: File) {
    if (file.exists()) {
        if (file.isDirectory) {
            return
        }

        // file is normal file, not a directory
        if (!file.delete()) {
            throw CreateDirectoryException(file.absolutePath, FileDeleteException(file.absolutePath))
        }
    }
    if (!file.mkdirs() && !file.isDirectory) {
        throw CreateDirectoryException(file.absolutePath)
    }
}

fun scaleValue(f: Float, sizeIndex: Int, screenWidth: Int, screenHeight: Int): Float {
    val dummy = -3.4028235E38f
    if (f == dummy) {
        return dummy
    }
    val base = when (sizeIndex) {
        2 -> return f
        1 -> screenWidth
        0 -> screenHeight
        else -> return dummy
    }
    return f * base
}

fun receiveCommand(
        f_item: AlertIntentFactory,
        parent: Any,
        commandId: Int,
        arr: ReadableArray
) {
    com.facebook.imagepipeline.nativecode.b_2.o(f_item)
    com.facebook.imagepipeline.nativecode.b_2.o(parent)
    com.facebook.imagepipeline.nativecode.b_2.o(arr)
    when (commandId) {
        3 -> f_item.flashScrollIndicators(parent)
        2 -> {
            val animated = arr.getBoolean(0)
            f_item.scrollToEnd(parent, ScrollToEndCommandData(animated))
        }
        1 -> scrollToPosition(f_item, parent, arr)
        else -> throw IllegalArgumentException(String.format(
                "Unsupported command %d received by %s.",
                commandId,
                f_item.javaClass.simpleName))
    }
}

fun receiveCommandByName(
        f_item: AlertIntentFactory,
        parent: Any,
        commandId: String,
        arr: ReadableArray
) {
    com.facebook.imagepipeline.nativecode.b_2.o(f_item)
    com.facebook.imagepipeline.nativecode.b_2.o(parent)
    com.facebook.imagepipeline.nativecode.b_2.o(arr)
    when (commandId) {
        "flashScrollIndicators" -> f_item.flashScrollIndicators(parent)
        "scrollToEnd" -> {
            val animated = arr.getBoolean(0)
            f_item.scrollToEnd(parent, ScrollToEndCommandData(animated))
        }
        "scrollTo" -> scrollToPosition(f_item, parent, arr)
        else -> throw IllegalArgumentException("Unsupported command $commandId received by ${f_item.javaClass.simpleName}.")
    }
}

fun scrollToPosition(f_item: AlertIntentFactory, parent: Any, arr: ReadableArray) {
    val x = Math.round(com.facebook.react.uimanager.A_2.F(arr.getDouble(0).toFloat()))
    val y = Math.round(com.facebook.react.uimanager.A_2.F(arr.getDouble(1).toFloat()))
    val animated = arr.getBoolean(2)
    f_item.scrollTo(parent, ScrollToCommandData(x, y, animated))
}

fun renameFile(src: File, dst: File) {
    dst.delete()
    if (!src.renameTo(dst)) {
        val cause: IOException?
        if (dst.exists()) {
            cause = FileDeleteException(dst.absolutePath)
        } else if (!src.parentFile.exists()) {
            cause = ParentDirNotFoundException(src.absolutePath)
        } else if (!src.exists()) {
            cause = FileNotFoundException(src.absolutePath)
        } else {
            cause = null
        }
        throw RenameException(
            "Unknown error renaming " + src.absolutePath + " to " + dst.absolutePath, cause)
    }
}

fun uriToFile(uri: Uri): File {
    if (uri.scheme != "file") {
        throw IllegalArgumentException("Uri lacks 'file' scheme: $uri")
    }
    return File(uri.path ?: throw IllegalArgumentException("Uri path is null: $uri"))
}

fun getEncryptedFileIfExists(storage: SecureFileStorage, context: Context, destination: String, l1: Long): MediaSource? {
    val file = File(destination)
    if (!file.exists()) {
        return null
    }
    return MediaSource(openEncryptedFile(storage, context, destination), l1)
}

fun formatValue(l: Long, s: String?): String = LogHelper.format(l, s)
