/*
 * One click listener serves several dialer controls, and kind selects the action. Kind 0 opens the
 * search screen when several contacts match, or copies the single match's number into the field.
 * Kind 1 copies that number whenever any contact matches. Kind 2 deletes the selection or the
 * character before the cursor. Any other kind pre-fills the last called number into an empty
 * field, or places the call.
 */
package contact

import android.content.Intent
import android.text.Editable
import android.util.Pair
import android.view.View
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.util.StringUtils
import app.contacts5.DialerViewModel
import com.dormeren.smartms.voip.viewmodel.DispatchLambda

class DialerClickListener(
    private val owner: DialerFragment,
    private val kind: Int,
    )  : View.OnClickListener {

   override fun onClick(view: View?) {
       when (kind) {
           0 -> {
               val size = owner.viewModel._searchResultList.value.size
               // With more than one match a search screen is opened for a result; exactly one
               // match copies the shown number, and zero matches do nothing.
               if (size > 1) {
                   STWLoggerHelper.LOGGER.i(
                       Pair.create("DialerActivityKt", "initEvent"), "CALL_OUT",
                       "activityDialerNbrContactLayout clicked " + owner.viewModel._searchResultList.value.size
                   )
                   val i = Intent(
                       owner.requireContext(),
                       VoipSearchActivityKt::class.java
                   )
                   // The search text has its plus sign and spaces removed by
                   // DialerViewModel.stripPlusAndSpaces before it is passed.
                   i.putExtra(
                       "extra_dialer_search_content",
                       DialerViewModel.stripPlusAndSpaces(owner.viewModel.lastNumber)
                   )
                   i.putExtra(
                       "contact_select_mode",
                       17
                   )
                   i.putExtra("show_directory_tab", true)
                   // DialerResultListener's non-zero kind reads a result of this shape and copies
                   // its extra_dialer_phone_number into the field.
                   owner.contactPickLauncher.launch(i)
               } else if (owner.viewModel._searchResultList.value.size == 1) {
                   val contactNumber =
                       owner.binding.dialerBinding.contactNumberText.text.toString()
                   if (!StringUtils.isEmpty(contactNumber)) {
                       owner.setNumberText(contactNumber)
                   }
               }
           }

           1 -> {
               if (!owner.viewModel._searchResultList.value.isEmpty()) {
                   val contactNumber =
                       owner.binding.dialerBinding.contactNumberText.text.toString()
                   if (contactNumber.isNotEmpty()) {
                       owner.setNumberText(contactNumber)
                   }
               }
           }

           2 -> {
               val binding =
                   owner.binding.dialerBinding
               val selectionStart: Int = binding.numberField.getSelectionStart()
               val selectionEnd: Int = binding.numberField.getSelectionEnd()
               // Worked example: a selection from 2 to 5 deletes three characters, and min and max
               // also cover a reversed selection from 5 to 2. With the cursor at 3, the character
               // at index 2 is deleted. A cursor at 0, or a selection start of -1 when there is no
               // cursor, deletes nothing.
               if (selectionStart != selectionEnd) {
                   binding.numberField.getText().delete(minOf(selectionStart, selectionEnd), maxOf(selectionStart, selectionEnd))
               } else if (selectionStart >= 1) {
                   binding.numberField.getText().delete(selectionStart - 1, selectionStart)
               }
           }

           else -> {
               // The last number is stored under the DialerFragment class name, so the fragment
               // gets its own redial number.
               val lastNumber: String? = DialerViewModel.getLastCalledNumber(
                   owner.requireContext(),
                   DialerFragment::class.java.name
               )
               val text: Editable? =
                   owner.binding.dialerBinding.numberField.text
               // An empty field is only pre-filled, so a first press shows the number and a second
               // press calls it.
               if (text == null || text.length == 0) {
                   if (lastNumber != null && lastNumber.length != 0) {
                       owner.setNumberText(lastNumber)
                   }
               } else {
                   // The formatted number is called (DispatchLambda kind 8, the dialer fragment's
                   // twin of the dialer activity's kind 6: place the call, remember the number).
                   DialerViewModel.formatForCall(owner.requireContext(), owner.viewModel.lastNumber, DispatchLambda(owner, 8))
               }
           }
       }

   }

}
