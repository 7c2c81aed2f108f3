/*
 * One watcher class serves three invite fields, chosen by flag: 0 email, 1 first name, any other
 * value last name. Before each edit it clears that field's error. After each edit it asks the
 * activity to re-evaluate the send button, whatever the field.
 */
package app.contact.ui

import android.text.Editable
import android.text.TextWatcher
import com.dormeren.smartms.contact.activity.InviteExternalUserActivity

class InviteInputTextWatcher(private val activity: InviteExternalUserActivity,private val mFlag: Int):TextWatcher{
    override fun afterTextChanged(editable: Editable?) {
        when(mFlag){
            0 -> {
                activity.updateSendButtonState()
            }
            1 -> {
                activity.updateSendButtonState()
            }
            else -> {
                activity.updateSendButtonState()
            }
        }
    }

    /**
     * Clearing before the change means an error from a failed invite disappears at the user's
     * first keystroke in that field.
     */
    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
        when(mFlag){
            0 -> {
                activity.emailInputLayout.setError(null)
            }
            1 -> {
                activity.firstNameInputLayout.setError(null)
            }
            else -> {
                activity.lastNameInputLayout.setError(null)
            }
        }
    }

    /**
     * Nothing happens during the change itself for any flag.
     */
    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        when(mFlag){
            0 -> {
            }
            1 -> {
            }
            else -> {
            }
        }
    }
}
