/*
 * Shows one contact's details in one of two modes chosen by an intent extra. In vCard mode it
 * displays a received VCardAttachment, and its button saves that card into the device contacts. In
 * contact mode it displays a local ContactItem, and its button copies the visible fields into a
 * new VCardAttachment that is handed to a VCardSaveTask. onCreate reads the mode and data,
 * populateViews fills the preview views, and onClick routes the single button by the same mode
 * field. The mode, attachment, contactItem and contactPhoto fields are shared across these steps,
 * so populateViews has to run before the button acts on loaded data.
 */
package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.callbacks.NavigationClickListener;

import app.util.ContactUtil;
import app.util.PermissionUtil2;
import app.util.IntentUtil2;
import app.util.StringUtils;

import app.timer.TaskExecutor;

import app.messaging2.VCardLoadCallback;

import app.callbacks.VCardSaveTask;

import app.res.DrawableLoader;

import events.MainEvent;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;
import com.dormeren.smartms.ui.view.phone.PhoneItemView;
import com.dormeren.smartms.ui.view.vcard.VCardItemContentPreview;
import com.dormeren.smartms.ui.view.vcard.VCardItemPhonePreview;
import com.dormeren.smartms.ui.view.vcard.VCardItemPicturePreview;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class VCardContactDetailsActivity
       extends BaseActivity
       implements View.OnClickListener
{
    /**
     * Class tag paired with a method name in every logger call here.
     */
    public static final String S_CLASS_NAME = "VCardContactDetailsActivity";
    public static final String MODE = "mode";
    /**
     * Extra key whose value is a VCardAttachment in vCard mode and a ContactItem in contact mode.
     */
    public static final String CONTACT_DATA = "contact_vcard";
    /**
     * VCardSearchActivity starts this activity with this code and checks it in its
     * onActivityResult to forward the result.
     */
    public static final int REQUEST_CODE = 1794;
    /**
     * Matched in onRequestPermissionsResult, where a grant triggers saveContactLocally.
     */
    public static final int REQUEST_SAVE_VCARD_PERMISSION = 80;
    /**
     * Also the default when the intent has no MODE extra, because getIntExtra falls back to it.
     */
    public static final int MODE_VCARD = 0;
    public static final int MODE_CONTACT = 1;
    
    public Toolbar toolbar;
    /**
     * Set only in vCard mode; it stays null until either the intent extra or the asynchronous load
     * supplies it.
     */
    public VCardAttachment attachment;
    /**
     * Set only in contact mode from the intent extra.
     */
    public ContactItem contactItem;
    public int mode;
    public VCardItemContentPreview jobTitleView;
    public VCardItemContentPreview emailView;
    public VCardItemContentPreview websiteView;
    public VCardItemPicturePreview pictureView;
    public VCardItemPhonePreview phoneView;
    public Button sendButton;
    
    /**
     * Filled by populateViews in contact mode and later compressed to JPEG by sendVCard.
     */
    public Bitmap contactPhoto;


    @Nullable
    @Override
    public final List<View> sidePaddingViews() {
        return List.of(
            findViewById(R.id.ll_ddi_flag),
            findViewById(R.id.vCard_details_toolbar)
        );
    }

    @Override
    public final int getActivityType() {
        return 32;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_vcard_contact_details);

        toolbar = (Toolbar) findViewById(R.id.vCard_details_toolbar);
        setSupportActionBar(toolbar);
        // The back arrow and title are applied only when an action bar is present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable upArrow = DrawableLoader.getDrawable(this, R.drawable.icon_back_arrow);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setTitle(R.string.umah_contact_details);
        }

        jobTitleView = (VCardItemContentPreview) findViewById(R.id.vCard_job_title);
        emailView = (VCardItemContentPreview) findViewById(R.id.vCard_email);
        websiteView = (VCardItemContentPreview) findViewById(R.id.vCard_website);
        pictureView = (VCardItemPicturePreview) findViewById(R.id.vCard_picture);
        phoneView = (VCardItemPhonePreview) findViewById(R.id.vcard_phones);
        
        // Section titles are set for both modes here, while the contents are filled later by
        // populateViews.
        jobTitleView.setVCardTitle(getString(R.string.umah_job_title));
        emailView.setVCardTitle(getString(R.string.umah_email));
        websiteView.setVCardTitle(getString(R.string.umah_website));
        phoneView.setVCardTitle(getString(R.string.umah_phone));
        
        sendButton = (Button) findViewById(R.id.vCard_send);

        setMVideoStreamingHeaderBar(findViewById(R.id.videoStreamingHeaderBar));

        Intent intent = getIntent();
        // Any value other than MODE_VCARD takes the contact branch below, not only MODE_CONTACT.
        mode = intent.getIntExtra(MODE, MODE_VCARD);
        
        if (mode == MODE_VCARD) {
            attachment = intent.getParcelableExtra(CONTACT_DATA);
    
            // When the intent carries no parcelable attachment, the attachment is loaded
            // asynchronously and the views are presumably filled later through the dispatcher;
            // until then attachment stays null and pressing the button does nothing in
            // saveContactLocally.
            if (attachment == null) {
                STWAttachmentManager.getInstance().loadVcardAttachment(this,
                        this, getIntent(),
                        new VCardLoadCallback(this));
            } else {
                populateViews();
            }
        } else {
            // In contact mode the extra is read as a ContactItem and the views are filled at once.
            contactItem = intent.getParcelableExtra(CONTACT_DATA);
            populateViews();
        }
        
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 13));

        // The activity handles the button itself, and onClick chooses save or send from the mode.
        sendButton.setOnClickListener(this);
    }
    
    /**
     * Fills the views from attachment or contactItem, depending on mode. In vCard mode it reads
     * attachment directly, so it must only run once attachment is non-null. It then sets every
     * section to hidden mode and the phone view to display mode true; in contact mode it sets
     * display mode false, builds phone rows itself, and caches contactPhoto for sendVCard.
     */
    public final void populateViews() {
        if (mode == MODE_VCARD) {
            sendButton.setText(getString(R.string.umah_save_contact));
    
            pictureView.setPictureBitmap(attachment);
            pictureView.setHiddenContentImageView();
            jobTitleView.setVCardContent(attachment.getContactJobTitle());
            websiteView.setVCardContent(attachment.getContactWebsite());
            emailView.setVCardContent(attachment.getContactEmail());
            pictureView.setVCardDisplayName(attachment.getContactName());
    
            ArrayList<String> numbers = attachment.getContactMobileNumberList();
            phoneView.setPhoneNumbers(numbers);
    
            jobTitleView.setHiddenMode();
            websiteView.setHiddenMode();
            emailView.setHiddenMode();
            phoneView.setHiddenMode();
            pictureView.setHiddenMode();
            phoneView.setDisplayMode(true);
        } else {
            // For server-pushed contacts, the account's organization label is written into the
            // ContactItem as its company name before display.
            if (contactItem.isPushedFromServer()) {
                String organization = STWAccountSettings.getInstance().getOrganizationLabel(this);
                contactItem._setCompanyName(organization);
            }
            jobTitleView.setVCardContent(contactItem.getPosition());
            websiteView.setVCardContent(contactItem.getWebSite());
            emailView.setVCardContent(contactItem.getEmail());
            final String contactName =
                    STWContactManager.getInstance().getDisplayNameForContactItem(this, contactItem);
            pictureView.setVCardDisplayName(contactName);
            pictureView.setPictureBitmap(contactItem);
    
            sendButton = findViewById(R.id.vCard_send);
    
            DefaultContactIconResources resources =
                ContactUtil.getDefaultIconResources(this);
    
            // Kept in a field so that sendVCard can encode it later without asking the contact
            // manager again.
            contactPhoto = STWContactManager.getInstance().getContactPictureBitmap(this,
                                                 contactItem, resources);
    
            // With no photo URI, the content image is hidden; sendVCard checks the same URI before
            // compressing contactPhoto.
            if (StringUtils.isEmpty(contactItem.getPhotoUri())) {
                pictureView.setHiddenContentImageView();
            }
    
            // Each non-null PhoneItem becomes a PhoneItemView showing its international number,
            // appended to phoneContainer. A null list adds no rows.
            List<PhoneItem> dataList =
                STWContactManager.getInstance().getContactPhones(this, contactItem);

            if (dataList != null) {
                for (PhoneItem item : dataList) {
                    if (item != null) {
                        PhoneItemView itemView =
                                new PhoneItemView(phoneView.getContext(), item.getInternationalNumber());
                        phoneView.phoneContainer.addView(itemView);
                    }
                }
            }
            phoneView.setDisplayMode(false);
            sendButton.setText(getString(R.string.umah_send));
        }
    }
    
    /**
     * Reads the attachment's name, email, job title, company, numbers and optional photo, passes
     * them to IntentUtil2.addContact, and then finishes the activity. It returns at once while
     * attachment is still null, for example before the asynchronous load finishes. It is reached
     * from the button in vCard mode and again after the save permission is granted.
     */
    public final void saveContactLocally() {
        if (attachment == null) {
            return;
        }
        final String contactName = attachment.getContactName();
        final String contactEmail = attachment.getContactEmail();
        final String contactJob = attachment.getContactJobTitle();
        final String contactCompany = attachment.getContactCompany();
        final ArrayList<String> contactNumbers =
            attachment.getContactMobileNumberList();
        
        // Without a photo URI the contact is saved without a photo.
        Bitmap bitmap = null;
        if (attachment.getContactPhotoUri() != null) {
            bitmap = STWAttachmentManager.getInstance()
                    .getAttachmentBitmapFromPath(attachment.getContactPhotoUri());
        }
        
        byte[] photo = null;
        
        if (bitmap != null) {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality argument of 0 and the photo bytes
            // keep full detail.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            photo = bos.toByteArray();
        } else {
            // A missing or unreadable photo is only logged, and the contact is still added with a
            // null photo.
            LOGGER.w(Pair.create(S_CLASS_NAME, "saveVCardContactOnLocalContact"),
                    "VOIP", "bitmap is null ");
        }
    
        IntentUtil2.addContact(this, contactName, contactEmail, contactJob,
                contactCompany, contactNumbers, photo);
        finish();
    }
    
    /**
     * Always copies the name, first name, last name and the phone numbers phoneView reports as
     * visible. It copies the photo, job title (with company for server-pushed contacts), email and
     * website only when their preview view is not hidden. The resulting VCardAttachment is run
     * through a VCardSaveTask on TaskExecutor. A null contactItem is logged as an error and
     * nothing is sent.
     */
    private void sendVCard() {

        if (contactItem == null) {
            LOGGER.e(Pair.create(S_CLASS_NAME, "sendVCard"),
                    "CONTACT",
                    "contact is null");
        } else {
            VCardAttachment contact = new VCardAttachment();
            contact.setContactName(contactItem.getContactName());
            contact.setFirstName(contactItem.getFirstName());
            contact.setLastName(contactItem.getLastName());
    
            byte[] contactPhoto = null;
            // When the picture is visible, setContactPhoto receives full-quality JPEG bytes if a
            // photo URI exists, or null otherwise. The try-with-resources closes the stream, and
            // any exception is logged, leaving the photo unset.
            if (!pictureView.hidden) {
                try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    if (!StringUtils.isEmpty(contactItem.getPhotoUri())) {
                        this.contactPhoto.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        contactPhoto = out.toByteArray();
                    }
                    contact.setContactPhoto(contactPhoto);
                } catch (Exception e) {
                    LOGGER.w(Pair.create(S_CLASS_NAME, "createUriFromContact"),
                            "CONTACT",
                            "Error while getting contact image");
                }
            }
            ArrayList<String> numberList = phoneView.getVisiblePhoneList();
            contact.setContactMobileNumberList(numberList);
    
            if (!jobTitleView.hidden) {
                // Company is set only together with the job title, so hiding the job title also
                // drops the organization label.
                if (contactItem.isPushedFromServer()) {
                    String organization = STWAccountSettings.getInstance()
                            .getOrganizationLabel(this);
                    contact.setContactCompany(organization);
                }
                contact.setContactJobTitle(contactItem.getPosition());
            }
            if (!emailView.hidden) {
                contact.setContactEmail(contactItem.getEmail());
            }
            if (!websiteView.hidden) {
                contact.setContactWebsite(contactItem.getWebSite());
            }

            TaskExecutor.execute(new VCardSaveTask(this, this, contact));
        }
    }

    @Override
    public void onClick(final View view) {
        // Only the vCard_send id is handled; clicks from any other view fall through the switch.
        switch (view.getId()) {
            case R.id.vCard_send: {
                // Contact mode sends the card, and every other mode value saves it locally.
                if (mode == MODE_CONTACT) {
                    sendVCard();
                } else {
                    saveContactLocally();
                }
                break;
            }
        }
    }


    /**
     * This screen reacts to no main events.
     */
    @Override
    public final void onMainEventReceived(@NonNull MainEvent mainEvent) {

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the save-permission request is handled. A grant in the first result retries
        // saveContactLocally. A denial for which the system will no longer show a rationale opens
        // a dialog with the denied message. An empty or cancelled result with a rationale still
        // allowed does nothing.
        if (requestCode == REQUEST_SAVE_VCARD_PERMISSION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveContactLocally();
            } else if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                PermissionUtil2.showRequestPermissionDialog(this,
                        new String[]{getString(R.string.umah_vcard_save_permission_denied_msg)}, 0, null);
            }
        }

    }
}
