/*
 * Keeps an UploadFileWidget's file list in step with its UploadFileItem's currentFileDataList
 * while the activity is at least STARTED. repeatOnLifecycle stops collecting on stop and restarts
 * on start. collectLatest drops an update that is still running when a newer list arrives. Each
 * list is diffed against the adapter's items, the changes are dispatched, the items are replaced,
 * and the RecyclerView height is set from the adapter's total.
 */
package form.widget

import android.app.Activity
import android.util.Pair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import callbacks.PlaceDiffCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UploadFileItem
import kotlinx.coroutines.flow.collectLatest

class LifecycleCollector(private val activity: Activity, private val widget: UploadFileWidget) {

    /**
     * Suspends until the lifecycle is destroyed. The cast throws if the activity is not a
     * LifecycleOwner.
     */
    suspend fun collect(){
        (activity as LifecycleOwner).repeatOnLifecycle(Lifecycle.State.STARTED) {
            (widget.item as UploadFileItem).currentFileDataList.collectLatest { value ->
                STWLoggerHelper.LOGGER.d(Pair.create("UploadFileWidget", "observe"),
                    "MY_BUSINESSWIDGET", "update adapter data : ${value.size}")
                val filesAdapter = widget.mFilesAdapter
                val oldItems = filesAdapter.items
                val newItems = value
                val diffCallback = PlaceDiffCallback(oldItems, newItems, 1)
                val diffResult = DiffUtil.calculateDiff(diffCallback)
                diffResult.dispatchUpdatesTo(filesAdapter)
                // oldItems is the adapter's own list, so it may be replaced only after the diff is
                // computed and dispatched. Clearing it first would diff against an empty list.
                oldItems.clear()
                oldItems.addAll(newItems)
                // Without layout params there is no height to set, so the height update is
                // skipped.
                if (widget.mRecyclerView.layoutParams != null)
                widget.mRecyclerView.layoutParams.height = widget.mFilesAdapter.getTotalHeight(widget.context)
            }
        }
    }
}
