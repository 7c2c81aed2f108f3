/*
 * Models an image attachment of type 1 with a JPEG default, adding an original URL, a thumbnail
 * URL and an external id to the base attachment. Instances come from one of three constructors.
 * The no-argument one sets the type. The cursor one lets the superclass read the row, then takes a
 * file name from the extra JSON. The parcel one unpacks a Bundle and hands it to readFromBundle.
 * writeBundleToParcel and readFromBundle must use the same three keys, or a trip through a Parcel
 * loses the URLs.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;


public class ImageAttachment extends BaseAttachment
{

    /**
     * Android finds a Parcelable's creator through this field by name; rebuilding is delegated to
     * ImageAttachmentCreator.
     */
    public static final Parcelable.Creator<ImageAttachment> CREATOR = new ImageAttachmentCreator();

    private static final String CLASS_NAME = "ImageAttachment";

    /**
     * URL of the original (full size) image corresponding to the attachment
     */
    private String originalUrl;

    /**
     * URL of the thumbnail corresponding to the attachment
     */
    private String thumbnailUrl;

    /**
     * External id of the attachment
     */
    private String externalAttachmentId;

    // //////////////////////////////////////////////////////////////////////////////

    public ImageAttachment()
    {
        super();
        // Records type 1, the same value attachmentType returns, so the stored and reported types
        // agree.
        super.setAttachmentType(1);
    }

    public ImageAttachment(android.database.Cursor cursor)
    {
        super(cursor);

        try {
            // A blank extra column skips parsing and leaves the file name untouched.
            if (!StringUtil.isBlank(extra)) {
                final JSONObject jsonObject = new JSONObject(extra);
                // optString yields an empty string when the key is absent, so JSON without
                // fileName sets the name to empty rather than null.
                setFileName(jsonObject.optString("fileName"));
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and swallowed, and the object is still built with the
            // fields the superclass read.
            Logger.e(Pair.create(CLASS_NAME, "ImageAttachment"), e, "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "error to retrieve file name");
        }
    }

    public ImageAttachment(Parcel source)
    {
        super();

        // Without a context class loader the class's own loader is used to read the bundle.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = ImageAttachment.class.getClassLoader();
        }
        // With no class loader found, no bundle is read and the three image fields stay null.
        if (classLoader != null) {
            final Bundle bundle = source.readBundle(classLoader);
            if (bundle != null) {
                readFromBundle(bundle);
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////////

    @Override
    public int attachmentType()
    {
        return 1;
    }

    @Override
    public BaseAttachment createCopy()
    {
        // The copy gets the three image fields on a fresh instance whose type is already 1 from
        // the constructor.
        final ImageAttachment copy = new ImageAttachment();
        copy.setOriginalUrl(this.originalUrl);
        copy.setThumbnailUrl(this.thumbnailUrl);
        copy.setExternalAttachmentId(this.externalAttachmentId);
        return copy;
    }

    @Override
    public String defaultExtension()
    {
        // The extension and MIME type are fixed values and do not depend on any field of the
        // instance.
        return "jpg";
    }

    @Override
    public String defaultMimeType()
    {
        return "image/jpeg";
    }

    // //////////////////////////////////////////////////////////////////////////////

    public String getExternalAttachmentId()
    {
        return externalAttachmentId;
    }

    public String getOriginalUrl()
    {
        return originalUrl;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    @Override
    public void readFromBundle(Bundle bundle)
    {
        // The superclass reads its own keys first; any key absent from the bundle leaves its field
        // null.
        super.readFromBundle(bundle);
        this.originalUrl = bundle.getString("originalUrl");
        this.thumbnailUrl = bundle.getString("thumbnailUrl");
        this.externalAttachmentId = bundle.getString("externalAttachmentId");
    }

    public void setExternalAttachmentId(String externalAttachmentId)
    {
        this.externalAttachmentId = externalAttachmentId;
    }

    public void setOriginalUrl(String originalUrl)
    {
        this.originalUrl = originalUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("ImageAttachment [originalUrl=");
        sb.append(originalUrl);
        sb.append(", thumbnailUrl=");
        sb.append(thumbnailUrl);
        sb.append(", externalAttachmentId=");
        sb.append(externalAttachmentId);
        sb.append(", toString()=");
        sb.append(super.toString());
        sb.append("]");
        return sb.toString();
    }

    @Override
    public void writeBundleToParcel(Bundle bundle)
    {
        // Each key written here must match the one read in readFromBundle.
        bundle.putString("originalUrl", this.originalUrl);
        bundle.putString("thumbnailUrl", this.thumbnailUrl);
        bundle.putString("externalAttachmentId", this.externalAttachmentId);
    }
}
