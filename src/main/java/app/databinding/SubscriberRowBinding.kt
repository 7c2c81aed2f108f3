/*
 * Binds a subscriber row with the same store, mark and rebind cycle as PhoneRowBinding, but over
 * three variables. Bit 1 is the display name, bit 2 the contact and bit 4 the checked state, and
 * invalidateAll sets bit 16. executeBindings groups the bits by what each view depends on. The
 * availability icon needs the contact or checked state. The alpha, avatar, operational-status
 * line, status text and presence icon need the contact, and the title needs the name or contact.
 */
package app.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import app.contact3.ContactViewBindingUtil
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.ui.view.BezelImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

class SubscriberRowBinding(
    bindingComponent: Any?,
    root: View?,
    checkbox: CheckBox?,
    checkboxContainer: FrameLayout?,
    iconDetails: AppCompatImageView?,
    item: ConstraintLayout?,
    avatar: BezelImageView?,
    name: CustomFontTextView?,
    email: CustomFontTextView?,
    presence: CustomFontTextView?,
    ivPresence: AppCompatImageView?,
) : ContactRowBinding(
    bindingComponent, root, checkbox, checkboxContainer, iconDetails, item, avatar, name, email, presence, ivPresence
) {

    /**
     * The (component, root) pair DataBinderMapperImpl builds for contact_single_item_view. Slot 0
     * is the root; binding_1..binding_7 are the bound views in layout order (1 the row layout, 2 the
     * avatar, 3 the name, 4 the operational-status line, 5 the availability icon — iconDetails, the
     * view executeBindings reaches as bindings[5] — 6 the status text, 7 the presence icon); 8 and 9
     * are the id-only views of sViewsWithIds, as in PhoneRowBinding: R.id.layout, the check box
     * container, then its check box.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds)
    )

    /**
     * Slots 1 to 7 are the bound views and 8 and 9 the id-only ones; a view of another type than
     * the one cast to throws ClassCastException.
     */
    private constructor(bindingComponent: DataBindingComponent?, root: View, bindings: Array<Any?>) : this(
        bindingComponent, root,
        bindings[9] as CheckBox,
        bindings[8] as FrameLayout,
        bindings[5] as AppCompatImageView,
        bindings[1] as ConstraintLayout,
        bindings[2] as BezelImageView,
        bindings[3] as CustomFontTextView,
        bindings[4] as CustomFontTextView,
        bindings[6] as CustomFontTextView,
        bindings[7] as AppCompatImageView,
    ) {
        // The root tag is cleared before setRootTag attaches this binding, and invalidateAll
        // queues the first full bind.
        root.tag = null
        setRootTag(root)
        invalidateAll()
    }

    /**
     * Dirty bits are 1 for the display name, 2 for the contact, 4 for checked and 16 for a full
     * invalidate.
     */
    var mDirtyFlags: Long = 0L

    /**
     * The availability icon has no id in contact_single_item_view; generated code reads it as
     * bindings[5], the view tagged binding_5, so it is looked up by that tag here.
     */
    private val mboundView5: AppCompatImageView = root!!.findViewWithTag("binding_5")

    override fun hasPendingBindings() = synchronized(this) { mDirtyFlags != 0L }

    override fun invalidateAll() {
        // 0x10 alone enters all three groups in executeBindings, because each of 0x16, 0x12 and
        // 0x13 includes it, so it stands in for every bit.
        synchronized(this) { mDirtyFlags = 0x10L }
        requestRebind()
    }

    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean = false

    /**
     * Ids 69, 25 and 8 go to their setters, and a wrong value type throws on the cast. An unknown
     * id returns false to signal it was not handled.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        when (variableId) {
            69 -> setDisplayName(variable as String?)
            25 -> setContact(variable as STWContact?)
            8 -> setChecked(variable as Boolean?)
            48 -> variable as Boolean?
            else -> return false
        }
        return true
    }

    public override fun executeBindings() {
        // Reading and clearing the flags under the lock keeps a concurrent setter's bit for the
        // next pass.
        val dirtyFlags = synchronized(this) { mDirtyFlags.also { mDirtyFlags = 0L } }
        val displayName = mDisplayName
        val contact = mContact
        val checked = mChecked

        val currentDirtyFlags = 0x13L and dirtyFlags
        val bindChecked = 0x16L and dirtyFlags != 0L
        // isChecked is false whenever the icon group is not dirty, and safeUnbox turns a null
        // checked into false. Example: setChecked(true) alone gives flags 4, and 0x16 and 4 is
        // nonzero, so the icon is redrawn as checked while alpha and title are skipped.
        val isChecked = bindChecked && ViewDataBinding.safeUnbox(checked)

        if (bindChecked) {
            ContactViewBindingUtil.setAvailabilityIcon(mboundView5, contact, false, isChecked)
        }
        if (0x12L and dirtyFlags != 0L) {
            rowLayout.alpha = ContactViewBindingUtil.getContactAlpha(contact)
            ContactViewBindingUtil.setRecipientIcon(avatarView, contact)

            if (contact is STWSubscriber) {
                val label = contact.operationalStatus?.label
                // The line is visible only for a non-empty label. An empty but non-null label
                // still sets the text to the code, a dash and the empty label, while staying
                // hidden.
                subtitleText.visibility = if (label != null && label.length != 0) View.VISIBLE else View.GONE
                subtitleText.text = if (label != null) {
                    "${contact.operationalStatus?.code} - ${contact.operationalStatus?.label}"
                } else {
                    null
                }
            } else {
                // Non-subscribers only hide the line; its old text stays set.
                subtitleText.visibility = View.GONE
            }

            if (contact is STWSubscriber) {
                val statusString = contact.status
                // A null or empty status hides the status text without clearing it.
                if (statusString != null && statusString.length != 0) {
                    timeText.visibility = View.VISIBLE
                    timeText.text = contact.status
                } else {
                    timeText.visibility = View.GONE
                }
            } else {
                timeText.visibility = View.GONE
            }

            val contactType = contact?.type
            // The presence icon shows only when the contact's type equals 2, and it is hidden for
            // a null contact. Its image and its cleared background are set again every time it
            // shows.
            if (contactType == null || contactType != 2) {
                statusIcon.visibility = View.GONE
            } else {
                statusIcon.visibility = View.VISIBLE
                statusIcon.setImageResource(2131231340)
                statusIcon.setBackgroundColor(0)
            }
        }
        if (currentDirtyFlags != 0L) {
            // The title is rebound whenever the name or the contact changes, since bindContactName
            // takes both.
            ContactViewBindingUtil.bindContactName(titleText, contact, displayName)
        }
    }

    /**
     * setChecked only marks bit 4, which reaches the availability icon alone.
     */
    override fun setChecked(checked: Boolean?) {
        this.mChecked = checked
        synchronized(this) {
            this.mDirtyFlags = this.mDirtyFlags or 4L
        }
        notifyPropertyChanged(8)
        super.requestRebind()
    }

    override fun setContact(contact: STWContact?) {
        this.mContact = contact
        synchronized(this) {
            this.mDirtyFlags = this.mDirtyFlags or 2L
        }
        notifyPropertyChanged(25)
        super.requestRebind()
    }

    override fun setDisplayName(displayName: String?) {
        this.mDisplayName = displayName
        synchronized(this) {
            this.mDirtyFlags = this.mDirtyFlags or 1L
        }
        notifyPropertyChanged(69)
        super.requestRebind()
    }

    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray()

        /**
         * Slots 8 and 9 follow the seven bound views and match the reads in the private
         * constructor.
         */
        init {
            sViewsWithIds.put(2131362465, 8)
            sViewsWithIds.put(2131362589, 9)
        }
    }
}
