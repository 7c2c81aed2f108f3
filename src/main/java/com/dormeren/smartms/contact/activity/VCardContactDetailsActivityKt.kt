/*
 * Shows a contact card on one screen with two flows picked by the "mode" extra. In mode 0 the view
 * model loads the attachment whose id is in "contact_vcard", and the action button adds it to the
 * device contacts through IntentUtil2, with its photo as PNG bytes. In other modes the
 * "system_contact" parcelable fills the name, picture, email and phone previews. In mode 1 the
 * action button then builds an attachment from whichever previews are still visible and returns it
 * to the caller as the activity result. A permission result with request code 80 retries the save
 * when it is granted.
 */
package com.dormeren.smartms.contact.activity

import app.config3.displayContact
import app.res.DrawableLoader
import app.databinding.VCardEditBinding
import events.MainEvent
import app.util.IntentUtil2
import app.util.BitmapUtil.loadBitmapFromUri
import app.util.PermissionUtil2.showRequestPermissionDialog
import com.dormeren.smartms.contact.viewModel.VCardContactDetailsViewModel as ContactStateHolder
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.view.View
import androidx.activity.viewModels
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWContactAttachment
import com.dormeren.smartms.ui.activity.BaseActivity
import java.io.ByteArrayOutputStream

/**
 * Displays the details of a contact card.
 * In mode 0 the vcard attachment whose id is given in `contact_vcard` is loaded so that it
 * can be saved in the local contacts.
 * Otherwise the contact given in `system_contact` is displayed so that it can be sent.
 */
class VCardContactDetailsActivityKt : BaseActivity(), View.OnClickListener {


    lateinit var mBinding:VCardEditBinding
    private lateinit var mViewModel: ContactStateHolder
    private var contact: STWContact? = null
    /**
     * Read once in onCreate; onCreate branches on 0, while onClick branches on 1.
     */
    private var mode: Int = 0
    /**
     * Filled later by the view model callback, so pressing save before the load completes does
     * nothing.
     */
    internal var attachment: STWContactAttachment? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = VCardEditBinding.inflate(layoutInflater)

        setContentView(mBinding.root)
        mViewModel = viewModels<ContactStateHolder>().value
        setSupportActionBar(mBinding.toolbar)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            val drawable = DrawableLoader.getDrawable(this@VCardContactDetailsActivityKt, R.drawable.ic_arrow_back_black)
            setHomeAsUpIndicator(drawable)
            setTitle(R.string.v_card_title)
        }
        mBinding.emailPreview.setVCardTitle(getString(R.string.vcard_job))
        mBinding.namePreview.setVCardTitle(getString(R.string.edit_name))
        // The phone preview title depends on the account's usePhoneNumbers setting.
        if (STWAccountManager.getInstance().usePhoneNumbers(this)) {
            mBinding.phonePreview.setVCardTitle(getString(R.string.v_card_phone_title))
        } else {
            mBinding.phonePreview.setVCardTitle(getString(R.string.contact_homePhone_label))
        }
        // The address preview is never shown on this screen.
        mBinding.addressPreview.visibility = View.GONE
        mode = intent.getIntExtra("mode", 0)
        if (mode == 0) {
            val resourceId = intent.getIntExtra("contact_vcard", -1)
            // The id defaults to -1 when the extra is missing and is passed on unchanged; a null
            // result keeps whatever attachment was stored before.
            mViewModel?.loadContactForAttachment(this, resourceId) { attachment ->
                attachment?.let {
                    this.attachment = it
                }
            }
        } else {
            // as? yields null when the extra is missing or is not an STWContact; initEditModeData
            // then only hides the phone preview and sets the button text.
            contact = intent.getParcelableExtra<Parcelable>("system_contact") as? STWContact
            LOGGER.d(
                Pair.create(
                    "VCardContactDetailsActivity",
                    "initResolver"
                ), "CONTACT", "mContact from extra = $contact"
            )
            initEditModeData(contact)
        }
        // Closing this way sets no result, so a caller waiting for one gets RESULT_CANCELED.
        mBinding.toolbar.setNavigationOnClickListener { finish() }
        mBinding.actionButton.setOnClickListener(this)
    }

    /**
     * Fills the previews that onClick later reads back: each preview that stays visible decides
     * which field goes into the sent attachment.
     */
    private fun initEditModeData(stwContact: STWContact?) {
        var photoUri: String? = ""
        var phoneList: MutableList<STWPhone?> = ArrayList()
        if (stwContact is STWSingleContact) {
            LOGGER.i(
                Pair.create(
                    "VCardContactDetailsActivity",
                    "initEditModeData"
                ), "CONTACT", "stwContact.displayName = " + stwContact.displayName
            )
            // The name preview shows the contact's email field, and onClick reads that same field
            // back as the name.
            mBinding.namePreview.setVCardContent(stwContact.email)
            photoUri = stwContact.photoUri.toString()
            mBinding.picturePreview.setVCardDisplayName(stwContact.displayName)
            mBinding.picturePreview.pictureImageView.displayContact(stwContact)

            // An empty photo string hides the picture, so onClick then sends no uri.
            if (photoUri.isEmpty()) {
                mBinding.picturePreview.setHiddenContentImageView()
            }
            // A subscriber contributes its position to the email preview and its single phone; an
            // external contact contributes all its phones; any other STWSingleContact leaves the
            // phone list empty.
            if (stwContact is STWSubscriber) {
                 (stwContact as STWSubscriber).position.also {
                    mBinding.emailPreview.setVCardContent(it)
                 }
                (stwContact as STWSubscriber).phone?.let { phoneList.add(it) }
            } else if (stwContact is STWExternalContact) {
                stwContact.phones?.let { phoneList.addAll(it) }
            }
        }
        LOGGER.d(
            Pair.create(
                "VCardContactDetailsActivity",
                "initEditModeData"
            ), "CONTACT", "stwContact.phoneList = $phoneList  ${phoneList.size}"
        )

        // Only numbers with a non-null internationalNumber are shown; e.g. two phones where one
        // has no international number leave one number in the preview.
        if (!phoneList.isEmpty()) {
            mBinding.phonePreview.setPhoneNumbers(phoneList.mapNotNull { it?.internationalNumber })
            mBinding.phonePreview.setDisplayMode(false)
        } else {
            mBinding.phonePreview.visibility = View.GONE
        }
        mBinding.actionButton.setText(getString(R.string.send_contact))
    }

    /**
     * Saves the contact of the attachment in the local contacts and closes the screen.
     */

    private fun saveContact(attachment: STWContactAttachment) {
        val photoUri = attachment.photoUri
        val name = attachment.name
        val phone = attachment.mobileNumberList
        val email = attachment.email
        val title = attachment.jobTitle
        val organization = attachment.company
        var bitmap: Bitmap? = null
        // A bitmap is loaded only when the attachment has a photo uri.
        photoUri?.let {
            bitmap = loadBitmapFromUri(this,attachment.photoUri)
        }

        val byteArray : ByteArray? = bitmap?.let {
            val stream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 0 does not reduce the image.
            it.compress(Bitmap.CompressFormat.PNG,0,stream)
            stream.toByteArray()
        }?: run {
            LOGGER.d(
                Pair.create(
                    "VCardContactDetailsActivity",
                    "saveVCardContactOnLocalContact"
                ), "VOIP", "bitmap is null "
            )
            null
        }
        // IntentUtil2 takes the company before the job title.
        IntentUtil2.addContact(this,name,email,organization,title,phone,byteArray)
        // The screen closes right after the contact is handed to IntentUtil2, with no result set.
        finish()
    }

    override fun onClick(v: View) {
        // Every mode other than 1 takes the save path, mode 0 included, and returns whether or not
        // an attachment was loaded.
        if (mode != 1) {
            LOGGER.i(
                Pair.create(
                    "VCardContactDetailsActivity",
                    "onClick"
                ), "CONTACT", "save contact button is clicked"
            )
            attachment?.let {
                saveContact(attachment = it)
            }
            return
        }

        LOGGER.i(
            Pair.create(
                "VCardContactDetailsActivity",
                "onClick"
            ), "CONTACT", "send contact button is clicked"
        )
        val contactTmp: STWContact? = contact
        // run returns the Unit of the inner if, which is non-null, so the elvis branch fires only
        // for a null contact; a contact that is not an STWSingleContact produces no result and no
        // log.
        contactTmp?.run {
            if (contactTmp is STWSingleContact) {
                // The photo uri is sent only while the picture preview is visible.
                val uri: Uri? = if (!mBinding.picturePreview.hidden) {
                    contactTmp.photoUri.also {
                        LOGGER.i(Pair.create("VCardContactDetailsActivity",
                            "sendContactAttachment" ),
                            "CONTACT", "contact photoUri: ${contactTmp.photoUri}")
                    }
                } else {
                    null
                }

                var organizationCode: String? = null
                var emailAddress: String? = null
                // The email and organization fields are filled only for a subscriber whose email
                // preview is visible, and the subscriber's position is sent as the email address.
                if (!mBinding.emailPreview.hidden) {
                    if (contactTmp is STWSubscriber) {
                        emailAddress = contactTmp.position
                        organizationCode = STWAccountSettings.getInstance().getOrganizationLabel(this@VCardContactDetailsActivityKt)
                    }
                }
                var name: String? = null
                if (!mBinding.namePreview.hidden) {
                    // Matches initEditModeData, which showed the email field in the name preview.
                    name = contactTmp.email
                }

                // Only the phones still visible in the preview are sent.
                val phoneList: ArrayList<String> = mBinding.phonePreview.visiblePhoneList
                val contactAttachment = mViewModel.createContactAttachment(contactTmp,null,emailAddress,organizationCode,name,phoneList)

                LOGGER.d(Pair.create("VCardContactDetailsActivity", "sendVCard" ), "CONTACT", "send a contact : $contactAttachment")
                // The caller gets the photo uri as the intent data and the attachment under
                // "contact_item", with RESULT_OK.
                val intent = Intent()
                intent.data = uri
                intent.putExtra("contact_item", contactAttachment)
                setResult(RESULT_OK, intent)
                finish()
            }
        }?:run {

            LOGGER.w(
                Pair.create(
                    "VCardContactDetailsActivity",
                    "sendVCard"
                ), "CONTACT", "contact is null"
            )
        }


    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 80 is handled here; any other code only reaches super.
        if (requestCode == 80) {
            // Only the first result is checked; an empty array, as from a cancelled request,
            // counts as denied.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LOGGER.w(
                    Pair.create(
                        "VCardContactDetailsActivity",
                        "onRequestPermissionsResult"
                    ), "CONTACT", "PERMISSION IS GRANTED"
                )
                // Retries the save with the attachment loaded in onCreate, and does nothing if it
                // has not arrived.
                attachment?.let {
                    saveContact(attachment = it)
                }
            } else {
                // The dialog appears only when the system would not show a rationale for the first
                // permission; otherwise a denial leaves the screen as it is.
                if (permissions.isNotEmpty() && !shouldShowRequestPermissionRationale(permissions[0])) {
                    val id = R.string.permission_WRITE_CONTACTS
                    showRequestPermissionDialog(this,
                        arrayOf(getString(id))
                        , DEFAULT_INT ,null)
                }
            }
        }
    }

    /**
     * Only the toolbar and scroll view receive the side insets.
     */
    override fun sidePaddingViews() = listOf(mBinding.toolbar, mBinding.scrollView)

    override fun getActivityType() = 32

    override fun onMainEventReceived(event: MainEvent) {
    }

    companion object {
        /**
         * Passed as the third argument of showRequestPermissionDialog.
         */
        private const val DEFAULT_INT = 0
    }
}
