/*
 * Shows one recipient through data binding, with four display flags fixed at construction. Each
 * bindContact pushes the contact and these flags into the binding variables contact, muted,
 * favorite, online and selected, in that order, and then applies them at once. A non-null click
 * action turns the status icon into a button that calls back with the row's current contact, at
 * most once per second.
 */
package com.dormeren.smartms.contact.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import app.databinding.ContactRowBinding2

class RecipientItemViewKt : LinearLayout {
    /**
     * Inflated on first access, which is normally the first bindContact.
     */
    val mBinding: ContactRowBinding2 by lazy {
        DataBindingUtil.inflate<ContactRowBinding2>(
            LayoutInflater.from(
                context
            ),
            R.layout.recipient_item_view_kt, this, true
        )
    }

    /**
     * Time of the last accepted click, per view; starting at 0 lets the first click through.
     */
    private var lastUpdateTime: Long = 0
    private val debounceDelay: Long = 1000

    var mContact: STWContact? = null
    var showSupervisorView: Boolean = false
    var showItemPhoneView: Boolean = false
    var displayOnOffDutyAvailability: Boolean = false
    val allowUserAvailability: Boolean

    /**
     * Constructor used from XML: only allowUserAvailability is true.
     */
    constructor(
        mContext: Context, attrs: AttributeSet? = null
    ) : this(mContext, false, false, false, true, attrs)


    constructor(
        mContext: Context, showSupervisorView: Boolean = false, showItemPhoneView: Boolean = false,
        displayOnOffDutyAvailability: Boolean = false, allowUserAvailability: Boolean = true, attrs: AttributeSet? = null
    ) : super(mContext, attrs) {
        this.allowUserAvailability = allowUserAvailability
        this.showSupervisorView = showSupervisorView
        this.showItemPhoneView = showItemPhoneView
        this.displayOnOffDutyAvailability = displayOnOffDutyAvailability
    }

    fun bindContact(contact: STWContact?, clickAction: ((STWContact?) -> Unit)?) {
        this.mContact = contact
        mBinding.setContact(mContact)
        mBinding.setMuted(showSupervisorView)
        mBinding.setFavorite(showItemPhoneView)
        mBinding.setOnline(displayOnOffDutyAvailability)
        mBinding.setSelected(allowUserAvailability)
        // A null action hides the status icon and leaves any older listener attached but
        // unreachable.
        if (clickAction == null) {
            mBinding.statusIcon.visibility = View.GONE
        } else {

            mBinding.statusIcon.visibility = View.VISIBLE
            mBinding.statusIcon.setOnClickListener {
                // Ignore clicks that follow the previous one too closely
                val now = System.currentTimeMillis()
                // With debounceDelay 1000, clicks at 5000 and 5600 ms call the action once; a
                // click at 6000 ms calls it again. The listener reads mContact when clicked, so a
                // rebound row reports its new contact.
                if (now - lastUpdateTime >= debounceDelay) {
                    lastUpdateTime = now
                    clickAction(mContact)
                }
            }

        }

        // Applies the bindings now rather than on the next frame, so a reused row does not briefly
        // show the previous contact.
        mBinding.executePendingBindings()
    }




    companion object {
        private const val defaultFlags = 0
    }
}
