/*
 * Binds a recipient row from five inputs: a contact plus favorite, muted, online and selected
 * flags. Each setter stores its value, sets its own dirty bit, notifies its property id and
 * requests a rebind. executeBindings then takes the bits under the lock and runs only the sections
 * whose masks they hit. The contact drives the type icon, supervisor-level texts, alpha, avatar,
 * title and badge. Muted gates the level container, online and selected feed the availability
 * icon, and favorite gates the phone-number line.
 */
package app.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import app.contact3.ContactViewBindingUtil
import app.util.PhoneNumberHelper
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.ui.view.BezelImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

/**
 * Slot 0 is the root and slot 5 stays here as mTypeIcon. Slot 11 is mapped but read by nothing,
 * and the other ten slots go to ContactRowBinding2. Slot 12 is one of the id-only views in
 * sViewsWithIds.
 */
class RecipientItemViewKtBinding private constructor(
    component: DataBindingComponent?,
    view: View,
    bindings: Array<Any?>,
) : ContactRowBinding2(
    component,
    view,
    bindings[8] as LinearLayout?,
    bindings[9] as CustomFontTextView?,
    bindings[10] as CustomFontTextView?,
    bindings[4] as AppCompatImageView?,
    bindings[2] as LinearLayout?,
    bindings[12] as AppCompatImageView?,
    bindings[3] as BezelImageView?,
    bindings[6] as CustomFontTextView?,
    bindings[7] as CustomFontTextView?,
    bindings[1] as AppCompatImageView?,
) {
    /**
     * Bit 1 is the contact, 2 favorite, 4 muted, 8 online, 0x10 selected and 0x20 full
     * invalidation. The -1 start value is replaced by 0x20 when init calls invalidateAll.
     */
    @JvmField
    var mDirtyFlags: Long = -1L

    @JvmField
    val mTypeIcon: AppCompatImageView

    constructor(view: View, component: DataBindingComponent?) : this(
        component,
        view,
        ViewDataBinding.mapBindings(component, view, 13, null, sViewsWithIds),
    )

    /**
     * The root and each tagged view have their tag cleared before setRootTag links this binding to
     * the root. The slot-12 view is mapped by id, so its tag is left alone.
     */
    init {
        (bindings[0] as RelativeLayout).tag = null
        mTypeIcon = bindings[5] as AppCompatImageView
        mTypeIcon.tag = null
        container.tag = null
        nameText.tag = null
        subtitleText.tag = null
        avatarIcon.tag = null
        actionsLayout.tag = null
        avatar.tag = null
        titleText.tag = null
        detailText.tag = null
        badgeIcon.tag = null
        setRootTag(view)
        invalidateAll()
    }

    public override fun executeBindings() {
        val dirtyFlags = synchronized(this) {
            val flags = mDirtyFlags
            mDirtyFlags = 0L
            flags
        }
        val contact = this.mContact
        val favorite = this.mFavorite
        val muted = this.mMuted
        val online = this.mOnline
        val selected = this.mSelected
        // Each mask combines the contact's flag with the flags of the Booleans the view depends on.
        val numberFlags = dirtyFlags and 0x23L
        // safeUnbox turns a null Boolean into false, so an unset flag counts as off.
        val showNumber = if (numberFlags != 0L) ViewDataBinding.safeUnbox(favorite) else false
        val levelFlags = dirtyFlags and 0x25L
        val showLevel = if (levelFlags != 0L) ViewDataBinding.safeUnbox(muted) else false
        val availabilityFlags = dirtyFlags and 0x39L
        var onlineValue = false
        var selectedValue = false
        if (availabilityFlags != 0L) {
            onlineValue = ViewDataBinding.safeUnbox(online)
            selectedValue = ViewDataBinding.safeUnbox(selected)
        }
        var phoneText: String? = null
        if ((dirtyFlags and 0x21L) != 0L) {
            mTypeIcon.visibility = if (contact is STWGroup && contact.isExternalChannel) 0 else 8
            val isSubscriber = contact is STWSubscriber
            if (isSubscriber) {
                val levelText: String
                // When the organization's maximum priority level count is 1, nameText gets one
                // background and empty text. Otherwise it gets another background and shows the
                // supervisor level, e.g. level 3 shows "3".
                if (STWCallManager.getInstance().getOrganizationPriorityMaxLevels(nameText.context) == 1L) {
                    nameText.setBackgroundResource(2131232122)
                    levelText = ""
                } else {
                    levelText = (contact as STWSubscriber).supervisorLevel.toString()
                    nameText.setBackgroundResource(2131232120)
                }
                nameText.text = levelText
                nameText.visibility = 0
            } else {
                nameText.visibility = 8
            }
            if (isSubscriber) {
                subtitleText.visibility = 0
                // This applies the same single-level test as above. With one level a fixed string
                // resource is shown; otherwise a format string is filled with the supervisor
                // level.
                if (STWCallManager.getInstance().getOrganizationPriorityMaxLevels(subtitleText.context) == 1L) {
                    subtitleText.setText(2132019519)
                } else {
                    subtitleText.text = subtitleText.context
                        .getString(2132019518, (contact as STWSubscriber).supervisorLevel)
                }
            } else {
                subtitleText.visibility = 8
            }
            actionsLayout.alpha = ContactViewBindingUtil.getContactAlpha(contact)
            ContactViewBindingUtil.setRecipientIcon(avatar, contact)
            ContactViewBindingUtil.bindContactName(titleText, contact, null)
            // A null contact skips the badge step. An external contact whose type is not 2 also
            // leaves the badge's visibility and image as they were.
            if (contact != null) {
                if (contact is STWGroup) {
                    badgeIcon.visibility = 0
                    badgeIcon.setImageResource(2131231455)
                } else if (contact is STWSubscriber) {
                    badgeIcon.visibility = 0
                    badgeIcon.setImageResource(2131231672)
                } else if (contact is STWExternalContact) {
                    val type = contact.type
                    if (type != null && type == 2) {
                        badgeIcon.visibility = 0
                        badgeIcon.setImageResource(2131231340)
                    }
                } else {
                    badgeIcon.visibility = 8
                }
            }
        }
        if (levelFlags != 0L) {
            // The container shows only when muted is true and the contact is an STWSubscriber with
            // a nonzero supervisorLevel, and the organization's maximum level count is also
            // nonzero. For example, muted true with level 0 hides it.
            if (showLevel) {
                if (contact is STWSubscriber) {
                    val maxLevels = STWCallManager.getInstance()
                        .getOrganizationPriorityMaxLevels(container.context)
                    container.visibility = if (contact.supervisorLevel != 0L && maxLevels != 0L) 0 else 8
                } else {
                    container.visibility = 8
                }
            } else {
                container.visibility = 8
            }
        }
        if (availabilityFlags != 0L) {
            ContactViewBindingUtil.setAvailabilityIcon(avatarIcon, contact, selectedValue, onlineValue)
        }
        if (numberFlags != 0L) {
            // The detail line starts hidden and becomes visible only for a subscriber or external
            // contact while favorite is true. Its text is still set for those contacts even when
            // it stays hidden.
            detailText.visibility = 8
            if (contact is STWSubscriber) {
                if (showNumber) {
                    detailText.visibility = 0
                }
                // A missing phone or international number leaves phoneText null, which clears the
                // text. Otherwise the number is converted to national format using the view's
                // context.
                val phone = contact.phone
                if (phone != null) {
                    val internationalNumber = phone.internationalNumber
                    if (internationalNumber != null) {
                        phoneText = PhoneNumberHelper.toNationalFormat(detailText.context, internationalNumber)
                    }
                }
                detailText.text = phoneText
            } else if (contact is STWExternalContact) {
                if (showNumber) {
                    detailText.visibility = 0
                }
                // An STWExternalContact that is not an STWSingleContact throws ClassCastException
                // here. The when picks a phone list by the contact's concrete type, and only its
                // first entry is formatted. An empty list, a null first entry or a missing number
                // leaves the text null.
                val singleContact = contact as STWSingleContact
                val phones: List<STWPhone?>? =
                    when (singleContact) {
                        is STWSubscriber -> {
                            val phone = singleContact.phone
                            if (phone != null) listOf(phone) else null
                        }
                        is STWExternalContact -> singleContact.phones
                        is STWContactDirectory -> singleContact.phones
                        else -> null
                    }
                if (phones != null) {
                    val phone = phones.firstOrNull()
                    if (phone != null) {
                        val internationalNumber = phone.internationalNumber
                        if (internationalNumber != null) {
                            phoneText = PhoneNumberHelper.toNationalFormat(detailText.context, internationalNumber)
                        }
                    }
                }
                detailText.text = phoneText
            } else {
                detailText.visibility = 8
            }
        }
    }

    /**
     * Every setter follows the same order: store the value, set its bit under the lock, notify its
     * property id, then request a rebind. Online uses bit 8 and property id 8.
     */
    override fun setOnline(online: Boolean?) {
        this.mOnline = online
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 8L
        }
        notifyPropertyChanged(8)
        super.requestRebind()
    }

    override fun setContact(contact: STWContact?) {
        this.mContact = contact
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 1L
        }
        notifyPropertyChanged(25)
        super.requestRebind()
    }

    override fun setSelected(selected: Boolean?) {
        this.mSelected = selected
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x10L
        }
        notifyPropertyChanged(35)
        super.requestRebind()
    }

    /**
     * Returns true while any bit is set, including the 0x20 left by init until the first
     * executeBindings.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags == 0L) {
                return false
            }
        }
        return true
    }

    override fun setFavorite(favorite: Boolean?) {
        this.mFavorite = favorite
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 2L
        }
        notifyPropertyChanged(72)
        super.requestRebind()
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 32L
        }
        requestRebind()
    }

    override fun setMuted(muted: Boolean?) {
        this.mMuted = muted
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 4L
        }
        notifyPropertyChanged(74)
        super.requestRebind()
    }

    /**
     * No observable fields are registered, so this never requests a rebind.
     */
    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        return false
    }

    /**
     * Ids 25, 72, 74, 8 and 35 route to contact, favorite, muted, online and selected. Any other
     * id returns false, and a value of the wrong type throws ClassCastException from its cast.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (25 == variableId) {
            setContact(value as STWContact?)
        } else if (72 == variableId) {
            setFavorite(value as Boolean?)
        } else if (74 == variableId) {
            setMuted(value as Boolean?)
        } else if (8 == variableId) {
            setOnline(value as Boolean?)
        } else {
            if (35 != variableId) {
                return false
            }
            setSelected(value as Boolean?)
        }
        return true
    }

    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray()

        init {
            // Maps two id-only view ids to slots 11 and 12 of the 13 slots that mapBindings fills.
            sViewsWithIds.put(2131363996, 11)
            sViewsWithIds.put(2131363991, 12)
        }
    }
}
