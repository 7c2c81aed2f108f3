/*
 * Forwards a process form's data to DuplicateValueManager's duplicate values operation for the
 * process's template, wrapping the onError and onLoaded lambdas in a
 * DuplicateValuesDownloadCallback.
 */
package app.mybusiness.process

import app.mybusiness.DuplicateValueManager
import com.dormeren.smartms.mybusiness.viewmodel.DuplicateValuesDownloadCallback
import com.dormeren.smartms.lib.core.data.item.ProcessItem

// Starts the duplicate values check for the template of the given process.
class ProcessFormSubmitter(
    private val processItem: ProcessItem,
    private val jsonObject: String,
    private val result: String,
    private val fullResult: Any?,
    private val values: ArrayList<Any>,
    private val onError: (Any) -> Unit,
    private val onLoaded: (Any, Any) -> Unit,
) {
    fun submit() {
        // templateUUID is asserted non-null, so a process item without a template throws
        // NullPointerException here before any operation starts.
        DuplicateValueManager.getInstance().startProcessDuplicateValuesOperation(
            processItem.templateUUID!!,
            jsonObject,
            result,
            fullResult,
            values,
            DuplicateValuesDownloadCallback(onError, onLoaded)
        )
    }
}
