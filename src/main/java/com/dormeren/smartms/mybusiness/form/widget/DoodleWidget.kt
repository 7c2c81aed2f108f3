/*
 * Places a doodle view in a form table row and sends its image to ImageEditActivity for editing.
 * createDoodleView builds the view from the item's default attachment file. addViewToRow and
 * setDisplayMode depend on that view existing. startPhotoEdit resolves attachment URIs for the
 * current process and launches the editor through the activity's result registry. When the editor
 * reports changes, it deletes the previous file and its thumbnail, then stores the new file name
 * in the item. Changes to the item's currentFile are passed back to setWidgetData.
 */
package com.dormeren.smartms.mybusiness.form.widget

import app.ui.longpress.IDoodleViewCallback

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Pair
import android.widget.TableRow
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.analytics.o_2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DoodleItem
import com.dormeren.smartms.mybusiness.form.widget.doodle.DoodleView
import com.dormeren.smartms.mybusiness.activity.ImageEditActivity
import com.dormeren.smartms.util.FileNameUtil
import text.TextChecks
import java.util.UUID

class DoodleWidget(context: Context, doodleItem: DoodleItem) :
    MBConditionalDisplayWidget<DoodleItem>(context, doodleItem), DoodleView.IDoodleViewCallback {

    /**
     * Assigned only by createDoodleView when a process UUID exists; using it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var doodleView: DoodleView

    override fun initObservers() {
        // Observing LiveData needs a LifecycleOwner, so only an AppCompatActivity host gets the
        // observer; other hosts never see currentFile changes here.
        mActivity?.let { activity ->
            if (activity is AppCompatActivity) {
                mItem.currentFile.observe(activity) { setWidgetData(it) }
            }
        }
    }

    override fun createDoodleView() {
        // Without a process UUID no view is built and doodleView stays uninitialized.
        mProcessUUID?.let { processUUID ->
            val doodleView = DoodleView(mContext)
            doodleView.setIDoodleViewCallback(this)
            doodleView.defaultFileName = mItem.defaultAttachmentFile
            val defaultFileName = doodleView.defaultFileName
            doodleView.processUUID = processUUID
            doodleView.setDoodleFile(defaultFileName)
            this.doodleView = doodleView
        }
    }

    override fun setWidgetData(data: String?) {
        // Null or empty data is only logged, so the item keeps whatever it parsed before.
        if (data.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("DoodleWidget", "setWidgetData"), "MY_BUSINESSWIDGET", "No data for this widget.")
            return
        }
        mItem.parseData(data, true)
    }

    override fun startPhotoEdit(filename: String?) {
        STWLoggerHelper.LOGGER.d(Pair.create("DoodleWidget", "startPhotoEdit"), "MY_BUSINESSWIDGET", "launch PhotoEditor")
        // get source file uri
        mProcessUUID?.let { processUUID ->
            val sourceFileUri = STWProcessManager.getInstance().getAttachmentFileUri(processUUID, filename)
            // Because let is inline, this return leaves startPhotoEdit itself, so no intent is
            // built and nothing is launched.
            if (sourceFileUri == null) {
                STWLoggerHelper.LOGGER.w(Pair.create("DoodleWidget", "startPhotoEdit"), "MY_BUSINESSWIDGET", "result file uri is empty")
                return
            }

            // get default file uri if available
            val defaultFileUri = mItem.defaultAttachmentFile?.let {
                STWProcessManager.getInstance().getAttachmentFileUri(processUUID, it)
            }

            // get result file name
            val resultFilename = "${UUID.randomUUID()}.png"

            // The extras carry both URIs, the process UUID and both file names; default_file_uri
            // is added only when the item names a default attachment, and the result name is a
            // fresh random "<uuid>.png" on each launch.
            val intent = Intent(mContext, ImageEditActivity::class.java).apply {
                // require throws IllegalArgumentException before anything is launched when the
                // process UUID is empty.
                require(!TextUtils.isEmpty(processUUID)) { "Result file name is missing" }
                require(!TextUtils.isEmpty(resultFilename)) { "Result file name is missing" }
                defaultFileUri?.let {
                    putExtra("default_file_uri", defaultFileUri)
                }
                putExtra("source_file_uri", sourceFileUri)
                putExtra("process_uuid", processUUID)
                putExtra("result_file_name", resultFilename)
                putExtra("source_file_name", filename)
            }

            // Result callback: it reads result_file_name and has_changes from the returned intent,
            // and a missing intent only produces the warning below.
            fun handleEditResult(data: Intent?) {
                val result = data?.let {
                    Pair.create(
                            it.getStringExtra("result_file_name"), it.getBooleanExtra("has_changes", false))
                }

                result?.let {
                    // getStringExtra may return null; the result is ignored if the activity
                    // returns no result_file_name.
                    val fileName: String = it.first ?: return@let
                    val hasChanges: Boolean = it.second

                    STWLoggerHelper.LOGGER.i(Pair.create("DoodleWidget", "openImageEditMode"), "MY_BUSINESS",
                            "mode edit : upload doodle background image")

                    // Without changes the current value is kept even if a file name came back.
                    if (hasChanges) {
                        // delete old file
                        val oldFileName: String? = mItem.currentFile.value as String?
                        var oldFilePath: String? = null
                        // The thumbnail is looked up only after the previous file's path resolves
                        // and its deletion succeeds.
                        if (oldFileName != null) {
                            oldFilePath = STWProcessManager.getInstance().getAttachmentFilePath(mProcessUUID!!, oldFileName)
                            if (oldFilePath != null) {
                                val isDeleted = STWProcessManager.getInstance().deleteAttachment(mContext, mProcessUUID!!, oldFilePath)
                                if (isDeleted) {
                                    // check for thumbnail file with the same attachment name
                                    val separator = FileNameUtil.SEPARATOR
                                    var baseName: String? = null
                                    if (!TextChecks.isBlank(oldFileName)) {
                                        // strip the extension unless the last dot comes before the last separator
                                        var dotIndex = oldFileName.lastIndexOf('.')
                                        if (oldFileName.lastIndexOf(separator) > dotIndex) {
                                            dotIndex = -1
                                        }
                                        // For "img.png" the base is "img", and a name with no dot
                                        // such as "img" is kept whole.
                                        baseName = if (dotIndex == -1) oldFileName else oldFileName.substring(0, dotIndex)
                                    }
                                    // Thumbnails are stored as "thumb-<base>.jpg" (AddProcessImageAttachment), so
                                    // "img.png" yields "thumb-img.jpg".
                                    val oldThumbnailFilename = "thumb-${baseName}.jpg"
                                    val oldThumbnailFilePath = STWProcessManager.getInstance().getAttachmentFilePath(mProcessUUID!!, oldThumbnailFilename)
                                    oldThumbnailFilePath?.let {
                                        STWProcessManager.getInstance().deleteAttachment(mContext, mProcessUUID!!, it)
                                    }
                                }
                            }
                        }
                        // Reached when there was no previous value or its path could not be
                        // resolved; the new name is stored in both cases.
                        if (oldFilePath == null) {
                            STWLoggerHelper.LOGGER.w(Pair.create("DoodleWidget", "handleEditResult"), "MY_BUSINESS", "fileName is null")
                        }
                        mItem.updateCurrentValue(fileName)
                    }
                }

                if (result == null) {
                    STWLoggerHelper.LOGGER.w(Pair.create("DoodleWidget", "onActivityResult"),
                            "MY_BUSINESS", "on Activity result from PhotoEditor without result")
                }
            }

            // register a result launcher on the hosting activity
            val key = getResultRegistryKey()
            // The registry overload without a LifecycleOwner may be called at any time, unlike
            // registerForActivityResult, which must run before the activity starts.
            val launcher: ActivityResultLauncher<Intent>? = when (val activity = mActivity) {
                null -> {
                    STWLoggerHelper.LOGGER.w(Pair.create("IntentUtilKt", "initializeActivityResultLauncher"), "APPLICATION",
                            "activity is null")
                    null
                }
                is AppCompatActivity -> activity.activityResultRegistry.register(
                        key, ActivityResultContracts.StartActivityForResult(), o_2(::handleEditResult, null))
                else -> {
                    STWLoggerHelper.LOGGER.w(Pair.create("IntentUtilKt", "initializeActivityResultLauncher"), "APPLICATION",
                            "Your activity does not support the ActivityResultLauncher!")
                    null
                }
            }

            // launch returns Unit, so the elvis branch runs only when no launcher was created, and
            // the editor is then not opened.
            launcher?.launch(intent)
                    ?: STWLoggerHelper.LOGGER.w(Pair.create("DoodleWidget", "initEvents"), "MY_BUSINESSWIDGET", "startForResult is null")
        }
    }

    override fun addViewToRow() {
        // The mode is applied before attaching; the view sits in column 0 spanning the item's
        // column count, and the row joins mRows so visibility changes reach it.
        doodleView.setMode(mItem.displayMode)
        val tableParams = TableRow.LayoutParams()
        tableParams.column = 0
        tableParams.span = mItem.columnSpan
        tr.addView(doodleView, tableParams)
        mRows.add(tr)
    }

    override fun setDisplayMode(displayMode: Int) {
        doodleView.setMode(displayMode)
    }

    override fun onClear() {
    }

    override fun extractData(): Any {
        // Delegates to the item, which holds the current file state.
        return mItem.extractData()
    }

}
