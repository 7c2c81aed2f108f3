/*
 * A callback object for a BarcodeWidget whose kind picks the action. Kind 0 writes a given string
 * into the barcode field, and kind 1 reads a scan result from an ActivityResult. Kind 2 and any
 * other kind, including BARCODE_WIDGET_HAS_CHANGES_ACTION, pass a Boolean to
 * updatePreviousCheckBox. Kind 1 hands a new kind-3 instance to the widget's dataListener as its
 * follow-up callback.
 */
package form.widget

import android.app.Activity
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.BarcodeItem
import androidx.activity.result.ActivityResult
import com.google.zxing.integration.android.IntentIntegrator

class BarcodeWidgetAction(val widget: BarcodeWidget, val kind: Int) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                // arg must be a non-null String, or the cast throws. Equal text is skipped, which
                // avoids a setText that would move the cursor and fire text watchers again;
                // otherwise the cursor is placed at the end of the new text. In display mode 2 the
                // checkbox state is not touched.
                if ((widget).mBarcodeField.text.toString() != arg as String) {
                    (widget).mBarcodeField.setText(arg)
                    (widget).mBarcodeField.setSelection(arg.length)
                    ((widget).item as BarcodeItem).takeUnless { it.displayMode == 2 }
                        ?.let {
                            if (it.isConditionalDuplicationEnabled) {
                                (widget).hasValue = (arg).isNotEmpty()
                                (widget).updatePreviousCheckBox((arg).isNotEmpty(), false)
                            }
                        }
                }
            }
            // A null ActivityResult is treated as RESULT_CANCELED with no data.
            1 -> {
                // 49374 is the request code the scan was started with
                IntentIntegrator.parseActivityResult(49374, (arg as ActivityResult?)?.resultCode ?: Activity.RESULT_CANCELED, arg?.data)
                    ?.let {
                        val barcode = it.contents
                        // Null contents means the scan was cancelled, and nothing changes. An
                        // empty scan leaves the item's value as it was but sets hasValue to false.
                        if (barcode == null) {
                            STWLoggerHelper.LOGGER.d(Pair.create("BarcodeWidget", "initializeResultLauncher"), "MY_BUSINESSWIDGET", "barcode scan Cancelled")
                        } else {
                            STWLoggerHelper.LOGGER.d(Pair.create("BarcodeWidget", "initEvents"), "MY_BUSINESSWIDGET", "barcode scanned")
                            if (barcode.isNotEmpty())
                                (widget.item as BarcodeItem).updateCurrentValue(barcode)
                            widget.let {
                                it.hasValue = barcode.isNotEmpty()
                                (it.item as BarcodeItem).takeIf { it1 -> it1.isConditionalDuplicationEnabled }
                                    ?.let { barcodeItem ->
                                        widget.dataListener?.invoke(
                                            barcodeItem,
                                            barcodeItem.extractData(),
                                            it.copyBlacklistedWidgets(),
                                            BarcodeWidgetAction(it, BARCODE_WIDGET_HAS_CHANGES_ACTION)
                                        )
                                    }
                            }
                        }
                    }
            }
            // Both branches do the same thing: arg must be a Boolean and is passed as both
            // arguments.
            2 -> {
                (widget).updatePreviousCheckBox(arg as Boolean, arg)
            }
            else -> {
                (widget).updatePreviousCheckBox(arg as Boolean, arg)
            }
        }
    }

    companion object {
        const val BARCODE_WIDGET_HAS_CHANGES_ACTION = 3
    }
}
