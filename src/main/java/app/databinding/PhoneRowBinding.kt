/*
 * Binds a contact row through a store, mark and rebind cycle. setName and setContact store a
 * value, set a dirty bit and request a rebind. executeBindings later reads and clears those bits
 * under the object's lock and updates only the views the bits cover. Bit 1 is the name and bit 2
 * the contact, and only invalidateAll sets bit 4, so a new binding refreshes everything once. The
 * contact drives the row alpha, the avatar and the phone subtitle, while the name drives the title
 * and the highlight inside the subtitle.
 */
package app.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.core.content.ContextCompat
import app.contact3.ContactViewBindingUtil
import app.util.ViewHelper
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.ui.view.BezelImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

class PhoneRowBinding(
    bindingComponent: Any?,
    root: View?,
    checkbox: CheckBox?,
    checkContainer: FrameLayout?,
    item: ConstraintLayout?,
    avatar: BezelImageView?,
    name: CustomFontTextView?,
    email: CustomFontTextView?,
) : ContactItemBinding2(bindingComponent, root, checkbox, checkContainer, item, avatar, name, email) {

    /**
     * The (component, root) pair DataBinderMapperImpl builds for directory_contact_single_item_view.
     * Slot 0 is the root; binding_1..binding_4 are the bound views in layout order (1 the row
     * layout, 2 the avatar, 3 the name line = titleText, 4 the number line = subtitleText); 5 and 6
     * are the id-only views of sViewsWithIds in layout order: R.id.layout (0x7f0a02a1, named
     * between "conference_..." and "contact_..." in R, i.e. the check box container) and then its
     * check box (0x7f0a031d, named between "contact_name" and "contact_name_container"). The same
     * two ids and order serve SubscriberRowBinding's row.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds)
    )

    /**
     * Each mapped slot is cast to the view type the superclass expects, so a layout whose view
     * types differ fails here with ClassCastException.
     */
    private constructor(bindingComponent: DataBindingComponent?, root: View, bindings: Array<Any?>) : this(
        bindingComponent, root,
        bindings[6] as CheckBox,
        bindings[5] as FrameLayout,
        bindings[1] as ConstraintLayout,
        bindings[2] as BezelImageView,
        bindings[4] as CustomFontTextView,
        bindings[3] as CustomFontTextView,
    ) {
        // The root tag is cleared before setRootTag attaches this binding to the root, and
        // invalidateAll then queues the first full bind.
        root.tag = null
        setRootTag(root)
        invalidateAll()
    }

    /**
     * Dirty bits are 1 for the name, 2 for the contact and 4 for a full invalidate; zero means
     * nothing is pending.
     */
    var mDirtyFlags: Long = 0L

    override fun hasPendingBindings() = synchronized(this) { mDirtyFlags != 0L }

    override fun invalidateAll() {
        // Assigning 0x4 rather than or-ing it drops pending bits 1 and 2, which loses nothing
        // because 0x4 alone enters both branches of executeBindings.
        synchronized(this) { mDirtyFlags = 0x4L }
        requestRebind()
    }

    /**
     * No observable fields are bound, so a field change never triggers a rebind.
     */
    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean = false

    /**
     * Ids 69 and 25 route to the two setters, and a value of the wrong type throws on the cast.
     * Any other id returns false so the caller knows it was not handled.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        when {
            69 == variableId -> setName(variable as String?)
            25 == variableId -> setContact(variable as STWContact?)
            else -> return false
        }
        return true
    }

    public override fun executeBindings() {
        // The flags are read and zeroed in one locked step, so a setter that runs after this point
        // marks the binding dirty again instead of being lost.
        val dirtyFlags = synchronized(this) { mDirtyFlags.also { mDirtyFlags = 0L } }
        val name = mName
        val contact = mContact
        val currentDirtyFlags = dirtyFlags and 0x7L

        // Example: after setName alone, dirtyFlags is 1, and 0x6 and 1 is 0, so alpha and avatar
        // are skipped while the name branch below still runs.
        if (0x6L and dirtyFlags != 0L) {
            itemLayout.alpha = ContactViewBindingUtil.getContactAlpha(contact)
            ContactViewBindingUtil.setRecipientIcon(avatar, contact)
        }
        if (currentDirtyFlags != 0L) {
            ContactViewBindingUtil.bindContactName(titleText, contact, name)
            if (contact != null) {
                // Any non-null contact is cast to STWSingleContact here, so another STWContact
                // subtype throws.
                val contact2 = contact as STWSingleContact
                val phones = when {
                    contact2 is STWSubscriber -> {
                        // A subscriber has at most one phone, and it is wrapped in a one-item list
                        // so it goes through the same firstOrNull below. A null phone gives no
                        // list and therefore no number.
                        contact2.phone?.let { phone -> listOf(phone) }
                    }
                    contact2 is STWExternalContact -> contact2.phones
                    contact2 is STWContactDirectory -> contact2.phones
                    else -> null
                }
                // Only the first number is shown; an empty phone list shows no number.
                subtitleText.text = phones?.firstOrNull()?.internationalNumber
                // Guests get the number bolded and greyed with an orange guest label appended.
                // Other contacts reset the colour, so a row previously bound to a guest does not
                // keep the grey.
                if (contact is STWSubscriber && (contact as STWSubscriber).isGuest) {
                    subtitleText.text = ViewHelper.makeBold(subtitleText.text.toString())
                    subtitleText.setTextColor(ContextCompat.getColor(subtitleText.context, R.color.grey_ab))
                    ContactViewBindingUtil.appendColoredText(subtitleText, subtitleText.resources.getString(R.string.guest), subtitleText.resources.getColor(R.color.orange))
                } else {
                    subtitleText.setTextColor(ContextCompat.getColor(subtitleText.context, R.color.char_grey))
                }
            }
            // The highlight needs a non-blank name and a non-blank subtitle. With a null contact
            // the subtitle keeps whatever text it had before, and that old text is what gets
            // checked and highlighted.
            if (name != null && !name.isBlank() && !subtitleText.text.toString().isBlank()) {
                ViewHelper.highlightAllOccurrences(subtitleText, name, subtitleText.context)
            }
        }
    }

    override fun setName(name: String?) {
        this.mName = name
        synchronized(this) {
            this.mDirtyFlags = this.mDirtyFlags or 1L
        }
        notifyPropertyChanged(69)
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

    /**
     * Maps the two id-only views to binding slots 5 and 6, which the private constructor reads as
     * the container and the check box.
     */
    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray()

        init {
            sViewsWithIds.put(2131362465, 5)
            sViewsWithIds.put(2131362589, 6)
        }
    }
}
