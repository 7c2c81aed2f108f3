/*
 * Formats the typed phone number and forwards it to DialerFragment.onNumberChanged. One
 * constructor formats for an explicit country code. The other uses the platform default, which
 * follows the device locale. kind only records which constructor was used; both branches forward
 * the same way.
 */
package contact

import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import kotlin.jvm.internal.Ref

class PhoneNumberWatcher : PhoneNumberFormattingTextWatcher {
    private val owner: DialerFragment

    private val kind: Int

    constructor(countryCode: String, owner: DialerFragment) : super(countryCode) {
        kind = 0
        this.owner = owner
    }

    constructor(owner: DialerFragment) : super() {
        kind = 1
        this.owner = owner
    }

   override fun afterTextChanged(editable: Editable?) {
       // The superclass reformats the editable in place, so calling it first means the owner
       // receives the formatted text.
       super.afterTextChanged(editable)
       when (kind) {
           0 -> {
               val s: String = editable.toString()
               owner.onNumberChanged(s)
           }

           else -> {
               val s = editable.toString()

               owner.onNumberChanged(s)
           }
       }
   }


}
