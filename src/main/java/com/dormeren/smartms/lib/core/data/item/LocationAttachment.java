/*
 * Models a location attachment of type 4. Its core is a single point given by latitude, longitude,
 * accuracy and address, optionally joined by a list of named places with a title and content. From
 * a database cursor, JsonSerializer deserializes the extra column into a LocationItem. From a
 * Parcel, the fields come out of a Bundle through readFromBundle, which mirrors
 * writeBundleToParcel. getLocationText turns this state into message text: it lists each place
 * when the list has entries, and otherwise writes the single address and coordinates, optionally
 * followed by a link built by the IExternalLink from ExternalLinkHelper.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.util.ListUtils;
import app.media.StringUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormeren.smartms.lib.core.api.environment.link.ExternalLinkHelper;
import com.dormeren.smartms.lib.template.link.IExternalLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.json.JsonSerializer;

public class LocationAttachment extends BaseAttachment
{

    public static final int TYPE_LOCATION_ADDRESS = -1;

    /**
     * Android finds a Parcelable's creator through this field by name; rebuilding is delegated to
     * LocationAttachmentCreator.
     */
    public static final Parcelable.Creator<LocationAttachment> CREATOR = new LocationAttachmentCreator();

    /**
     * Latitude belonging to the location
     */
    private String mLatitude = "";

    /**
     * Longitude belonging to the location
     */
    private String mLongitude = "";

    /**
     * Address belonging to the location
     */
    private String mAddress;

    /**
     * Accuracy belonging to the location
     */
    private String mAccuracy = "";

    /**
     * Type of address inside location attachment
     */
    private boolean mIsAddressType;

    /**
     * Title belonging to the location
     */
    private String mTitle;

    /**
     * Content belonging to the location
     */
    private String mContent;

    /**
     * Named places written out by getLocationText; null until set, and filled from the cursor only
     * when the stored list has entries.
     */
    private List<LocationDataModel> mLocationsList;

    // //////////////////////////////////////////////////////////////////////////////

    public LocationAttachment()
    {
        super();
        // Type 4 matches attachmentType. Latitude, longitude and accuracy start as empty strings,
        // while address, title and content start null.
        this.setAttachmentType(4);
    }

    public LocationAttachment(Cursor cursor)
    {
        super(cursor);

        // A blank extra column keeps the field initializers: empty latitude, longitude and
        // accuracy.
        if (!StringUtil.isBlank(this.extra))
        {

            final JsonSerializer jsonSerializer = new JsonSerializer();
            final LocationItem locationItem = jsonSerializer.fromJson(LocationItem.class, this.extra);
            this.setLatitude(locationItem.getLatitude());
            this.setLongitude(locationItem.getLongitude());
            this.setAddress(locationItem.getAddress());
            this.setAccuracy(locationItem.getAccuracy());
            this.setAddressType(locationItem.isAddressType());
            // Title and content are taken only together with a non-empty places list, so an empty
            // or missing list leaves all three null.
            if (locationItem.getLocationsList() != null && !locationItem.getLocationsList().isEmpty()) {
                this.setLocationsList(locationItem.getLocationsList());
                this.setTitle(locationItem.getTitle());
                this.setContent(locationItem.getContent());
            }
        }
    }

    public LocationAttachment(Parcel source)
    {
        super();

        // Without a context class loader the class's own loader is used to read the bundle.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null)
        {
            classLoader = LocationAttachment.class.getClassLoader();
        }
        // With no class loader found, no bundle is read and the fields keep their initial values.
        if (classLoader != null)
        {
            Bundle bundle = source.readBundle(classLoader);
            if (bundle != null)
            {
                this.readFromBundle(bundle);
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////////

    @Override
    public int attachmentType()
    {
        return 4;
    }

    @Override
    public BaseAttachment createCopy()
    {
        // Every field is copied onto a fresh instance of type 4; the list goes through
        // setLocationsList and so through ListUtils.copyList.
        final LocationAttachment copy = new LocationAttachment();
        copy.setLatitude(this.mLatitude);
        copy.setLongitude(this.mLongitude);
        copy.setAddress(this.mAddress);
        copy.setAccuracy(this.mAccuracy);
        copy.setAddressType(this.mIsAddressType);
        copy.setTitle(this.mTitle);
        copy.setContent(this.mContent);
        copy.setLocationsList(this.mLocationsList);
        return copy;
    }

    @Override
    public String defaultExtension()
    {
        return null;
    }

    @Override
    public String defaultMimeType()
    {
        return null;
    }

    // //////////////////////////////////////////////////////////////////////////////

    public String getAccuracy()
    {
        return mAccuracy;
    }

    /**
     * Get the address linked to this attachement
     */
    public String getAddress()
    {
        return mAddress;
    }

    public String getContent()
    {
        return mContent;
    }

    public String getLatitude()
    {
        return mLatitude;
    }

    /**
     * Get The location info to be sent for a given location attachment with (or without) a location link
     *
     * @param addLocationLink whether we need to add a link showing the location
     * @return the summarized location info for a given location message <ul>
     * <li>location name</li>
     * <li>location address</li>
     * <li>latitude ; longitude</li>
     * <li>the location link </li>
     * </ul>
     */
    public String getLocationText(boolean addLocationLink)
    {
        final StringBuilder result = new StringBuilder();
        final List<LocationDataModel> locationDataModels = getLocationsList();
        // May be null, in which case no link text is built even when addLocationLink is true.
        final IExternalLink externalLink = ExternalLinkHelper.getExternalLink();

        // With places present, each one contributes a block of lines; otherwise the single address
        // and coordinates are written.
        if (ListUtils.isNotEmpty(locationDataModels))
        {
            // Places are ordered by LocationInfoComparator before output, so the text follows that
            // comparator's order rather than the stored order.
            Collections.sort(locationDataModels, new LocationInfoComparator());

            for (int i = 0; i < locationDataModels.size(); i++)
            {
                final LocationDataModel location = locationDataModels.get(i);
                final String locationName = location.getLocationInfo();
                final String locationAddress = location.getLocationAddress();
                final String locationLatitude = getLatitude();
                final String locationLongitude = getLongitude();
                String linkText = "";
                // A link is built only when a link provider exists, the caller asked for one and
                // both coordinates are non-blank.
                if (externalLink != null && addLocationLink && !StringUtil.isBlank(locationLatitude)
                        && !StringUtil.isBlank(locationLongitude))
                {
                    linkText = externalLink.constructLocationAttachmentLink(locationLatitude, locationLongitude);
                }

                // Each part is written only when non-blank and is followed by a space and a
                // newline, so empty parts leave no blank lines.
                if (!StringUtil.isBlank(locationName))
                {
                    result.append(locationName).append(" \n");
                }

                if (!StringUtil.isBlank(locationAddress))
                {
                    result.append(locationAddress).append(" \n");
                }

                if (!StringUtil.isBlank(locationLatitude) && !StringUtil.isBlank(locationLongitude))
                {
                    // For latitude 48.85 and longitude 2.35 this appends "48.85 ; 2.35" followed
                    // by a space and a newline.
                    result.append(locationLatitude).append(" ; ").append(locationLongitude).append(" \n");
                }

                if (!StringUtil.isBlank(linkText))
                {
                    result.append(linkText).append(" \n");
                }
            }
        }
        else
        {
            final String locationAddress = getAddress();
            final String locationLatitude = getLatitude();
            final String locationLongitude = getLongitude();
            String linkText = "";
            if (externalLink != null && addLocationLink && !StringUtil.isBlank(getLatitude())
                    && !StringUtil.isBlank(getLongitude()))
            {
                linkText = externalLink.constructLocationAttachmentLink(getLatitude(), getLongitude());
            }

            // The single-point branch skips the title and content and writes only address,
            // coordinates and link.
            if (!StringUtil.isBlank(locationAddress))
            {
                result.append(locationAddress).append(" \n");
            }

            if (!StringUtil.isBlank(locationLatitude) && !StringUtil.isBlank(locationLongitude))
            {
                result.append(locationLatitude).append(" ; ").append(locationLongitude).append(" \n");
            }

            if (!StringUtil.isBlank(linkText))
            {
                // Here the link is appended without a trailing newline, so when a link is built
                // the text ends with it.
                result.append(linkText);
            }
        }

        // Returns an empty string when every part is blank or missing.
        return result.toString();
    }

    public List<LocationDataModel> getLocationsList()
    {
        // The list passes through ListUtils.copyList before it is returned; getLocationText sorts
        // what this returns.
        return ListUtils.copyList(mLocationsList);
    }

    /**
     * Get the longitude linked to this attachement
     */
    public String getLongitude()
    {
        return mLongitude;
    }

    public String getTitle()
    {
        return mTitle;
    }

    /**
     * Whether the location inside location attachment is an address or not
     */
    public boolean isAddressType()
    {
        return mIsAddressType;
    }

    @Override
    public void readFromBundle(Bundle bundle)
    {
        super.readFromBundle(bundle);
        // Missing keys read as null, replacing the empty-string initial values of latitude,
        // longitude and accuracy.
        this.mLatitude = bundle.getString("mLatitude");
        this.mLongitude = bundle.getString("mLongitude");
        this.mAddress = bundle.getString("mAddress");
        this.mAccuracy = bundle.getString("mAccuracy");
        this.mIsAddressType = bundle.getBoolean("mIsAddressType");
        this.mTitle = bundle.getString("mTitle");
        this.mContent = bundle.getString("mContent");
        // Reads the list that writeBundleToParcel stores under the same key.
        this.mLocationsList = bundle.getParcelableArrayList("mLocationsList");
    }

    /**
     * Set the accuracy linked to this attachement
     */
    public void setAccuracy(String accuracy)
    {
        this.mAccuracy = accuracy;
    }

    /**
     * Set the address associated to this Attachement
     */
    public void setAddress(String address)
    {
        this.mAddress = address;
    }

    public void setAddressType(boolean isAddressType)
    {
        this.mIsAddressType = isAddressType;
    }

    public void setContent(String content)
    {
        this.mContent = content;
    }

    /**
     * Set the latitude linked to this attachement
     */
    public void setLatitude(String latitude)
    {
        this.mLatitude = latitude;
    }

    public void setLocationsList(List<LocationDataModel> locationsList) {
        // Both this setter and getLocationsList pass the list through ListUtils.copyList.
        this.mLocationsList = ListUtils.copyList(locationsList);
    }

    /**
     * Set the longitude linked to this attachement
     */
    public void setLongitude(String longitude)
    {
        this.mLongitude = longitude;
    }

    public void setTitle(String title)
    {
        this.mTitle = title;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        // Lists every field, including the raw places list, followed by the superclass's own
        // string.
        sb.append("LocationAttachment [mLatitude=");
        sb.append(mLatitude);
        sb.append(", mLongitude=");
        sb.append(mLongitude);
        sb.append(", mAddress=");
        sb.append(mAddress);
        sb.append(", mAccuracy=");
        sb.append(mAccuracy);
        sb.append(", mIsAddressType=");
        sb.append(mIsAddressType);
        sb.append(", mTitle=");
        sb.append(mTitle);
        sb.append(", mContent=");
        sb.append(mContent);
        sb.append(", mLocationsList=");
        sb.append(mLocationsList);
        sb.append(", toString()=");
        sb.append(super.toString());
        sb.append("]");
        return sb.toString();
    }

    @Override
    public void writeBundleToParcel(Bundle bundle)
    {
        // Keys written here must match readFromBundle one for one.
        bundle.putString("mLatitude", this.mLatitude);
        bundle.putString("mLongitude", this.mLongitude);
        bundle.putString("mAddress", this.mAddress);
        bundle.putString("mAccuracy", this.mAccuracy);
        bundle.putBoolean("mIsAddressType", this.mIsAddressType);
        bundle.putString("mTitle", this.mTitle);
        bundle.putString("mContent", this.mContent);
        // A null list passes the cast; a non-null list must be an ArrayList, or the cast throws
        // ClassCastException.
        bundle.putParcelableArrayList("mLocationsList", (ArrayList<? extends Parcelable>) this.mLocationsList);
    }
}
