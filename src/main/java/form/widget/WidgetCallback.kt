/*
 * Callback from NfcWidget with three behaviours chosen by type. Type 0 copies an observed NFC code
 * into the field. Type 1 reads the "result" extra of an Intent and stores it in the item. Any
 * other type sets the previous-info checkbox's enabled and checked state from a Boolean.
 */
package form.widget

import android.content.Intent
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NFCItem

class WidgetCallback(
    private val owner: NfcWidget,
    type: Int,
) : Function1<Any?, Unit> {

    private val mType = type

    override fun invoke(value: Any?) {
        when (mType) {
            0 -> {
                val nfcCode = value as String
                // The text is set only when it differs, which avoids rewriting the field with the
                // same value.
                if (owner.mNFCField.text.toString() != nfcCode) {
                    owner.mNFCField.setText(nfcCode)
                }
            }

            1 -> {
                val data = value as Intent?
                val result = data?.getStringExtra("result")
                // A null Intent or a missing extra leaves the item unchanged.
                result?.let {
                    val item = owner.item as NFCItem
                    item.updateCurrentValue(it)
                    // The data listener is notified only outside display mode and only with
                    // duplication enabled. It gets a type 2 callback, which reaches the else
                    // branch and passes the same Boolean as both enabled and checked.
                    if (item.displayMode != 2
                        && item.isConditionalDuplicationEnabled
                    ) {
                        owner.hasValue = result.isNotEmpty()
                        owner.dataListener?.invoke(
                            owner.item,
                            (owner.item as NFCItem).extractData(),
                            owner.copyBlacklistedWidgets(),
                            WidgetCallback(
                                owner,
                                2
                            )
                        )
                    }
                }
            }

            else -> owner.updatePreviousCheckBox(value as Boolean, value)
        }
    }
}
