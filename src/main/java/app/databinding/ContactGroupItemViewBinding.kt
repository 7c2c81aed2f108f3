/*
 * Binds a contact-group row from two inputs, a contact and a subtitle. Each setter stores its
 * value, sets one dirty bit, notifies its property id and requests a rebind. executeBindings later
 * takes and clears those bits under the object lock and updates only the views whose inputs
 * changed. The contact alone drives the select box, row alpha, avatar and the two status icons,
 * while the name view depends on both inputs.
 */
package app.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import app.contact3.ContactViewBindingUtil
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.ui.view.BezelImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

class ContactGroupItemViewBinding(
    bindingComponent: Any?,
    root: View,
    selectBox: CheckBox?,
    contentLayout: ConstraintLayout?,
    avatar: BezelImageView?,
    nameText: CustomFontTextView?,
    statusIcon: AppCompatImageView?,
    iconLayout: RelativeLayout?,
    transmissionDeniedIcon: AppCompatImageView?,
    externalChannelIcon: AppCompatImageView?,
) : ContactItemBinding4(
    bindingComponent,
    root,
    selectBox,
    contentLayout,
    avatar,
    nameText,
    statusIcon,
    iconLayout,
    transmissionDeniedIcon,
    externalChannelIcon,
) {
    /**
     * The (component, root) pair DataBinderMapperImpl builds for contact_group_item_view. Slot 0 is
     * the root; binding_1..binding_6 are the bound views, taken in layout order (1 the row layout,
     * 2 the select box, 3 the avatar, 4 the name, 5 the transmission-denied icon, 6 the
     * external-channel icon); 7..9 are the id-only views of sViewsWithIds (R ids 0x7f0a035c,
     * 0x7f0a0327, 0x7f0a032a): 7 the status icon, 8 the icon layout. This binding
     * has eight views for nine slots, so slot 9 is mapped but kept by no field. The slot order
     * is this class's reading; the layout's placeholder views must have these types.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds)
    )

    /**
     * Each listed slot is cast to a non-null view type, so a missing or differently typed view in
     * the inflated layout throws here rather than at bind time.
     */
    private constructor(bindingComponent: DataBindingComponent?, root: View, bindings: Array<Any?>) : this(
        bindingComponent, root,
        bindings[2] as CheckBox,
        bindings[1] as ConstraintLayout,
        bindings[3] as BezelImageView,
        bindings[4] as CustomFontTextView,
        bindings[7] as AppCompatImageView,
        bindings[8] as RelativeLayout,
        bindings[5] as AppCompatImageView,
        bindings[6] as AppCompatImageView,
    ) {
        // The root's tag is cleared before setRootTag attaches this binding to the root, and
        // invalidateAll then queues a first full bind.
        root.tag = null
        setRootTag(root)
        invalidateAll()
    }

    /**
     * Bit 1 marks the subtitle, bit 2 the contact and bit 4 a full invalidation; 0 means nothing
     * is pending.
     */
    @JvmField
    var mDirtyFlags: Long = 0L

    public override fun executeBindings() {
        // The flags are copied and zeroed inside the lock, so a setter that runs while views are
        // being updated sets a fresh bit for the next pass instead of being lost.
        val dirtyFlags = synchronized(this) {
            val flags = mDirtyFlags
            mDirtyFlags = 0L
            flags
        }
        val subtitle = this.mSubtitle
        val contact = this.mContact
        // Mask 7 covers all three bits, so the name rebinds on any change, while mask 6 leaves out
        // the subtitle bit. Example: after only setSubtitle the flags are 1, and 1 and 6 is 0, so
        // only the name updates.
        val nameFlags = dirtyFlags and 7L
        if ((dirtyFlags and 6L) != 0L) {
            // Visibility 8 is View.GONE and 0 is View.VISIBLE. The select box hides and the denied
            // icon shows exactly when the contact is an STWGroup with isTransmissionDenied, and
            // any other contact, including null, gets the reverse. The external-channel icon
            // follows isExternalChannel the same way.
            selectBox.visibility = if (contact is STWGroup && contact.isTransmissionDenied) 8 else 0
            itemLayout.alpha = ContactViewBindingUtil.getContactAlpha(contact)
            ContactViewBindingUtil.setRecipientIcon(avatarImage, contact)
            iconView.visibility = if (contact is STWGroup && contact.isTransmissionDenied) 0 else 8
            arrowIcon.visibility = if (contact is STWGroup && contact.isExternalChannel) 0 else 8
        }
        if (nameFlags != 0L) {
            ContactViewBindingUtil.bindContactName(nameText, contact, subtitle)
        }
    }

    override fun setContact(contact: STWContact?) {
        this.mContact = contact
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 2L
        }
        notifyPropertyChanged(25)
        super.requestRebind()
    }

    override fun setSubtitle(subtitle: String?) {
        this.mSubtitle = subtitle
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 1L
        }
        notifyPropertyChanged(69)
        super.requestRebind()
    }

    /**
     * Returns true while any bit is set, including the invalidation bit left by the constructor
     * until the first executeBindings.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags == 0L) {
                return false
            }
        }
        return true
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 4L
        }
        requestRebind()
    }

    /**
     * No observable fields are registered, so field changes never trigger a rebind.
     */
    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        return false
    }

    /**
     * Any id other than 69 or 25 returns false, and a value of the wrong type for a known id
     * throws ClassCastException from the cast.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (69 == variableId) {
            setSubtitle(value as String?)
        } else {
            if (25 != variableId) {
                return false
            }
            setContact(value as STWContact?)
        }
        return true
    }

    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray()

        init {
            // Maps three id-only view ids to slots 7, 8 and 9, so mapBindings finds those views by
            // id rather than by tag.
            sViewsWithIds.put(2131362652, 7)
            sViewsWithIds.put(2131362599, 8)
            sViewsWithIds.put(2131362602, 9)
        }
    }
}
