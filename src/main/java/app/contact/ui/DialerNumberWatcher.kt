/*
 * Formats the number as it is typed and passes every edit on to DialerActivityKt. The first
 * constructor gives the formatter the country code held in the Ref; the second leaves the
 * formatter's default in place.
 */
package app.contact.ui

import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import com.dormeren.smartms.contact.activity.DialerActivityKt
import kotlin.jvm.internal.Ref

class DialerNumberWatcher : PhoneNumberFormattingTextWatcher {

    private val dialerActivity: DialerActivityKt

    constructor(ref: Ref.ObjectRef<String>, dialerActivity: DialerActivityKt) : super(ref.element) {
        this.dialerActivity = dialerActivity
    }

    constructor(dialerActivity: DialerActivityKt) {
        this.dialerActivity = dialerActivity
    }

    /**
     * Runs after the superclass has reformatted the text, so the activity receives the formatted
     * number.
     */
    override fun afterTextChanged(editable: Editable?) {
        if (editable != null) super.afterTextChanged(editable)
        dialerActivity.onTextChanged(editable.toString())
    }

}
