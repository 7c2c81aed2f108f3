/*
 * Runs as a no-argument callback in one of two modes chosen by arg. Mode 0 logs success, fills the
 * table view from the activity's view model, refreshes both sets of arrows, and installs the
 * navigation click, back press and scroll listeners. Any other arg only enables the activity's
 * back press helper.
 */
package app.callbacks

import android.util.Pair
import app.camera.ui.CallbackClickListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.MyBusinessTableWidgetPreviewActivity

class TableWidgetPreviewInitializer(private val activity: MyBusinessTableWidgetPreviewActivity, val arg: Int) : () -> Unit {
    override fun invoke() {
        when (arg) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MyBusinessTableWidgetPreviewActivity", "openTablePreview"),
                    "MY_BUSINESS", "open table preview success"
                )
                with(binding(activity)) {
                    textTip.setProcessUuid(activity.mViewModel.processUUID)
                    textTip.setDisplayMode(activity.mViewModel.displayMode)
                    // With no selected table, the table content and title stay unset, but the
                    // arrows and listeners below are still installed.
                    activity.mViewModel.selectedTable?.let { tableItem ->
                        textTip.setColumns(tableItem.columns)
                        textTip.setTableWidgetUUID(tableItem.uuid)
                        textTip.setRows(tableItem.rows)
                        textTip.setData(activity.mViewModel.combinedData)
                        textTip.setFooter(tableItem.footer, activity.mViewModel.footerData)
                        shareButton.title = tableItem.label
                    }
                    activity.updateVerticalScrollArrows()
                    activity.updateHorizontalScrollArrows()
                    // The table view's own callback is a mode 1 instance, so the back press helper
                    // is enabled only when that view invokes it.
                    textTip.callback = TableWidgetPreviewInitializer(activity, 1)
                    shareButton.setNavigationOnClickListener(CallbackClickListener(activity, 14))
                    activity.onBackPressedDispatcher.addCallback(activity, activity.lifecycleHelper)
                    // Scrolling textNearby drives the vertical arrows, and scrolling parentLayout
                    // drives the horizontal ones.
                    textNearby.viewTreeObserver.addOnScrollChangedListener(ScrollSyncListener(activity, 0))
                    parentLayout.viewTreeObserver.addOnScrollChangedListener(ScrollSyncListener(activity, 1))
                }
            }
            else -> activity.lifecycleHelper.isEnabled = true
        }
    }

    private fun binding(activity: MyBusinessTableWidgetPreviewActivity) =
        activity.mBinding
}
