/*
 * Shows a DoodleItem's drawing in a form table row through a DoodleView, and opens
 * ImageEditActivity to edit it. createViews builds the view and loads the item's default file,
 * setupViews places it in the row, and attachEvents watches the item's file uri. Both that
 * observer and the editor's result callback put the view back on the default file once the doodle
 * file is gone. doodleView is lateinit, so createViews must run before setupViews, attachEvents,
 * onDisplayModeChanged or startPhotoEdit.
 */
package form.widget

import android.content.Context
import android.util.Pair
import android.widget.TableRow
import app.ui.longpress.IDoodleViewCallback
import app.util.CommonUtil
import app.util.IntentUtil as IntentUtil3
import androidx.appcompat.app.AppCompatActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DoodleItem
import android.content.Intent
import com.dormeren.smartms.mybusiness.activity.ImageEditActivity
import com.dormeren.smartms.mybusiness.form.widget.doodle.DoodleView
import java.util.UUID

internal class DoodleWidget(context: Context, doodleItem: DoodleItem) : ConditionalWidgetBase(context, doodleItem), IDoodleViewCallback {

    /**
     * Assigned only in createViews; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var doodleView: DoodleView

    /**
     * Launch editor
     */
    fun startPhotoEdit() {
        STWLoggerHelper.LOGGER.d(Pair.create("DoodleWidget", "startPhotoEdit"), "MY_BUSINESSWIDGET", "launch PhotoEditor")

        // When processId is null nothing is launched and nothing is logged; otherwise the non-null
        // id is sent as "process_uuid".
        processId?.let {
            val doodleItem = item as DoodleItem
            // Each launch asks for a fresh random ".png" name, so repeated edits never target the
            // same output file.
            // The extras the editor's onCreate reads.
            val intent = Intent(context, ImageEditActivity::class.java)
                .putExtra("default_file_uri", doodleItem.defaultFileUri)
                .putExtra("source_file_uri", doodleView.doodleUri)
                .putExtra("source_file_name", doodleItem.fileName.orEmpty())
                .putExtra("process_uuid", it)
                .putExtra("result_file_name", UUID.randomUUID().toString() + ".png")

            // The launcher is keyed by the item's uuid. If registration yields null, the elvis
            // logs a warning instead of launching. The callback only acts on an explicit false, so
            // a true or null result leaves the view unchanged.
            IntentUtil3.registerActivityResultLauncher(activity, item.uuid) { isFileExists ->
                if (isFileExists == false) {
                    // The uri is cleared before the default is loaded, so a later launch does not
                    // pass the lost file as "source_file_uri".
                    doodleView.doodleUri = null
                    doodleView.setDoodleFile((item as DoodleItem).defaultFileUri)
                }
            }?.launch(intent)
                ?: STWLoggerHelper.LOGGER.w(Pair.create("DoodleWidget", "initEvents"), "MY_BUSINESSWIDGET", "startForResult is null")
        }
    }

    override fun setupViews() {
        // The mode is taken from the item at setup and replaced later by onDisplayModeChanged.
        doodleView.mode = (item as DoodleItem).displayMode
        val paramsDrawButton = TableRow.LayoutParams()
        paramsDrawButton.column = 0
        paramsDrawButton.span = item.columnSpan

        tableRow.addView(doodleView, paramsDrawButton)
        // The row is added to rows only here, so setupViews is expected to run once per widget.
        rows.add(tableRow)
    }

    override fun onDisplayModeChanged(displayMode: Int) {
        doodleView.mode = displayMode
    }

    override fun extractData2(): Any? = (item as DoodleItem).extractData()

    override fun setDefaultColors() {
    }

    /**
     * The file-uri observer is only attached when the activity is a AppCompatActivity, so other hosts
     * never see the missing-file fallback.
     */
    override fun attachEvents() {
        activity?.run {
            if (this is AppCompatActivity) {
                (item as DoodleItem).observeFileUri(this) { fileUri ->
                    // No file uri means the doodle file does not exist (any more).
                    if (fileUri == null) {
                        doodleView.doodleUri = null
                        doodleView.setDoodleFile((item as DoodleItem).defaultFileUri)
                    }
                }
            }
        }
    }

    override fun createViews() {
        doodleView = DoodleView(context)
        doodleView.iDoodleViewCallback = this
        doodleView.defaultBackgroundUri = (item as DoodleItem).defaultFileUri
        // At first the view shows the default background, before any stored data has been parsed.
        doodleView.setDoodleFile(doodleView.defaultBackgroundUri)

    }

    override fun requestScrollIntoView() {
        // The keyboard is hidden before scrolling, because this widget has no text field of its
        // own to keep it open.
        activity?.let { CommonUtil.hideKeyboard(it) }
        super.requestScrollIntoView()
    }

    override fun setWidgetData(data: kotlin.String?) {
        // Null and "" are handled the same way: a debug log and no change to the item. Any other
        // string is parsed with the flag true.
        if (data == null || data.isEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("DoodleWidget", "setWidgetData"), "MY_BUSINESSWIDGET", "No data for this widget.")
        } else {
            (item as DoodleItem).parseData(data, true)
        }
    }
}
