/*
 * Holds two untyped slots, first and second, whose meaning depends on which constructor filled
 * them, and each method casts them back to the types that constructor stored. A method called on
 * an instance built by a constructor other than the one it expects fails its cast with a
 * ClassCastException. The singleton from getInstance holds a LocalDao and an ItemCache of
 * ProcessFilterItem. Its query methods read the process_filter table and put each result with a
 * non-empty id into that cache. Other constructors let the same class act as a sound player, a
 * binder messenger wrapper, a codec adapter factory, an emoji edit-text setup, a giphy result
 * handler and an okhttp callback that forwards to a ResponseCallback.
 */
package com.dormeren.smartms.lib.core.data.provider

import android.content.Context
import android.database.sqlite.SQLiteException
import android.media.AudioManager
import android.media.MediaActionSound
import android.media.MediaCodec
import android.os.HandlerThread
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.text.TextWatcher
import android.util.Pair
import android.widget.EditText
import logging.AppLogger
import codec.AsyncCodecAdapter
import codec.CallbackThreadSupplier
import codec.CodecAdapterFactory
import codec.CodecConfiguration
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.core.network.response.ListMediaResponse
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.data.item.ProcessFilterItem
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache
import com.dormeren.smartms.lib.logger.Logger
import completion.ResultCallback
import app.contacts.LocalDao
import core.SdkEnvironment
import database.DatabaseProvider
import database.QueryBuilder
import app.bottomsheet.EmojiPickerView
import http.ErrorUtils
import http.HttpCall
import http.ParsedResponse
import http.ResponseCallback
import messaging.CompatMessenger
import pool.CircularByteBufferPool
import app.recipients.ProgressListener
import supply.ValueSupplier
import app.media.StringUtil
import textinput.EmojiInputWatcher
import textinput.WatcherEditableFactory
import trace.Tracing
import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Objects
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Provide a convenient access to [ProcessFilterItem]s.
 *
 *
 * ProcessFilterDataProvider must be accessed as a singleton through the [getInstance] method so that it can
 * operate against the same underlying cache.
 *
 * @see ProcessFilterItem
 */
class ProcessFilterDataProvider : ProgressListener, CodecAdapterFactory, ResultCallback, Callback {
    /**
     * Every constructor assigns both slots exactly once, and from then on they cannot be
     * reassigned.
     */
    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    constructor(second: Any?, first: Any?) {
        // This constructor takes second before first, the reverse of the three-argument one, so
        // callers must pass the values in that order.
        this.second = second
        this.first = first
    }

    constructor(first: Any?, second: Any?, isForTestOnly: Boolean) {
        this.first = first
        this.second = second
    }

    /**
     * A capacity of 9 stores a pool of 20 plus a 16384-byte buffer for getBuffer. Any other value,
     * including the 0 that getInstance passes, stores a LocalDao and a filter cache with a limit
     * of 100.
     */
    constructor(capacity: Int, isForTestOnly: Boolean) {
        when (capacity) {
            9 -> {
                second = CircularByteBufferPool(20)
                first = ByteBuffer.allocate(16384)
            }
            else -> {
                second = ItemCache(ProcessFilterItem::class.java, 100L)
                first = LocalDao(1)
            }
        }
    }

    /**
     * playSound later reads the AudioManager from first and the MediaActionSound from second.
     */
    constructor(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        first = audioManager
        second = MediaActionSound()
    }

    @Throws(RemoteException::class)
    constructor(binder: IBinder) {
        // The descriptor decides which slot wraps the binder. A platform messenger goes into first
        // with second null, and the compat descriptor goes into second with first null, so exactly
        // one slot is non-null. Any other descriptor throws RemoteException.
        val interfaceDescriptor = binder.interfaceDescriptor
        if (Objects.equals(interfaceDescriptor, "android.os.IMessenger")) {
            first = Messenger(binder)
            second = null
            return
        }
        if (!Objects.equals(interfaceDescriptor, "com.google.android.gms.iid.IMessengerCompat")) {
            "Invalid interface descriptor: ".plus(interfaceDescriptor.toString())
            throw RemoteException()
        }
        second = CompatMessenger(binder)
        first = null
    }

    constructor(type: Int) {
        // Both suppliers share the same type and differ only by index 0 and 1. createAdapter reads
        // them in that order as its two HandlerThreads.
        val firstSupplier = CallbackThreadSupplier(type, 0)
        val secondSupplier = CallbackThreadSupplier(type, 1)
        first = firstSupplier
        second = secondSupplier
    }

    constructor(cryptoInfo: MediaCodec.CryptoInfo) {
        first = cryptoInfo
        // The pattern starts with zero encrypted and zero skipped blocks.
        second = MediaCodec.CryptoInfo.Pattern(0, 0)
    }

    constructor(editText: EditText) {
        first = editText
        second = EmojiInputWatcher(editText)
        // The watcher stored in second is registered on the same edit text it was built for.
        editText.addTextChangedListener(second as TextWatcher)
        // The editable factory is created once and shared by all edit texts.
        if (WatcherEditableFactory.instance == null) {
            // The outer null check skips locking once the factory exists. The inner check under
            // the lock makes sure two threads racing here still create only one factory.
            synchronized(WatcherEditableFactory.lock) {
                if (WatcherEditableFactory.instance == null) {
                    val factory = WatcherEditableFactory()
                    try {
                        WatcherEditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            WatcherEditableFactory::class.java.classLoader)
                    } catch (e: Throwable) {
                    }
                    // The factory is published even if the class lookup above threw, because that
                    // exception is caught and ignored.
                    WatcherEditableFactory.instance = factory
                }
            }
        }
        // Every edit text passed to this constructor receives the same shared factory instance.
        editText.setEditableFactory(WatcherEditableFactory.instance)
    }

    companion object {

        @JvmField
        var instance: ProcessFilterDataProvider? = null

        @JvmStatic
        fun getInstance(): ProcessFilterDataProvider {
            // Locking on the class object makes concurrent first calls build a single instance,
            // and every later call still takes the lock.
            synchronized(ProcessFilterDataProvider::class.java) {
                if (instance == null) {
                    Logger.i(Pair.create("ProcessFilterDataProvider", "getInstance"), "APPLICATION",
                        "initialize ProcessFilterDataProvider singleton")
                    instance = ProcessFilterDataProvider(0, false)
                }
            }
            return instance!!
        }
    }

    /**
     * Get the first [ProcessFilterItem] from database matching the given tab and types, and cache it
     *
     * @param processTab : filter selected process tab
     * @param selectedList : selected processTab's items list
     *
     * @return the found [ProcessFilterItem] or `null`
     */
    fun getProcessFilter(processTab: Int, vararg selectedList: Int): ProcessFilterItem? {
        val database = DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context)
        val query = QueryBuilder("process_filter")
        query.distinct = true
        query.columns = LocalDao.processFilterColumns
        // Selection and arguments come from the same inputs, so the placeholders line up. For
        // example, tab 2 with types 5 and 7 gives "process_tab = ? AND (type = ? OR type = ?) "
        // with arguments "2", "5", "7".
        query.selection = getSelection(processTab, *selectedList)
        query.selectionArgs = getSelectionArgs(processTab, *selectedList)
        val cursor = database.query(query.build())
        var item: ProcessFilterItem? = null
        if (cursor != null) {
            // Only the first matching row is read, even if several rows match.
            if (cursor.moveToNext()) {
                item = ProcessFilterItem(cursor)
            }
            cursor.close()
        }
        // An item with an empty id is still returned but is not cached.
        if (item != null && !StringUtil.isEmpty(item.id)) {
            (second as ItemCache<ProcessFilterItem>).put(item.id, item)
        }
        return item
    }

    /**
     * Create the where arguments
     *
     * @param processTab int selected tab
     * @param selectedList int list of selected types
     */
    private fun getSelectionArgs(processTab: Int, vararg selectedList: Int): Array<String?> {
        val arguments: MutableList<String?> = ArrayList()
        // The tab comes first, followed by the types in the order given, which matches the
        // placeholder order that getSelection writes.
        arguments.add(processTab.toString())
        selectedList.forEach { item ->
            arguments.add(item.toString())
        }
        return arguments.toTypedArray()
    }

    /**
     * Create the where clause
     *
     * @param processTab int selected tab
     * @param selectedList int list of selected types
     */
    private fun getSelection(processTab: Int, vararg selectedList: Int): String {
        // The empty string marks the first loop pass, so " OR " is only placed between conditions.
        // With no selected types, only the tab condition remains and rows of any type match.
        var selection = ""
        selectedList.forEach { item ->
            if (!StringUtil.isEmpty(selection)) {
                selection = "$selection OR "
            }
            selection = "${selection}type = ?"
        }
        return if (!StringUtil.isEmpty(selection)) {
            "process_tab = ? AND ($selection) "
        } else {
            "process_tab = ?"
        }
    }

    /**
     * Get [List] of [ProcessFilterItem]s from database and cache them
     *
     * @param processTab : filter selected process tab
     * @return List of [ProcessFilterItem] or `null` if none found or the query failed
     */
    fun getProcessFilters(processTab: Int): ArrayList<ProcessFilterItem>? {
        val database = DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context)
        val selectionArgs = arrayOf(processTab.toString())

        var processFilterList: ArrayList<ProcessFilterItem>? = null
        try {
            val query = QueryBuilder("process_filter")
            // Unlike getProcessFilter, this query lists its columns explicitly and is not marked
            // distinct.
            query.columns = arrayOf("_id", "process_tab", "type", "data")
            query.selection = "process_tab=?"
            query.selectionArgs = selectionArgs
            val cursor = database.query(query.build())
            if (cursor != null) {
                // The list is created only when the first row arrives, so a query with no rows
                // returns null rather than an empty list.
                var list: ArrayList<ProcessFilterItem>? = null
                while (cursor.moveToNext()) {
                    if (list == null) {
                        list = ArrayList()
                    }
                    list.add(ProcessFilterItem(cursor))
                }
                cursor.close()
                processFilterList = list
            }
        } catch (e: SQLiteException) {

        }

        // A SQLiteException leaves processFilterList null, so it is reported the same way as
        // finding no rows, and nothing is cached.
        processFilterList?.forEach { item ->
            if (item != null && !StringUtil.isEmpty(item.id)) {
                (second as ItemCache<ProcessFilterItem>).put(item.id, item)
            }
        }
        return processFilterList
    }

    /**
     * Play the given sound unless the volume is off or the ringer is silent or vibrating
     *
     * @param mediaShutterSound sound to play
     */
    fun playSound(mediaShutterSound: Int) {
        val audioManager = first as AudioManager
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        val ringerMode = audioManager.ringerMode
        AppLogger.i("SoundManager", "currentVolume $currentVolume, ringMode $ringerMode")
        // The sound plays only when the music-stream volume is above zero and the ringer is
        // neither silent nor vibrating.
        if (currentVolume == 0f ||
            ringerMode == AudioManager.RINGER_MODE_SILENT ||
            ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            AppLogger.i("SoundManager", "No need to play the sound")
            return
        }
        (second as MediaActionSound).play(mediaShutterSound)
    }

    @Synchronized
    fun getBuffer(): ByteBuffer {
        // This returns the buffer object stored in first rather than a copy, so every caller
        // shares its contents and position.
        return first as ByteBuffer
    }

    @Throws(IOException::class)
    override fun createAdapter(codecInfo: CodecConfiguration): AsyncCodecAdapter {
        var codec: MediaCodec? = null
        var codecAdapter: AsyncCodecAdapter? = null
        // Codec and adapter are tracked separately so that the catch block releases whoever owns
        // the codec at that point. Before the adapter exists that is the raw codec, and afterwards
        // it is the adapter, including when initialize fails. The exception is then rethrown.
        try {
            Tracing.beginSection("createCodec:${codecInfo.codecInfo.name}")
            codec = MediaCodec.createByCodecName(codecInfo.codecInfo.name)

            codecAdapter = AsyncCodecAdapter(codec,
                (first as ValueSupplier<*>).get() as HandlerThread,
                (second as ValueSupplier<*>).get() as HandlerThread, false)
            Tracing.endSection()
            AsyncCodecAdapter.initialize(codecAdapter, codecInfo.mediaFormat, codecInfo.surface, codecInfo.crypto)
            return codecAdapter
        } catch (e: Exception) {
            if (codecAdapter == null) {
                codec?.release()
            } else {
                codecAdapter.release()
            }
            throw e
        }
    }

    override fun onFailed() {
        // The callback in first, if non-null, receives error code 5.
        Logger.w(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "Cancel process failed!")
        (first as ((MyBusinessError) -> Unit)?)?.invoke(MyBusinessError(
            5,
            "Process Validation failed",
            null))
    }

    override fun onFinish() {
        // The no-argument callback in second, if non-null, is invoked once the cancel finishes.
        Logger.i(Pair.create("ProcessManager", "completeProcess"), "MY_BUSINESS_PROCESS", "Cancel process finished")
        (second as (() -> Unit)?)?.invoke()
    }

    override fun onStart() {
        Logger.i(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "Start cancel process operation")
    }

    //giphy
    override fun onComplete(result: Any?, e: Throwable?) {
        // A null response or null data becomes an empty list, and in that case the picker is left
        // unchanged.
        val listData =
            (result as ListMediaResponse?)?.data ?: listOf()
        if (listData.isNotEmpty()) {
            // The Media held in second is placed ahead of the fetched items, and the combined list
            // goes to the picker in first.
            val oldList = listOf(second as Media) + listData
            (first as EmojiPickerView).setMediaItems(oldList)
        }
    }

    //giphy

    //okhttp3
    override fun onFailure(call: Call, e: IOException) {
        // A throwable raised by the callback is passed to ErrorUtils.throwIfFatal. If that call
        // returns, the throwable is printed and is not propagated back to okhttp.
        try {
            (first as ResponseCallback).onFailure(second as HttpCall, e)
        } catch (throwable: Throwable) {
            ErrorUtils.throwIfFatal(throwable)
            throwable.printStackTrace()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val interceptor = first as ResponseCallback
        val okcall = second as HttpCall
        val response2: ParsedResponse
        try {
            // A parse failure is routed to onFailure and the method returns, so onResponse is
            // called only with a fully parsed response. Errors thrown inside either callback are
            // handled the same way as in onFailure.
            response2 = okcall.parseResponse(response)
        } catch (throwable: Throwable) {
            ErrorUtils.throwIfFatal(throwable)
            try {
                interceptor.onFailure(okcall, throwable)
            } catch (throwable2: Throwable) {
                ErrorUtils.throwIfFatal(throwable2)
                throwable2.printStackTrace()
            }
            return
        }
        try {
            interceptor.onResponse(okcall, response2)
        } catch (throwable: Throwable) {
            ErrorUtils.throwIfFatal(throwable)
            throwable.printStackTrace()
        }
    }
    //okhttp3

}
