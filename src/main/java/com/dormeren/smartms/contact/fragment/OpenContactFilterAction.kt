/*
 * Opens the contact filter screen from the fragment's host activity, asking it to show the
 * organization option and to bring an existing instance forward rather than stacking a new one.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import android.content.Intent
import com.dormeren.smartms.ui.activity.ContactFilterActivity

class OpenContactFilterAction(private val fragment: ContactFragment) : () -> Unit {
    override fun invoke() {
        val hostActivity = fragment.activity
        ContactFilterActivity::class.java.let { activity ->
            Intent(hostActivity, activity).let { intent ->
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtra(
                    "display_organization_option",
                    true
                )
                // The result is delivered to the host activity's onActivityResult with request
                // code 1840.
                hostActivity?.startActivityForResult(intent, 1840)
            }
        }
    }
}
