/*
 * Represents a contact card attachment, attachment type 5. Built from a Cursor, its contact fields
 * come from the JSON held in the inherited extra field. Sent through a Parcel, they travel in a
 * Bundle. insertVCardAttachmentIntoVcfFile maps these fields onto a VCard, writes the text to a
 * new .vcf file and returns a FileProvider Uri for it. The photo bytes are cloned on every set and
 * get, so callers never hold the internal array.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.util.ListUtils;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.core.content.FileProvider;

import app.media.FileUtilImpl;
import app.media.StringUtil;
import app.provider.ContentProviderHelper;
import app.storage2.AppStorage;
import app.util.StringUtils;
import export.VCard;
import export.VCardWriter;
import core.SdkEnvironment;

import com.dormeren.smartms.lib.core.api.account.UriBuilderFactory;
import com.dormeren.smartms.lib.core.api.account.UriFactory;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VCardAttachment extends BaseAttachment {
    private static final String CLASS_NAME = "VCardAttachment";
    /**
     * Keys of the contact entries in the JSON stored in extra; the Cursor constructor reads them
     * with optString.
     */
    public static final String CONTACT_COMPANY = "contactCompany";
    public static final String CONTACT_EMAIL = "contactEmail";
    public static final String CONTACT_FIRST_NAME = "contactFirstName";
    public static final String CONTACT_JOB_TITLE = "contactJobTitle";
    public static final String CONTACT_LAST_NAME = "contactLastName";
    public static final String CONTACT_MOBILE_NUMBER = "contactMobileNumber";
    public static final String CONTACT_NAME = "contactName";
    public static final String CONTACT_PHOTO_URI = "contactPhotoUri";
    public static final String CONTACT_SYSTEM_CONTACT_ID = "system_contact_id";
    public static final String CONTACT_WEBSITE = "contactWebsite";
    public static final String ISO_8859_1 = "ISO-8859-1";

    /**
     * Rebuilds through the Parcel constructor, which reads a single Bundle and fills the fields
     * through readFromBundle.
     */
    public static final Parcelable.Creator<VCardAttachment> CREATOR = new Parcelable.Creator<VCardAttachment>() {
		@Override
		public VCardAttachment createFromParcel(Parcel source) {
			return new VCardAttachment(source);
		}

		@Override
		public VCardAttachment[] newArray(int size) {
			return new VCardAttachment[size];
		}
	};

    private String mContactName;
    private String mFirstName;
    private String mLastName;
    private String mContactPhotoUri;
    /**
     * Never handed out directly: setContactPhoto and getContactPhoto each clone the array.
     * createCopy goes through the setter, so it copies the array too.
     */
    private byte[] mContactPhoto;
    private String mContactJobTitle;
    private String mContactCompany;
    /**
     * Stays null when the JSON has no number entry; otherwise it is filled from a JSON array of
     * strings or from the Bundle.
     */
    private ArrayList<String> mContactMobileNumberList;
    private String mContactEmail;
    private String mContactWebsite;

    public VCardAttachment() {
        super();
        // Marks the attachment as a contact card; attachmentType() returns the same 5.
        setAttachmentType(5);
    }

    /**
     * Reading uses the thread's context class loader, or the class's own loader if that is null.
     * If the Bundle is missing, nothing is read and every field stays null.
     */
    public VCardAttachment(Parcel source) {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        if (contextClassLoader == null) {
            contextClassLoader = VCardAttachment.class.getClassLoader();
        }
        if (contextClassLoader != null) {
            Bundle source1 = source.readBundle(contextClassLoader);
            if (source1 != null) {
                readFromBundle(source1);
            }
        }
    }

    /**
     * The base fields, including extra, are set by super(cursor) before the JSON in extra is
     * parsed.
     */
    public VCardAttachment(Cursor cursor) {
        super(cursor);
        JSONObject jsonAttachment;

        // A JSONException from either parse stops reading at that point. Fields already set keep
        // their values, later ones stay null, and the exception is not rethrown.
        try {
            // A blank extra leaves every contact field null. optString returns an empty string for
            // a missing key, so fields read here are never null, even when their key is absent.
            if (!StringUtil.isBlank(extra)) {
                jsonAttachment = new JSONObject(extra);
                setContactName(jsonAttachment.optString(CONTACT_NAME));
                setContactPhotoUri(jsonAttachment.optString(CONTACT_PHOTO_URI));
                setContactJobTitle(jsonAttachment.optString(CONTACT_JOB_TITLE));
                setContactCompany(jsonAttachment.optString(CONTACT_COMPANY));
                setFirstName(jsonAttachment.optString(CONTACT_FIRST_NAME));
                setLastName(jsonAttachment.optString(CONTACT_LAST_NAME));
                ArrayList<String> contactMobileNumberList = new ArrayList<String>();
                // The numbers are stored as a JSON array encoded inside a string. For example, a
                // string holding a two-element array gives a two-item list in array order.
                String contactMobileNumbersJSONString = jsonAttachment.optString(CONTACT_MOBILE_NUMBER);
                if (!StringUtil.isBlank(contactMobileNumbersJSONString)) {
                    JSONArray contactMobileNumbersArray = new JSONArray(contactMobileNumbersJSONString);
                    // Each array slot adds one entry, so the list size equals the array length.
                    for (int i = 0; i < contactMobileNumbersArray.length(); i++) {
                        contactMobileNumberList.add(contactMobileNumbersArray.optString(i));
                    }
                    setContactMobileNumberList(contactMobileNumberList);
                }
                setContactEmail(jsonAttachment.optString(CONTACT_EMAIL));
                setContactWebsite(jsonAttachment.optString(CONTACT_WEBSITE));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Writes the contact to a new randomly named .vcf file in the attachments directory and
     * returns a FileProvider content Uri for it. An IOException while creating or writing the file
     * is logged and rethrown.
     */
    public static Uri insertVCardAttachmentIntoVcfFile(Context context, VCardAttachment vCardAttachment) throws Exception {
        // A random UUID file name gives each call its own file in the attachments directory.
        String outputFilePath = AppStorage.getAttachmentsDir() + File.separator + UUID.randomUUID().toString() + ".vcf";
        VCardWriter vCardWriter = new VCardWriter();
        VCard vCard = new VCard();

        if (vCardAttachment.getContactName() != null) {
            vCard.fullName = vCardAttachment.getContactName();
        }

        // If either first or last name is blank, the name is derived from the full contact name by
        // splitting on spaces. The first word becomes the given name, the rest the family name.
        // For example, "Ann de Vries" gives family "de Vries" and given "Ann", joined with ';' by
        // StringUtils.joinWithSeparator in the order shown. A null contact name is treated as
        // empty.
        if (StringUtil.isBlank(vCardAttachment.getFirstName()) || StringUtil.isBlank(vCardAttachment.getLastName())) {
            String contactName = vCardAttachment.getContactName() != null ? vCardAttachment.getContactName() : "";
            String[] splitContactArray = contactName.split(" ");
            if (splitContactArray.length > 1) {
                String FirstName = splitContactArray[0];
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 1; i < splitContactArray.length; i++) {
                    stringBuilder.append(splitContactArray[i]);
                    if (i != splitContactArray.length - 1) {
                        stringBuilder.append(" ");
                    }

                }
                vCard.name = StringUtils.joinWithSeparator(stringBuilder.toString(), ";", FirstName);
            } else {
                // With one word or none, the whole name goes before the separator. For example,
                // "Ann" gives "Ann; " and an empty name gives "; ".
                vCard.name = contactName + "; ";
            }
        } else {
            // When both parts are present, the value is the first name, then ';', then the last
            // name. For example, "Ann" and "Vries" give "Ann;Vries".
            vCard.name = vCardAttachment.getFirstName() + ";" + vCardAttachment.getLastName();
        }

        if (vCardAttachment.getContactPhoto() != null) {
            vCard.photo = vCardAttachment.getContactPhoto() != null ? vCardAttachment.getContactPhoto().clone() : null;
            // The type is always set to JPEG, whatever format the bytes hold.
            vCard.photoType = "JPEG";
        }

        // Each number becomes one telephone entry, in list order; an empty list adds none.
        if (vCardAttachment.getContactMobileNumberList() != null) {
            for (int i = 0; i < vCardAttachment.getContactMobileNumberList().size(); i++) {
                vCard.addTelephone(vCardAttachment.getContactMobileNumberList().get(i));
            }
        }

        // With a company, the organization and job title are set together, and the title may be
        // null. Without a company, a non-null title is set on its own.
        if (vCardAttachment.getContactCompany() != null) {
            vCard.setOrganization(vCardAttachment.getContactCompany(), vCardAttachment.getContactJobTitle());
        } else {
            if (vCardAttachment.getContactJobTitle() != null) {
                vCard.setTitle(vCardAttachment.getContactJobTitle());
            }
        }

        if (vCardAttachment.getContactEmail() != null) {
            vCard.addEmail(vCardAttachment.getContactEmail());
        }

        if (vCardAttachment.getContactWebsite() != null) {
            vCard.url = vCardAttachment.getContactWebsite();
        }

        String vcardFileContent = vCardWriter.write(vCard);

        vcardFileContent = StringUtils.terminateWith(vcardFileContent, "\n");
        char lineSeparator = File.separatorChar;
        // The file is written only when the vCard text is non-blank. Otherwise no file is created
        // here, but a Uri for the path is still returned.
        boolean isAppend = !StringUtil.isBlank(vcardFileContent);
        if (isAppend) {
            FileWriter fileWriter = null;
            try {
                File outputFile = SecureFile.createSecureFile(outputFilePath);
                // A null from SecureFile.createSecureFile is turned into an IOException so it
                // takes the same log-and-rethrow path.
                if (outputFile == null) {
                    throw new IOException("Directory not found");
                }
                File parentFile = outputFile.getParentFile();
                // mkdirs returns false when the directory already exists, so isDirectory decides
                // whether that result is a real failure.
                if (parentFile != null && !parentFile.mkdirs() && !parentFile.isDirectory()) {
                    throw new IOException("Destination '" + parentFile + "' directory cannot be created");
                }
                // With append set to false, any file already at the path is truncated and
                // overwritten.
                fileWriter = new FileWriter(outputFilePath, false);
                fileWriter.write(vcardFileContent);
            } catch (IOException e) {
                Logger.w(
                        Pair.create("FileUtil", "writeFile"),
                        "APPLICATION",
                        "writeFile : IOException error occured when create file!");
                // Rethrown after logging, so the caller gets the failure instead of a Uri.
                throw e;
            } finally {
                // A failure while closing the writer is only logged, so it cannot replace an
                // exception already being thrown or fail a file that was written.
                try {
                    if (fileWriter != null) {
                        fileWriter.close();
                    }
                } catch (final IOException ex) {
                    Logger.w(
                            Pair.create("FileUtil",
                                    "writeFile"), "APPLICATION",
                            "writeFile : IOException error occured when create file!");
                }
            }
        }
        // The authority is the package name plus ".provider". It must match a FileProvider
        // declared in the manifest whose paths cover the attachments directory, or getUriForFile
        // throws IllegalArgumentException.
        String provider = SdkEnvironment.sdkState.context.getPackageName() + ".provider";
        return FileProvider.getUriForFile(context, provider, new File(outputFilePath));
    }


    @Override
    public BaseAttachment createCopy() {
        VCardAttachment attachmentItem = new VCardAttachment();
        attachmentItem.setContactPhoto(mContactPhoto);
        attachmentItem.setContactPhotoUri(mContactPhotoUri);
        attachmentItem.setFirstName(mFirstName);
        attachmentItem.setLastName(mLastName);
        attachmentItem.setContactName(mContactName);
        attachmentItem.setContactJobTitle(mContactJobTitle);
        attachmentItem.setContactCompany(mContactCompany);
        attachmentItem.setContactMobileNumberList(mContactMobileNumberList);
        attachmentItem.setContactEmail(mContactEmail);
        attachmentItem.setContactWebsite(mContactWebsite);
        return attachmentItem;
    }

    @Override
    public String defaultExtension() {
        return "vcf";
    }

    @Override
    public String defaultMimeType() {
        return "text/x-vcard";
    }

    @Override
    public boolean equals(Object object) {

        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;

        final VCardAttachment other = (VCardAttachment) object;
        // Equality uses only the attachment id. An attachment with a null id equals only itself.
        if (this == other || (other.getAttachmentId() != null && other.getAttachmentId().equals(this.getAttachmentId()))) {
            return true;
        } else {
            return false;
        }

    }

    public String getContactCompany() {
        return mContactCompany;
    }

    public String getContactEmail() {
        return mContactEmail;
    }

    public String getContactJobTitle() {
        return mContactJobTitle;
    }

    public ArrayList<String> getContactMobileNumberList() {
        return ListUtils.toArrayList(mContactMobileNumberList);
    }

    public String getContactName() {
        return mContactName;
    }

    public byte[] getContactPhoto() {
        return mContactPhoto != null ? mContactPhoto.clone() : null;
    }

    public String getContactPhotoUri() {
        return mContactPhotoUri;
    }

    /**
     * Returns null when the photo URI is missing. Without an attachment id the Uri is built from
     * the photo file, otherwise the content Uri for the vccontact path from the attachment id.
     */
    public Uri getContactPhotoUriPath() {
        if (this.mContactPhotoUri == null) {
            return null;
        }
        if (getAttachmentId() == null) {
            return FileUtilImpl.getUri(SdkEnvironment.sdkState.context, SecureFile.createSecureFile(mContactPhotoUri),
                    mContactPhotoUri);
        } else {
            return UriFactory
                    .buildUri(UriBuilderFactory
                                    .createSchemeBuilder("content"),
                            ContentProviderHelper.authority, "vccontact",
                            getAttachmentId());
        }
    }

    public String getContactWebsite() {
        return mContactWebsite;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void readFromBundle(Bundle source) {
        super.readFromBundle(source);
        mContactPhoto = source.getByteArray("mContactPhoto");
        mContactPhotoUri = source.getString("mContactPhotoUri");
        mContactName = source.getString("mContactName");
        mFirstName = source.getString("mFirstName");
        mLastName = source.getString("mLastName");
        mContactJobTitle = source.getString("mContactJobTitle");
        mContactCompany = source.getString("mContactCompany");
        mContactMobileNumberList = source.getStringArrayList("mContactMobileNumberList");
        mContactEmail = source.getString("mContactEmail");
        mContactWebsite = source.getString("mContactWebsite");
    }

    public void setContactCompany(String contactCompany) {
        mContactCompany = contactCompany;
    }

    public void setContactEmail(String contactEmail) {
        mContactEmail = contactEmail;
    }

    public void setContactJobTitle(String contactJobTitle) {
        mContactJobTitle = contactJobTitle;
    }

    public void setContactMobileNumberList(ArrayList<String> contactMobileNumberList) {
        mContactMobileNumberList = ListUtils.toArrayList(contactMobileNumberList);
    }

    public void setContactName(String contactName) {
        mContactName = contactName;
    }

    public void setContactPhoto(byte[] contactPhoto) {
        mContactPhoto = contactPhoto != null ? contactPhoto.clone() : null;
    }

    public void setContactPhotoUri(String contactPhotoUri) {
        mContactPhotoUri = contactPhotoUri;
    }

    public void setContactWebsite(String contactWebsite) {
        mContactWebsite = contactWebsite;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    @Override
    public String toString() {
        // Prints every photo byte through Arrays.toString and leaves out the first and last name.
        return "VCardAttachment [mContactPhoto=" + Arrays.toString(mContactPhoto)
                + ", mContactPhotoUri=" + mContactPhotoUri + ", mContactName=" + mContactName
                + ", mContactJobTitle=" + mContactJobTitle + ", mContactCompany=" + mContactCompany
                + ", mContactMobileNumberList=" + mContactMobileNumberList + ", mContactEmail="
                + mContactEmail + ", mContactWebsite=" + mContactWebsite + ", toString()="
                + super.toString() + "]";
    }

    @Override
    public void writeBundleToParcel(Bundle bundle) {
        bundle.putByteArray("mContactPhoto", mContactPhoto);
        bundle.putString("mFirstName", mFirstName);
        bundle.putString("mLastName", mLastName);
        bundle.putString("mContactPhotoUri", mContactPhotoUri);
        bundle.putString("mContactName", mContactName);
        bundle.putString("mContactJobTitle", mContactJobTitle);
        bundle.putString("mContactCompany", mContactCompany);
        bundle.putStringArrayList("mContactMobileNumberList", mContactMobileNumberList);
        bundle.putString("mContactEmail", mContactEmail);
        bundle.putString("mContactWebsite", mContactWebsite);
    }

    @Override
    public int attachmentType() {
        return 5;
    }

}
