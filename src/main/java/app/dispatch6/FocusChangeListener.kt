/*
 * Handles focus changes for one form widget, and kind decides how target is treated: 3 means a
 * BarcodeWidget, 4 a QRCodeWidget, and any other value a TextWidget. A barcode or QR field that
 * loses focus while valid can pass its item, its extracted data and a copy of the blacklisted
 * widgets to the widget's dataListener. This happens only when the field holds text and the item
 * has conditional duplication enabled. Focused fields expand to 100 lines.
 */
package app.dispatch6

import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.BarcodeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.QRCodeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TextItem
import form.widget.BarcodeWidget
import form.widget.BarcodeWidgetAction
import form.widget.QRCodeWidget
import form.widget.TextWidget

/**
 * target must be the widget type that kind selects, otherwise the casts below throw
 * ClassCastException.
 */
internal class FocusChangeListener(private val target: Any, private val kind: Int) : View.OnFocusChangeListener {
  override fun onFocusChange(view: View?, hasFocus: Boolean) {
    when (kind) {
      3 -> {
        if (hasFocus.not() && (target as BarcodeWidget).isValid) {
          val barcodeValue = (target as BarcodeWidget).mBarcodeField.text.toString()
          (target as BarcodeWidget).hasValue = barcodeValue.isNotEmpty()
          // hasValue is updated on every valid blur, even when the duplication check below fails.
          if (barcodeValue.isNotEmpty() && ((target as BarcodeWidget).item as BarcodeItem).isConditionalDuplicationEnabled) {
            STWLoggerHelper.LOGGER.d(
              Pair.create("BarcodeWidget", "onFocusChange"),
              "MY_BUSINESSWIDGET",
              "useInfoFromPreviousProcess after lose focus "
            )
            (target as BarcodeWidget).dataListener?.invoke(
              (target as BarcodeWidget).item,
              ((target as BarcodeWidget).item as BarcodeItem).extractData(),
              (target as BarcodeWidget).copyBlacklistedWidgets(),
              BarcodeWidgetAction(target as BarcodeWidget, 2)
            )
          }
        }
      }
      4 -> {
        (target as QRCodeWidget).mContainer.isPressed = hasFocus
        if (hasFocus.not() && (target as QRCodeWidget).isValid) {
          (target as QRCodeWidget).onFocusLost()
          // The QR listener gets a callback that forwards its Boolean answer to
          // updatePreviousCheckBox, and a null extracted value is sent as an empty string.
          if (!(target as QRCodeWidget).mEditText.text.isNullOrEmpty() && ((target as QRCodeWidget).item as QRCodeItem).isConditionalDuplicationEnabled) {
            STWLoggerHelper.LOGGER.d(
              Pair.create("QRCodeWidget", "onFocusChange"),
              "MY_BUSINESSWIDGET",
              "useInfoFromPreviousProcess after lose focus "
            )
            (target as QRCodeWidget).dataListener?.invoke(
              (target as QRCodeWidget).item,
              ((target as QRCodeWidget).item as QRCodeItem).extractData() ?: "",
              (target as QRCodeWidget).copyBlacklistedWidgets(),
            ) { (target as QRCodeWidget).updatePreviousCheckBox(it as Boolean, it) }
          }
        } else {
          (target as QRCodeWidget).mEditText.apply {
            // This runs on gaining focus, and also on losing focus while the field is invalid.
            // With 5 characters the cursor goes to index 4, and the emptiness check keeps the
            // index from becoming -1.
            if (this.text.isNotEmpty()) this.setSelection(this.text.length - 1)
            this.maxLines = 100
          }
        }

      }
      else -> {
        if (hasFocus.not()) {
          val item = (target as TextWidget).item as TextItem
          // Only textarea items shrink back to their configured line count on blur, with the
          // cursor moved to the start. Other text items keep 100 lines.
          if ("textarea" == (item.type)) {
            (target as TextWidget).mEditText.apply {
              this.setSelection(0)
              this.maxLines = item.lines
            }
          }
        } else {
          (target as TextWidget).mEditText.apply {
            if (this.text.isNotEmpty()) this.setSelection(this.text.length - 1)
            this.maxLines = 100
          }
        }
      }
    }
  }
}
