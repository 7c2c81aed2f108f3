/*
 * Bundles several unrelated callbacks into one class that keeps whatever its chosen constructor
 * passes in three untyped slots, and each method casts those slots back to the types it expects,
 * so a method called on an instance built by a different constructor fails at the cast. The
 * thumbnail path compresses a bitmap, writes it to a new attachment file and records the path. The
 * database constructor serves updateAll and getFiltersByTabAndTypes, and the ViewModelStore
 * constructor serves getViewModel. The sink callbacks wrap audio events for the call in second
 * into STWAudioSinkPlay objects handed to a function held in first. The settings-import
 * constructor leaves first null until onStart shows a progress dialog, which onSuccess or onError
 * later dismiss.
 */
package app.category

import adapters.InsertAdapter
import com.dormeren.smartms.lib.core.data.db.room.dao.UpdateAdapter
import android.app.ProgressDialog
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.media.AudioFormat
import android.util.Pair
import android.view.Choreographer
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import appcompat.AlertBuilder
import text.StringFormatter
import results.ValueCallback
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.account.settings.ImportSettingsCallBack
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api_ktx.call.sink.STWAudioSinkPlay
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.provider.g_2
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.voip.audio.Sink
import common.QueryUtils
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import dialogs.DialogHelper
import app.data.entity.ProcessFilterEntity
import extras.ModelExtras
import extras.MutableModelExtras
import frames.FrameCallbackAdapter
import helpers.BitmapCompressor
import helpers.TextChecks
import keys.ModelKey
import org.json.JSONObject
import render.FrameLoop
import roomdb.RoomDatabase
import roomdb.SqlQuery
import app.util.SettingImportExportHelper
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import values.ContentValuesFactory
import androidx.viewbinding.ViewBinding
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.UUID
import kotlin.reflect.KClass

/**
 * Shared holder whose three slots are used differently depending on the constructor:
 * thumbnail saving, filter queries, view model lookup, audio sink playback and settings import.
 */
class CompositeCallback : ImportSettingsCallBack, ValueCallback, Sink.Callback, ViewBinding {
    /**
     * Only the settings-import flow reassigns first: onStart stores the dialog there, and
     * dismissal sets it back to null.
     */
    var first: Any? = null
    val second: Any?
    val third: Any?

    constructor(o: Any?, o1: Any?, o2: Any?) {
        first = o
        second = o1
        third = o2
    }

    override fun onValue(value: Any?) {
        val bitmap = value as Bitmap
        // A random UUID prefix gives each call a fresh file name, so repeated thumbnails for one
        // attachment never share a file.
        val file = SecureFile.createSecureFile(AppStorage.getAttachmentsDir(), UUID.randomUUID().toString() + "_thumb.jpg")
        if (file == null) {
            Logger.e(Pair.create("AttachmentManager", "updateAttachmentPath"), "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                "file is null")
        } else {
            val image = BitmapCompressor.compress(80, bitmap)
            if (image == null) {
                Logger.e(Pair.create("AttachmentManager", "updateAttachmentPath"), "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                    "OutputStream is null")
            } else {
                val bytes = image.toByteArray()
                if (bytes != null) {
                    // Either write failure logs and returns before the database is touched, so the
                    // callback in third hears nothing.
                    try {
                        SecureFileStorage().write(bytes, file.path, false)
                    } catch (e: IOException) {
                        Logger.e(Pair.create("AttachmentManager", "updateAttachmentPath"), e,
                            "ATTACHMENT|ATTACHMENT_DOWNLOAD", "Error when trying to write data")
                        return
                    } catch (e: GeneralSecurityException) {
                        Logger.e(Pair.create("AttachmentManager", "updateAttachmentPath"), e,
                            "ATTACHMENT|ATTACHMENT_DOWNLOAD", "Error when trying to write data")
                        return
                    }
                    val absolutePath = file.absolutePath
                    // A non-empty path is stored as thumbnail_path with attachment_status 5, using
                    // first as the Context and second as the attachment.
                    if (!TextChecks.isEmpty(absolutePath)) {
                        val values = ContentValuesFactory.of("thumbnail_path", absolutePath)
                        values.put("attachment_status", 5)
                        g_2.c().d(first as Context, second as BaseAttachment, values)
                        // The callback in third is optional; none of the failure branches above
                        // call it.
                        val callback = third as STWOperationCallback?
                        if (callback != null) {
                            callback.onSuccess()
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the UpdateAdapter in third over the whole list inside one transaction and returns its
     * count. If handleMultiple throws, setTransactionSuccessful is skipped and endTransaction in
     * finally ends the transaction without marking it successful. Needs the database constructor.
     */
    fun updateAll(list: ArrayList<*>): Int {
        val db = first as RoomDatabase
        db.assertNotMainThread()
        db.beginTransaction()
        try {
            val count = (third as UpdateAdapter).handleMultiple(list)
            db.setTransactionSuccessful()
            return count
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Builds an IN clause with one placeholder per type, so types.size + 1 arguments are bound:
     * for tab 3 and types 1 and 4, the clause gets two placeholders, 3 goes to index 1, and 1 and
     * 4 go to indexes 2 and 3.
     */
    fun getFiltersByTabAndTypes(tab: Int, vararg types: Int): ArrayList<ProcessFilterEntity> {
        val builder = StringFormatter.newBuilder("SELECT *  FROM process_filter WHERE process_tab = ? AND type in (")
        val length = types.size
        QueryUtils.appendPlaceholders(length, builder)
        val sql = builder.append(")").toString()
        val query: SqlQuery = QueryUtils.acquire(length + 1, sql)
        // SQL parameters are 1-based and index 1 is the tab, so the type bindings start at 2.
        query.bindLong(1, tab.toLong())
        var index = 2
        for (type in types) {
            query.bindLong(index, type.toLong())
            index++
        }
        val db = first as RoomDatabase
        db.assertNotMainThread()
        val cursor: Cursor = DBUtil.query(db, query, false)
        try {
            val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id")
            val tabIndex = CursorUtil.getColumnIndexOrThrow(cursor, "process_tab")
            val typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type")
            val dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data")
            val list = ArrayList<ProcessFilterEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val idIsNull = cursor.isNull(idIndex)
                var data: String? = null
                // A NULL _id becomes a null id, and a NULL data column is left as null.
                val id: Int? = if (idIsNull) null else cursor.getInt(idIndex)
                val processTab = cursor.getLong(tabIndex)
                val type = cursor.getLong(typeIndex)
                if (!cursor.isNull(dataIndex)) {
                    data = cursor.getString(dataIndex)
                }
                list.add(ProcessFilterEntity(id, processTab, type, data))
            }
            return list
        } finally {
            // The cursor is closed and the query released even when a column lookup throws.
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns the model cached under key when it is already an instance of modelClass, letting an
     * OnRequeryFactory refresh it first. Otherwise it creates a model with the extras from third
     * plus the key under ModelKey, stores it under key, and clears whatever it replaced, such as a
     * model of another class cached under the same key.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> getViewModel(modelClass: KClass<T>, key: String): T {
        val store = first as ViewModelStore
        val map = store.a
        val viewModel = map.get(key) as ViewModel?
        val isInstance = modelClass.isInstance(viewModel)
        val factory = second as ViewModelProvider.Factory
        if (isInstance) {
            if (factory is ViewModelProvider.OnRequeryFactory) {
                factory.onRequery(viewModel!!)
            }
            return viewModel as T
        }
        val extras = MutableModelExtras(third as ModelExtras)
        extras.map.put(ModelKey, key)
        // Fall back to the older factory methods when the newer ones are not implemented.
        val created: T = try {
            factory.create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            try {
                factory.create(modelClass.java, extras)
            } catch (e2: AbstractMethodError) {
                factory.create(modelClass.java)
            }
        }
        val previous = map.put(key, created) as ViewModel?
        if (previous != null) {
            previous.clear()
        }
        return created
    }

    /**
     * Valid only when first holds a ConstraintLayout.
     */
    override fun getRoot(): View = first as ConstraintLayout

    /**
     * Wraps each buffer with code 1, the call from second and the sink format from third, passes
     * it to the function in first, and reports all sizeInSamples as consumed.
     */
    override fun onData(data: ShortArray?, sizeInSamples: Int): Int {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP",
            "Play sink DATA, sizeInSampes = " + sizeInSamples + "  ,data size = " +
                (if (data != null) data.size else null).toString())
        val audioFormat: AudioFormat = (third as Sink).audioFormat
        val call = second as STWVCall
        val play = STWAudioSinkPlay(call, 1, data, audioFormat)
        (first as (Any?) -> Any?).invoke(play)
        return sizeInSamples
    }

    override fun onEnd() {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "Play sink END")
        // End events carry only the call and code 3, with no format or data.
        val play = STWAudioSinkPlay(second as STWVCall, 3)
        (first as (Any?) -> Any?).invoke(play)
    }

    /**
     * Only dismisses a dialog that is still showing and clears first; no error is shown to the
     * user.
     */
    override fun onError(error: STWAccountSettingsError) {
        val dialog = first as ProgressDialog?
        if (dialog != null && dialog.isShowing) {
            val current = first as ProgressDialog?
            current!!.dismiss()
            first = null
        }
    }

    /**
     * Ready events carry code 0 and the sink's format but no data.
     */
    override fun onReady() {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "Play sink READY")
        val audioFormat: AudioFormat = (third as Sink).audioFormat
        val call = second as STWVCall
        val play = STWAudioSinkPlay(call, 0, audioFormat = audioFormat)
        (first as (Any?) -> Any?).invoke(play)
    }

    override fun onStart() {
        // Must run before onSuccess or onError, or those find no dialog to dismiss.
        first = DialogHelper.showProgressDialog(second as Context, 2132019150, 2132019149)
    }

    /**
     * Imports the JSON using the file name in third, dismisses the dialog from onStart, and then
     * shows an alert with an inflated view whose text view gets a fixed string.
     */
    override fun onSuccess(settingsJson: JSONObject) {
        val context = second as Context
        SettingImportExportHelper.importSettings(context, third as String, settingsJson)
        val dialog = first as ProgressDialog?
        if (dialog != null && dialog.isShowing) {
            val current = first as ProgressDialog?
            current!!.dismiss()
            first = null
        }
        val builder = AlertBuilder(context)
        val view = View.inflate(context, 2131558649, null)
        (view.findViewById<View>(2131362761) as TextView).setText(2132019153)
        builder.setView(view)
        builder.create().show()
    }

    /**
     * Keeps the database in first, with an InsertAdapter in second and the UpdateAdapter that
     * updateAll uses in third.
     */
    constructor(db: RoomDatabase) {
        first = db
        second = InsertAdapter(db, 18)
        third = UpdateAdapter(db, 14)
    }

    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, extras: ModelExtras) {
        first = store
        second = factory
        third = extras
    }

    /**
     * Choreographer.getInstance requires a thread with a Looper, so this constructor throws on a
     * thread without one.
     */
    constructor(loop: FrameLoop) {
        first = loop
        second = Choreographer.getInstance()
        third = FrameCallbackAdapter(this, 1)
    }

    /**
     * first stays null until onStart shows the dialog.
     */
    constructor(context: Context, fileName: String) {
        second = context
        third = fileName
    }
}
