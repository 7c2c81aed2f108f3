/*
 * Holds two untyped slots whose meaning depends on the member that is called, and each member
 * casts them to the types it expects. A caller must therefore fill `first` and `second` to match
 * the members it will use, or the casts throw. The pairs the members expect are: a work processor
 * and a background executor, a Room database and an entity inserter, a string table and a node
 * table, a card view in `second`, an activity and a completion callback, a file and a view
 * factory, and a root view in `first`.
 */
package app.common

import android.database.Cursor
import android.graphics.Rect
import android.view.View
import androidx.cardview.widget.CardView
import app.db.RoomDatabase
import app.db.SqlQuery
import app.db.ViewHandleWrapper
import androidx.room.util.DBUtil
import app.dialog.ConfirmationDialogListener
import app.insert.EntityInserter
import app.lazy.CallOptionsData
import app.render.ViewFactory
import app.render.ViewHandle
import app.render.ViewSpec
import androidx.viewbinding.ViewBinding
import app.text.StringSource
import app.tree.Node
import app.tree.NodeKind
import app.tree.NodeTable
import app.tree.StringTable
import app.util.QueryPool
import preferences.PreferenceHelper
import app.workdb.WorkProcessor
import app.workdb.WorkToken
import app.worker.StopWorkRunnable
import app.dispatch3.BackgroundExecutor
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import java.io.File
import java.util.LinkedList

/**
 * Holder of two values whose roles depend on the member in use: database access,
 * name tables, card shadow padding, dialog callbacks or a view root.
 */
class ViewWrapper(@JvmField var first: Any?, @JvmField var second: Any?) : ViewFactory,
        ConfirmationDialogListener, StringSource, ViewBinding {

    /**
     * Valid only when `first` holds a View; any other value makes the cast fail.
     */
    override fun getRoot(): View {
        return first as View
    }

    override fun getString(index: Int): String {
        return (first as StringTable).strings.get(index)
    }

    /**
     * The flags are read from the spec before delegating. The handle from the factory in `second`
     * is then wrapped together with the spec's context and the File in `first`.
     */
    override fun createWrapper(viewSpec: ViewSpec): ViewHandle {
        val diagnosticFlags: Int = viewSpec.options.flags
        val viewHandle: ViewHandle = (second as ViewFactory).createWrapper(viewSpec)
        return ViewHandleWrapper(viewSpec.context, first as File, diagnosticFlags, viewHandle)
    }

    override fun isMarked(index: Int): Boolean {
        return collectPathParts(index).marked
    }

    /**
     * Example: dirs [a, b] with name parts [x, txt] give "a/b/x.txt"; with no dirs the result is
     * just "x.txt".
     */
    override fun resolvePath(index: Int): String {
        val pathParts: CallOptionsData = collectPathParts(index)
        val folders: List<String?> = pathParts.dirs
        val filename: String = pathParts.nameParts.joinToString(".")
        return if (!folders.isEmpty()) {
            folders.joinToString("/") + '/' + filename
        } else {
            filename
        }
    }

    /**
     * Puts the processor in `first` and the executor in `second`, the layout that
     * startWorkInForegroundService casts to.
     */
    constructor(processor: WorkProcessor, workTaskExecutor: BackgroundExecutor) :
        this(processor as Any, workTaskExecutor as Any)

    /**
     * Leaves both slots null, so every member that casts them throws until the public fields are
     * assigned.
     */
    constructor() : this(null, null)

    fun startWorkInForegroundService(
        workSpecId: WorkToken,
        runId: Int
    ) {
        // Builds a StopWorkRunnable with flag false and the given runId, then hands it to the
        // executor's task thread.
        val runnable: StopWorkRunnable =
            StopWorkRunnable(first as WorkProcessor, workSpecId, false, runId)
        (second as BackgroundExecutor).executeOnTaskThread(runnable)
    }

    fun getLongValue(key: String): Long? {
        val statement: SqlQuery = QueryPool.acquire(
            1,
            "SELECT long_value FROM Preference where `key`=?"
        )
        statement.bindString(1, key)
        val database = first as RoomDatabase
        // Room rejects this blocking query on the main thread.
        database.assertNotMainThread()
        val cursor: Cursor = DBUtil.query(database, statement, false)
        return try {
            // Returns null both when no row has the key and when its long_value is SQL NULL.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                java.lang.Long.valueOf(cursor.getLong(0))
            } else {
                null
            }
        } finally {
            // Closes the cursor and returns the pooled statement on success and on exceptions
            // alike.
            cursor.close()
            statement.release()
        }
    }

    fun insertPreference(preference: Preference) {
        val database = first as RoomDatabase
        database.assertNotMainThread()
        // If the insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the
        // insert back.
        database.beginTransaction()
        try {
            (second as EntityInserter).insert(preference)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Example: a left shadow of 4 and a left content padding of 8 give an actual left padding of
     * 12.
     */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val card = second as CardView
        card.mShadowBounds.set(left, top, right, bottom)
        val contentPadding: Rect = card.mContentPadding
        CardView.superSetPadding(
            card,
            left + contentPadding.left,
            top + contentPadding.top,
            right + contentPadding.right,
            bottom + contentPadding.bottom
        )
    }

    /** Walks the node chain from [nodeIndex], collecting folder segments and name parts. */
    fun collectPathParts(
        nodeIndex: Int
    ): CallOptionsData {
        // Segments are prepended, so the last node visited along `next` ends up first in the
        // joined path.
        val dirs: LinkedList<String> = LinkedList()
        val nameParts: LinkedList<String> = LinkedList()
        var marked: Boolean = false
        var _nodeIndex: Int = nodeIndex
        while (true) {
            // A `next` value of -1 marks the end of the chain.
            if (_nodeIndex == -1) {
                break
            }
            val node: Node = (second as NodeTable).nodes.get(_nodeIndex)
            val field: String = (first as StringTable).strings.get(node.stringIndex)
            when (node.kind) {
                NodeKind.SEGMENT -> dirs.addFirst(field)
                NodeKind.STR -> nameParts.addFirst(field)
                // A MARK node adds a name part like STR and also flags the whole result as marked.
                NodeKind.MARK -> {
                    nameParts.addFirst(field)
                    marked = true
                }
            }
            _nodeIndex = node.next
        }
        return CallOptionsData(dirs, nameParts, marked)
    }

    /**
     * Saves the dialog's boolean input under the preference key, then reports true to the callback
     * if one is set.
     */
    override fun onPositiveClick(input: Boolean) {
        val prefs = PreferenceHelper.getPreferences(first as ProcessFormActivity)
        prefs.putBoolean("ask_complete_process_dialog", input)
        val completeProcessCallback = second as ((Boolean) -> Unit)?
        if (completeProcessCallback != null) completeProcessCallback(true)
    }

    /**
     * Does the same as onPositiveClick but reports false to the callback.
     */
    override fun onNegativeClick(input: Boolean) {
        val prefs = PreferenceHelper.getPreferences(first as ProcessFormActivity)
        prefs.putBoolean("ask_complete_process_dialog", input)
        val completeProcessCallback = second as ((Boolean) -> Unit)?
        if (completeProcessCallback != null) completeProcessCallback(false)
    }
}
