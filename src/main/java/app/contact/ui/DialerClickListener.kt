package app.contact.ui

import android.content.Intent
import android.util.Pair
import android.view.View
import app.dispatch3.DispatchLambda
import app.contacts5.DialerViewModel
import app.util.PhoneNumberHelper
import app.util.StringUtils
import com.dormeren.smartms.contact.activity.DialerActivityKt
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

class DialerClickListener (private val mode:Int, private val activity: DialerActivityKt) : View.OnClickListener {
    companion object {
        private const val INITIAL_COME_FROM = "DialerActivityKt"
        private const val LOG_TAG_CALL_OUT = "CALL_OUT"
    }
    override fun onClick(v: View?) {
        when(mode){
            0->{
                STWLoggerHelper.LOGGER.i(
                    Pair.create(INITIAL_COME_FROM, "initView"),
                    LOG_TAG_CALL_OUT,
                    "Back button action bar is pressed"
                )
                activity.onBackPressedDispatcher.onBackPressed()}
            1->{
                // Handle contact picker click: open VoipSearchActivityKt when multiple contacts match
                if ((activity.viewModel._searchResultList.value as List<*>).size > 1) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(INITIAL_COME_FROM, "initEvent"),
                        LOG_TAG_CALL_OUT,
                        "activityDialerNbrContactLayout clicked " +(activity.viewModel._searchResultList.value as List<*>).size
                    )
                    // Launch VoipSearchActivityKt with dialed number and show directory tab
                    val searchIntent = Intent(activity, VoipSearchActivityKt::class.java)
                    // Plus signs and spaces are stripped from the entered number before it is
                    // passed as the search text.
                    searchIntent.putExtra(
                        "extra_dialer_search_content",
                        DialerViewModel.stripPlusAndSpaces(activity.viewModel.lastNumber)
                    )
                    searchIntent.putExtra("contact_select_mode", 17)
                    searchIntent.putExtra("show_directory_tab", true)
                    // The request code 1827 identifies this result when the search activity
                    // returns.
                    activity.startActivityForResult(searchIntent, 1827)
                } else if ((activity.viewModel._searchResultList.value as List<*>).size == 1) {
                    // Single contact found: set dialed number directly
                    val number =
                        activity.baseDialerLayout.contactNumberText.text
                            .toString()
                    // An empty displayed number leaves the dialed number unchanged.
                    if (!StringUtils.isEmpty(
                            number
                        )
                    ) {
                        activity.setDialedNumber(number)
                    }
                }

            }
            2->{
                // Set the shown contact number as dialed number if there are matching contacts
                if (!(activity.viewModel._searchResultList.value as Collection<*>).isEmpty()) {
                    val number =
                        activity.baseDialerLayout.contactNumberText.text
                            .toString()
                    // Unlike mode 1, this fills in the number for any non-empty match list,
                    // including several matches.
                    if (number.length > 0) {
                        activity.setDialedNumber(number)
                    }
                }

            }
            3->{
                // Backspace behavior: if selection exists, delete selection; otherwise delete char before cursor
                val start = activity.baseDialerLayout.numberField.selectionStart
                val end = activity.baseDialerLayout.numberField.selectionEnd

                // Both indexes can be -1 when the field has no selection; equal values then skip
                // the first branch and fail start >= 1, so nothing is deleted.
                if (start != end) {
                    // Delete selected range
                    activity.baseDialerLayout.numberField.text.delete(minOf(start, end), maxOf(start, end))
                } else if (start >= 1) {
                    // No selection: delete the character before the cursor if present
                    activity.baseDialerLayout.numberField.text.delete(
                        start - 1,
                        start
                    )
                }

            }
            4->{
                // Dial button clicked. This handles two cases:
                // 1) User typed a number in the edit field -> format it for the call
                // 2) EditText is empty -> put the last called number (if available) back into the field

                val lastCalledNumber =
                    DialerViewModel.getLastCalledNumber(activity, DialerActivityKt::class.java.name)

                // If the user typed into the edit field, treat that as the dial input
                val editText = activity.baseDialerLayout.numberField.text
                // Typed input takes priority; the last called number is used only when the field
                // is empty.
                if (editText != null && editText.length != 0) {
                    // Formatting completes through a callback, so the call proceeds asynchronously
                    // and this handler returns at once.
                    DialerViewModel.formatForCall(
                        activity,
                        activity.viewModel.lastNumber,
                        com.dormeren.smartms.voip.viewmodel.DispatchLambda(activity, 6)
                    )
                    return
                }

                // Edit text is empty: if we have a last-called number, re-populate the EditText
                if ((activity.baseDialerLayout.numberField.text == null|| activity.baseDialerLayout.numberField.text.length == 0)&& !lastCalledNumber.isNullOrEmpty()) {
                    activity.setDialedNumber(lastCalledNumber)
                }
            }
            // Save button click handler
            else->{
                STWLoggerHelper.LOGGER.d(
                    Pair.create(INITIAL_COME_FROM, "onClick"),
                    LOG_TAG_CALL_OUT,
                    "Save button is clicked"
                )
                // Number stays null when nothing was entered, so checkOwnNumber is skipped.
                var number: String? = null
                // If a manual number exists, use it (modulo some phone-number normalization)
                if (activity.viewModel.lastNumber.length > 0) {
                    number = activity.viewModel.lastNumber
                    // Only when the account uses phone numbers is a non-international entry
                    // converted to E.164 with the plus sign removed, e.g. a local entry becomes
                    // digits starting with its country code.
                    if (STWAccountManager.getInstance().usePhoneNumbers(activity) && !PhoneNumberHelper.isValidInternationalNumber(
                            activity.viewModel.lastNumber
                        )
                    ) {
                        number = PhoneNumberHelper.toE164Format(activity, activity.viewModel.lastNumber)
                        // toE164Format may return null; the safe call keeps it null and skips the
                        // own-number check.
                        number = number?.replace("+", "")
                    }
                }

                // Check the number only if one was resolved
                number?.let { DialerViewModel.checkOwnNumber(activity, it, DispatchLambda(27, activity, it)) }


            }
        }

    }
}
