/*
 * Turns an NFC result intent into the item's current value. A missing intent or "result" extra
 * does nothing. With display mode other than 2 and conditional duplication enabled, it records
 * whether the value is non-empty and reruns the visibility check, passing a
 * ConditionalRefreshListener.
 */
package com.dormeren.smartms.mybusiness.form.widget

import android.content.Intent
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NFCItem
import widget.NFCWidget

class NFCResultHandler(
        private val host: NFCWidget,
): (Intent?) -> Unit {
    override fun invoke(data: Intent?) {
        data?.let { intent ->
            intent.getStringExtra("result")?.let {
                (host.mItem as NFCItem).updateCurrentValue(it)
                if ((host.mItem as NFCItem).displayMode !=
                    2 && (host.mItem as NFCItem).isConditionalDuplicationEnabled ) {
                    host.mHasValue = it.isNotEmpty()
                    host.checkVisibility?.invoke(
                        host.mItem,
                        (host.mItem as NFCItem).extractData(), host.getPosition(), ConditionalRefreshListener(host)
                    )
                }
            }
        }
    }
}
