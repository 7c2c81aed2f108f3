/*
 * Binds a contact detail screen: subscriber details, a phone, a name, search text and several
 * Boolean inputs become text, visibility, backgrounds and click handlers on the views the base
 * class holds. Each setter stores its value, sets one bit in mDirtyFlags and requests a rebind.
 * executeBindings later takes and clears those bits under a lock and updates only the views whose
 * mask overlaps them; bit 0x200, the full refresh, is in every mask. Clicks go through six
 * ClickCallback objects whose ids lead back into onCallbackClick, which reads the current inputs
 * and then starts activities, writes logs or launches a coroutine. The included header binding
 * follows the same lifecycle owner, invalidation and pending-binding checks.
 */
package app.databinding

import android.content.Context
import android.content.Intent
import android.util.Pair
import android.util.SparseIntArray
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import avatar.AvatarBindingAdapters
import callback.ClickCallback
import callback.ClickCallbackListener
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails
import com.dormeren.smartms.ui.activity.ContactBusinessGroupListDetailActivityKt
import com.dormeren.smartms.ui.activity.MediaUriPreviewActivity
import com.dormeren.smartms.ui.view.ActionMenuOptionView
import com.dormeren.smartms.ui.view.BezelImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import contact.ContactDetailViewModel
import contact.handleContactOption
import geolocation.util.GeolocationIntentUtil
import kotlinx.coroutines.launch
import util.ContactBindingUtils
import app.util.IntentUtil2

/**
 * The private constructor casts numbered slots from the mapped bindings array to the view types
 * the base class expects, in the order it declares them, so a slot holding the wrong view type
 * fails with ClassCastException while the layout is being bound.
 */
class ContactDetailBinding2 private constructor(
    bindingComponent: DataBindingComponent?,
    view: View,
    bindings: Array<Any?>
) : ContactDetailsBaseBinding(
    bindingComponent, view,
    bindings[10] as CustomFontTextView,
    bindings[9] as CustomFontTextView,
    bindings[26] as VideoStreamingHeaderBinding,
    bindings[2] as CustomFontTextView,
    bindings[23] as ActionMenuOptionView,
    bindings[13] as LinearLayout,
    bindings[22] as ActionMenuOptionView,
    bindings[19] as LinearLayout,
    bindings[8] as LinearLayout,
    bindings[16] as LinearLayout,
    bindings[27] as Toolbar,
    bindings[32] as AppCompatImageView,
    bindings[4] as AppCompatImageView,
    bindings[6] as AppCompatImageView,
    bindings[24] as BezelImageView,
    bindings[31] as AppCompatImageView,
    bindings[5] as AppCompatImageView,
    bindings[29] as ProgressBar,
    bindings[7] as AppCompatImageView,
    bindings[28] as ScrollView,
    bindings[14] as CustomFontTextView,
    bindings[15] as CustomFontTextView,
    bindings[17] as CustomFontTextView,
    bindings[18] as CustomFontTextView,
    bindings[1] as LinearLayout,
    bindings[21] as CustomFontTextView,
    bindings[20] as CustomFontTextView,
    bindings[12] as CustomFontTextView,
    bindings[11] as CustomFontTextView,
    bindings[3] as CustomFontTextView,
    bindings[25] as AppCompatImageView
), ClickCallbackListener {

    /**
     * mapBindings walks the view tree into 33 slots, using sIncludes for the included header and
     * sViewsWithIds for views found by id, before the private constructor casts them.
     */
    constructor(view: View, bindingComponent: DataBindingComponent?) : this(
        bindingComponent,
        view,
        ViewDataBinding.mapBindings(bindingComponent, view, 33, sIncludes, sViewsWithIds)
    )

    /**
     * One pending-change bit per input: 0x2 isVisible, 0x4 subscriber details, 0x8 phone, 0x10
     * name, 0x20 search text, 0x40 groups flag, 0x80 isLarge, 0x100 view model, 0x1 the observed
     * field, 0x200 full refresh. It starts as -1, with all bits set, until invalidateAll in init
     * replaces it with 0x200; every read-modify-write of it holds the lock on this.
     */
    private var mDirtyFlags: Long = -1L
    /**
     * Each callback hands its fixed source id back to onCallbackClick: 1 message, 2 geolocate, 3
     * email, 4 groups, 5 option, 6 photo.
     */
    private val emailCallback: ClickCallback
    private val geolocateCallback: ClickCallback
    private val groupsCallback: ClickCallback
    private val optionCallback: ClickCallback
    private val photoCallback: ClickCallback
    private val messageCallback: ClickCallback

    init {
        // These tags were only needed by mapBindings to find the views, so they are cleared once
        // each view is held in a field.
        statusText.tag = null
        statusLabel.tag = null
        setContainedBinding(sendStateBinding)
        nameText.tag = null
        contactOption.tag = null
        emailLayout.tag = null
        groupsOption.tag = null
        operationalStatusLayout.tag = null
        statusLayout.tag = null
        supervisorLayout.tag = null
        callIcon.tag = null
        geolocateIcon.tag = null
        photoView.tag = null
        messageIcon.tag = null
        emailIcon.tag = null
        emailLabel.tag = null
        emailText.tag = null
        supervisorLevelBadge.tag = null
        supervisorLevelText.tag = null
        headerLayout.tag = null
        (bindings[0] as LinearLayout).tag = null
        operationalStatusText.tag = null
        operationalStatusLabel.tag = null
        phoneNumberText.tag = null
        phoneLabel.tag = null
        positionText.tag = null
        avatarImage.tag = null
        // setRootTag ties the root view to this binding so the binding can be looked up from the
        // view later.
        setRootTag(view)
        emailCallback = ClickCallback(3, 0, this)
        geolocateCallback = ClickCallback(2, 0, this)
        groupsCallback = ClickCallback(4, 0, this)
        optionCallback = ClickCallback(5, 0, this)
        photoCallback = ClickCallback(6, 0, this)
        messageCallback = ClickCallback(1, 0, this)
        // invalidateAll comes last because the first full pass attaches the callbacks created just
        // above; run earlier, it would attach unset listeners.
        invalidateAll()
    }

    /**
     * Every branch does nothing while mViewModel is null, so clicks before setViewModel are
     * dropped. Details and phone are read at click time, not captured when the views were bound.
     */
    override fun onCallbackClick(sourceId: Int) {
        when (sourceId) {
            1 -> {
                val details = mSubscriberDetails
                val viewModel = mViewModel
                val phone = mPhone
                if (viewModel != null) {
                    val context: Context = root.context
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactDetailViewModel", "onContactMessageClicked"),
                        "CONTACT", "new conversation button is pressed"
                    )
                    // A conversation is opened only for an STWSubscriber while a phone is also
                    // bound; for other contact kinds the press is logged and nothing else happens.
                    if (phone != null && details != null && details.subscriber is STWSubscriber) {
                        val subscriber = details.subscriber
                        viewModel.createOrOpenConversation(
                            context,
                            ContactBindingUtils.toContactList(subscriber as STWContact)
                        )
                    }
                }
            }
            2 -> {
                val details = mSubscriberDetails
                if (mViewModel != null) {
                    val context: Context = root.context
                    val subscriber = details?.subscriber
                    if (subscriber != null) {
                        // Unlike the message branch, any non-null contact kind is accepted here,
                        // not just STWSubscriber.
                        GeolocationIntentUtil.showWhereAreYouMap(
                            context,
                            ContactBindingUtils.toContactList(subscriber),
                            null
                        )
                    }
                }
            }
            3 -> {
                val details = mSubscriberDetails
                if (mViewModel != null) {
                    val context: Context = root.context
                    val logger = STWLoggerHelper.LOGGER
                    logger.i(
                        Pair.create("ContactDetailViewModel", "onSendEmailClick"),
                        "CONTACT", "send email button is pressed"
                    )
                    val contact: STWSingleContact? = details?.subscriber
                    logger.i(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "Contact mail item is pressed")
                    // isNullOrBlank sends whitespace-only addresses such as " " to the "not found"
                    // log. The email property is read again below, which is why the second null
                    // check is kept.
                    if (contact != null && !contact.email.isNullOrBlank()) {
                        val email = contact.email
                        if (email != null) {
                            IntentUtil2.sendEmail(context, email)
                            logger.d(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "Start sending mail")
                        }
                    } else {
                        logger.d(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "contact email not found")
                    }
                }
            }
            4 -> {
                val details = mSubscriberDetails
                // Without details or a groups list nothing opens; the groups travel to the detail
                // activity as a parcelable list under "group_list".
                if (mViewModel != null && details != null) {
                    val groups = details.groups
                    val context: Context = root.context
                    if (groups != null) {
                        val list = groups as ArrayList<STWGroup>
                        val intent = Intent(context, ContactBusinessGroupListDetailActivityKt::class.java)
                        intent.putParcelableArrayListExtra("group_list", list)
                        context.startActivity(intent)
                    }
                }
            }
            5 -> {
                val details = mSubscriberDetails
                val viewModel = mViewModel
                if (viewModel != null) {
                    val context: Context = root.context
                    // handleContactOption runs inside viewModelScope, so its lifetime follows the
                    // view model's; details may still be null when it is handed over.
                    viewModel.viewModelScope.launch {
                        handleContactOption(context, details)
                    }
                }
            }
            6 -> {
                val details = mSubscriberDetails
                if (mViewModel != null) {
                    val context: Context = root.context
                    val contact: STWSingleContact? = details?.subscriber
                    val photoUri = contact?.photoUri
                    // A URI whose string is empty counts as no photo, so the preview is skipped
                    // and only a warning is logged.
                    if (contact != null && photoUri != null && photoUri.toString().length > 0) {
                        val intent = Intent(context, MediaUriPreviewActivity::class.java)
                        intent.putExtra("extra_media_preview_attachment_uri", photoUri)
                        intent.putExtra("extra_media_preview_title", contact.displayName)
                        context.startActivity(intent)
                    } else {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("ContactUseCase", "displayContactPicture"), "CONTACT",
                            "Empty photo uri, not display contact picture in full screen"
                        )
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * The flags are copied and zeroed under the lock before any view is touched. A setter that
     * runs during this pass therefore sets a fresh bit, and the next pass handles it instead of
     * the change being lost.
     */
    public override fun executeBindings() {
        var dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        // The inputs are read once into locals, so every block in this pass works from the same
        // values.
        val isVisible = mIsVisible
        val details = mSubscriberDetails
        val phone = mPhone
        val name = mName
        val searchText = mSearchText
        val isGroupsVisible = mIsGroupsVisible
        val isLarge = mIsLarge

        var internationalNumber: String? = null
        // Mask 0x20a covers full refresh, phone and isVisible; the unboxed isVisible value is not
        // kept.
        if ((dirtyFlags and 0x20aL) != 0L) {
            ViewDataBinding.safeUnbox(isVisible)
            // The number is only derived for phone changes or a full refresh (0x208), the same
            // mask that writes it to phoneNumberText further down.
            if ((dirtyFlags and 0x208L) != 0L && phone != null) {
                internationalNumber = phone.internationalNumber
            }
        }

        var email: String? = null
        var subscriber: STWSingleContact? = null
        var isLargeValue = false
        // Mask 0x284 covers full refresh, details and isLarge. The subscriber is needed both by
        // the avatar (0x284) and by the details block (0x204).
        if ((dirtyFlags and 0x284L) != 0L) {
            if (details != null) {
                subscriber = details.subscriber
            }
            // safeUnbox turns a null Boolean into false, so the avatar always gets a plain flag.
            isLargeValue = ViewDataBinding.safeUnbox(isLarge)
            if ((dirtyFlags and 0x204L) != 0L && subscriber != null) {
                email = subscriber.email
            }
        }

        val groupsFlags = dirtyFlags and 0x240L
        var groupsVisibility = View.VISIBLE
        if (groupsFlags != 0L) {
            // A null groups flag unboxes to false, so setIsGroupsVisible(null) hides the groups
            // option (GONE).
            val showGroups = ViewDataBinding.safeUnbox(isGroupsVisible)
            if (groupsFlags != 0L) {
                dirtyFlags = dirtyFlags or (if (showGroups) 0x800L else 0x400L)
            }
            groupsVisibility = if (!showGroups) View.GONE else View.VISIBLE
        }

        // Everything derived from the subscriber is recomputed here on a details change or a full
        // refresh. Most visibilities are set in both branches, so a row hidden for one contact
        // reappears for the next.
        if ((dirtyFlags and 0x204L) != 0L) {
            val isSubscriber = subscriber is STWSubscriber
            if (subscriber is STWSubscriber) {
                val status = subscriber.status
                // statusText and statusLayout use the same emptiness test on status, so the row
                // and its text hide together.
                if (!status.isNullOrEmpty()) {
                    statusText.text = subscriber.status
                    statusText.visibility = View.VISIBLE
                } else {
                    statusText.visibility = View.GONE
                }
            } else {
                statusText.visibility = View.GONE
            }
            ContactBindingUtils.bindLabel(statusLabel, subscriber)
            ContactBindingUtils.bindActionOption(contactOption, subscriber)
            ContactBindingUtils.bindEmailVisibility(emailLayout, email)
            ContactBindingUtils.bindActionOption(groupsOption, subscriber)

            if (subscriber != null) {
                // The operational status row is shown only for an STWSubscriber whose
                // operationalStatus is non-null; other contact kinds hide it.
                operationalStatusLayout.visibility =
                    if (subscriber is STWSubscriber && subscriber.operationalStatus != null) View.VISIBLE else View.GONE
            } else {
                operationalStatusLayout.visibility = View.GONE
            }

            if (isSubscriber && !(subscriber as STWSubscriber).status.isNullOrEmpty()) {
                statusLayout.visibility = View.VISIBLE
            } else {
                statusLayout.visibility = View.GONE
            }

            if (subscriber is STWSubscriber) {
                // Shown only when the organization's maximum supervisor level is non-zero and this
                // subscriber's level is non-zero. For example, a maximum of 3 with a level of 0
                // gives GONE.
                supervisorLayout.visibility =
                    if (STWCallManager.getInstance().getOrganizationPriorityMaxLevels(supervisorLayout.context) != 0L
                        && subscriber.supervisorLevel != 0L
                    ) View.VISIBLE else View.GONE
            } else {
                supervisorLayout.visibility = View.GONE
            }

            ContactBindingUtils.bindEmailVisibility(emailIcon, email)
            ContactBindingUtils.bindLabel(emailLabel, subscriber)
            TextViewBindingAdapter.setText(emailText, email)

            // Level 1 gets its own background and a fixed string, and any other level shows the
            // number itself, for example level 2 shows "2". For non-subscribers the badge keeps
            // its previous values, but supervisorLayout above is hidden for them.
            if (subscriber is STWSubscriber) {
                if (subscriber.supervisorLevel == 1L) {
                    supervisorLevelBadge.setBackgroundResource(2131232122)
                    supervisorLevelBadge.text = supervisorLevelBadge.context.getString(2132017613)
                } else {
                    supervisorLevelBadge.setBackgroundResource(2131232120)
                    supervisorLevelBadge.text = subscriber.supervisorLevel.toString()
                }
            }

            if (subscriber is STWSubscriber) {
                if (subscriber.supervisorLevel == 1L) {
                    // For levels other than 1 the text comes from a format string that takes the
                    // level as its argument.
                    supervisorLevelText.text = supervisorLevelText.context.getString(2132019519)
                } else {
                    supervisorLevelText.text =
                        supervisorLevelText.context.getString(2132019518, subscriber.supervisorLevel)
                }
            }

            // Guest subscribers get a different header background; with no subscriber the
            // background is left as it was.
            if (subscriber != null) {
                if (subscriber is STWSubscriber) {
                    if (subscriber.isGuest) {
                        headerLayout.setBackgroundResource(2131231972)
                    } else {
                        headerLayout.setBackgroundResource(2131231971)
                    }
                } else {
                    headerLayout.setBackgroundResource(2131231971)
                }
            }

            // There are three outcomes: no subscriber shows a fixed resource string, and an
            // STWSubscriber with an operationalStatus shows its label. Any other contact,
            // including an STWSubscriber whose operationalStatus is null, shows "".
            if (subscriber != null) {
                var operationalStatusValue: String? = null
                if (subscriber is STWSubscriber && subscriber.operationalStatus != null) {
                    val operationalStatus: STWOperationalStatus? = subscriber.operationalStatus
                    if (operationalStatus != null) {
                        operationalStatusValue = operationalStatus.label
                    }
                } else {
                    operationalStatusValue = ""
                }
                operationalStatusText.text = operationalStatusValue
            } else {
                operationalStatusText.text = operationalStatusText.context.getString(2132017613)
            }

            ContactBindingUtils.bindLabel(operationalStatusLabel, subscriber)
            ContactBindingUtils.bindLabel(phoneLabel, subscriber)

            // The position text is shown only for an STWSubscriber with a non-empty position and
            // is hidden otherwise.
            if (subscriber is STWSubscriber) {
                val position = subscriber.position
                if (!position.isNullOrEmpty()) {
                    positionText.text = position
                    positionText.visibility = View.VISIBLE
                } else {
                    positionText.visibility = View.GONE
                }
            } else {
                positionText.visibility = View.GONE
            }
        }

        if ((dirtyFlags and 0x210L) != 0L) {
            // The name is only shown when it is not empty.
            val text = name
            if (!text.isNullOrEmpty()) {
                nameText.visibility = View.VISIBLE
                nameText.text = name
            } else {
                nameText.visibility = View.GONE
            }
        }
        // This block runs after the name block, so when the name and the search text change
        // together, the highlight is applied to the new name. Email is highlighted with a
        // different last argument (2) than the other fields (3).
        if ((dirtyFlags and 0x220L) != 0L) {
            ContactBindingUtils.highlightSearchText(nameText, searchText, 3)
            ContactBindingUtils.highlightSearchText(emailText, searchText, 2)
            ContactBindingUtils.highlightSearchText(phoneNumberText, searchText, 3)
            ContactBindingUtils.highlightSearchText(positionText, searchText, 3)
        }
        // The callbacks never change, so listeners are attached only on a full refresh; the first
        // such pass is the one scheduled from init.
        if ((dirtyFlags and 0x200L) != 0L) {
            contactOption.setOnClickListener(optionCallback)
            groupsOption.setOnClickListener(groupsCallback)
            geolocateIcon.setOnClickListener(geolocateCallback)
            photoView.setOnClickListener(photoCallback)
            messageIcon.setOnClickListener(messageCallback)
            emailIcon.setOnClickListener(emailCallback)
        }
        if ((dirtyFlags and 0x240L) != 0L) {
            // groupsVisibility defaults to VISIBLE but is only applied when the groups flag or a
            // full refresh made this pass compute it.
            groupsOption.visibility = groupsVisibility
        }
        // The call icon is recomputed on a phone change, an isVisible change or a full refresh.
        // Any one of the seven permission checks is enough to allow calling.
        if ((dirtyFlags and 0x20aL) != 0L) {
            val callIcon: View = this.callIcon
            if (phone != null) {
                val voipCallAllowed = STWCallManager.getInstance().isVoipCallAllowed(callIcon.context)
                val walkieTalkieAllowed = STWCallManager.getInstance().isWalkieTalkieAllowed(callIcon.context)
                val voipVideoCallAllowed = STWCallManager.getInstance().isVoipVideoCallAllowed(callIcon.context)
                val callOutAllowed = STWCallManager.getInstance().isCallOutAllowed(callIcon.context)
                val shareVideoStreamingAllowed =
                    STWCallManager.getInstance().isShareVideoStreamingAllowed(callIcon.context)
                val cellularCallAllowed = STWCallManager.getInstance().isCellularCallAllowed(callIcon.context)
                val conferenceCallAllowed = STWCallManager.getInstance().isConferenceCallAllowed(callIcon.context)
                val phoneSubType = phone.phoneSubType
                // true for every subtype except 1. For example, subtype 0 or 2 gives true, while
                // subtype 1 gives false and the icon hides whatever the permissions.
                val isPrimaryPhone = 1L != phoneSubType
                val accountPhoneNumber =
                    STWAccountManager.getInstance().getAccountPhoneNumber(MainApplication.context)
                if (phone.internationalNumber != accountPhoneNumber && isPrimaryPhone
                    && (voipCallAllowed || walkieTalkieAllowed || voipVideoCallAllowed || callOutAllowed
                            || shareVideoStreamingAllowed || cellularCallAllowed || conferenceCallAllowed)
                ) {
                    callIcon.visibility = View.VISIBLE
                } else {
                    callIcon.visibility = View.GONE
                }
                // Own number and secondary phones of type 1 are never callable.
                if (accountPhoneNumber == phone.internationalNumber
                    || phone.phoneType == 1 && 1L == phone.phoneSubType
                ) {
                    callIcon.visibility = View.GONE
                }
            } else {
                callIcon.visibility = View.GONE
            }
        }
        if ((dirtyFlags and 0x208L) != 0L) {
            if (phone != null) {
                val context: Context = geolocateIcon.context
                // The dispatcher check is logged on every recompute. The icon shows only for
                // dispatchers and for phones whose subtype is not 1.
                val dispatcher = STWGeolocationManager.getInstance().isDispatcher(context)
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ContactUtilKt", "canGeolocateRecipients"), "GEOLOC",
                    "isDispatcherManager :$dispatcher"
                )
                val isSecondaryPhone = 1L == phone.phoneSubType
                geolocateIcon.visibility = if (dispatcher && !isSecondaryPhone) View.VISIBLE else View.GONE
            } else {
                geolocateIcon.visibility = View.GONE
            }
            // The number computed near the top of the pass is written here under the same 0x208
            // mask.
            TextViewBindingAdapter.setText(phoneNumberText, internationalNumber)
        }
        if ((dirtyFlags and 0x284L) != 0L) {
            // The avatar is redrawn when the details, isLarge or a full refresh is pending.
            AvatarBindingAdapters.setContactAvatar(avatarImage, subscriber, true, isLargeValue)
        }
        // The included header is flushed at the end of every pass, so its own pending changes
        // apply together with this binding's.
        ViewDataBinding.executeBindingsOn(sendStateBinding)
    }

    /**
     * Every setter follows the same order: store the field, mark its bit under the lock, notify
     * observers with its variable id (8 here), then request a rebind. The bit has to be set before
     * requestRebind so the scheduled pass sees it.
     */
    override fun setIsLarge(isLarge: Boolean?) {
        mIsLarge = isLarge
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x80L
        }
        notifyPropertyChanged(8)
        super.requestRebind()
    }

    override fun setName(name: String?) {
        mName = name
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x10L
        }
        notifyPropertyChanged(22)
        super.requestRebind()
    }

    override fun setSubscriberDetails(subscriberDetails: STWSubscriberDetails?) {
        mSubscriberDetails = subscriberDetails
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x4L
        }
        notifyPropertyChanged(25)
        super.requestRebind()
    }

    /**
     * Pending when this binding has any bit set or when the included header has pending work of
     * its own.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        if (sendStateBinding.hasPendingBindings()) {
            return true
        }
        return false
    }

    override fun setIsGroupsVisible(isGroupsVisible: Boolean?) {
        mIsGroupsVisible = isGroupsVisible
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x40L
        }
        notifyPropertyChanged(41)
        super.requestRebind()
    }

    /**
     * Replaces rather than ORs the bits, because 0x200 alone is in every executeBindings mask; the
     * included header is invalidated as well.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x200L
        }
        sendStateBinding.invalidateAll()
        requestRebind()
    }

    override fun setIsVisible(isVisible: Boolean?) {
        mIsVisible = isVisible
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2L
        }
        notifyPropertyChanged(52)
        super.requestRebind()
    }

    override fun setPhone(phone: STWPhone?) {
        mPhone = phone
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x8L
        }
        notifyPropertyChanged(63)
        super.requestRebind()
    }

    override fun setSearchText(searchText: String?) {
        mSearchText = searchText
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x20L
        }
        notifyPropertyChanged(69)
        super.requestRebind()
    }

    /**
     * No executeBindings mask contains 0x100, so setting the view model changes no view; it only
     * matters when a click is handled.
     */
    override fun setViewModel(viewModel: ContactDetailViewModel?) {
        mViewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x100L
        }
        notifyPropertyChanged(84)
        super.requestRebind()
    }

    /**
     * Only local field 0 with field id 0 marks bit 0x1. Any other ids return false, so no rebind
     * is requested for them.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        var changed = false
        if (localFieldId != 0) {
            return false
        }
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
                changed = true
            }
        }
        return changed
    }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        // The included header is given the same owner, so it observes with the same lifecycle as
        // this binding.
        super.setLifecycleOwner(lifecycleOwner)
        sendStateBinding.setLifecycleOwner(lifecycleOwner)
    }

    /**
     * Each variable id is routed to its setter, and id 84 is checked last. An unknown id returns
     * false to tell the caller the variable is not part of this layout, and a value of the wrong
     * type fails in the cast.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        if (52 == variableId) {
            setIsVisible(variable as Boolean?)
        } else if (25 == variableId) {
            setSubscriberDetails(variable as STWSubscriberDetails?)
        } else if (63 == variableId) {
            setPhone(variable as STWPhone?)
        } else if (22 == variableId) {
            setName(variable as String?)
        } else if (69 == variableId) {
            setSearchText(variable as String?)
        } else if (41 == variableId) {
            setIsGroupsVisible(variable as Boolean?)
        } else if (8 == variableId) {
            setIsLarge(variable as Boolean?)
        } else {
            if (84 != variableId) {
                return false
            }
            setViewModel(variable as ContactDetailViewModel?)
        }
        return true
    }

    companion object {
        /**
         * The 33 slots match the count given to mapBindings; the header layout is included under
         * the root (slot 0) and stored in slot 26.
         */
        private val sIncludes = ViewDataBinding.IncludedLayouts(33)
        private val sViewsWithIds: SparseIntArray

        init {
            sIncludes.setIncludes(
                0,
                arrayOf("video_streaming_header_bar_view"),
                intArrayOf(26),
                intArrayOf(R.layout.video_streaming_header_bar_view)
            )
            // These views carry only ids, so mapBindings finds them by id and stores them in slots
            // 27 to 32.
            sViewsWithIds = SparseIntArray()
            sViewsWithIds.put(2131362547, 27)
            sViewsWithIds.put(2131362662, 28)
            sViewsWithIds.put(2131362554, 29)
            sViewsWithIds.put(2131362657, 30)
            sViewsWithIds.put(2131362552, 31)
            sViewsWithIds.put(2131362548, 32)
        }
    }
}
