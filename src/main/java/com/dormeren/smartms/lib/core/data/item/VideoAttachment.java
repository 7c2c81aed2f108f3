package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import app.provider.ContentProviderHelper;


import com.dormeren.smartms.lib.core.api.account.UriBuilderFactory;
import com.dormeren.smartms.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAttachment extends BaseAttachment
{
	private static final String CLASS_NAME = "VideoAttachment";

	/**
	 * JSON key inside extra that holds the big thumbnail path; only the Cursor constructor reads
	 * it.
	 */
	public static final String BIG_THUMABNAIL_PATH = "big_thumabnail_path";

	private String mBigThumbnail;

	public VideoAttachment()
	{
		super();
		setAttachmentType(2);
	}

	@Override
	public BaseAttachment createCopy()
	{
		VideoAttachment attachment = new VideoAttachment();
		// The new instance gets its type from the no-argument constructor; only the thumbnail path
		// is carried over here.
		attachment.setBigThumbnail(mBigThumbnail);
		return attachment;
	}

	@Override
	public String defaultExtension()
	{
		return "mp4";
	}

	@Override
	public String defaultMimeType()
	{
		return "video/*";
	}

	public String getBigThumbnail()
	{
		return mBigThumbnail;
	}

	public Uri getBigThumbnailUri()
	{

		String bigThumbnail = getAttachmentId();
		if (bigThumbnail != null && !StringUtil.isBlank(mBigThumbnail))
		{
			Uri.Builder thumbnailBuilder = UriBuilderFactory.createSchemeBuilder("content");
			return thumbnailBuilder.authority(ContentProviderHelper.authority).appendPath("thumb").appendPath(bigThumbnail).build();
		}
		return null;
	}

	@Override
	public void readFromBundle(Bundle bundle)
	{
		super.readFromBundle(bundle);
		// Base fields are read first; the key must match the one written in writeBundleToParcel.
		mBigThumbnail = bundle.getString("mBigThumbnail");
	}

	public void setBigThumbnail(String bigThumbnail)
	{
		this.mBigThumbnail = bigThumbnail;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("VideoAttachment [mBigThumbnail=");
		builder.append(mBigThumbnail);
		builder.append(", toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}

	@Override
	public void writeBundleToParcel(Bundle bundle)
	{
		bundle.putString("mBigThumbnail", mBigThumbnail);
	}

	public static final Parcelable.Creator<VideoAttachment> CREATOR = new VideoAttachmentCreator();

	public VideoAttachment(Cursor cursor)
	{
		super(cursor);
		// A blank extra leaves the thumbnail null. optString gives "" for a missing key, so JSON
		// without the key stores "", and getBigThumbnailUri then returns null. Malformed JSON is
		// logged and leaves both fields unset.
		if (!StringUtil.isBlank(extra))
		{
			try
			{
				JSONObject object = new JSONObject(extra);
				mBigThumbnail = object.optString(BIG_THUMABNAIL_PATH);
				setFileName(object.optString("fileName"));
			}
			catch (JSONException e)
			{
				Logger.e(Pair.create(CLASS_NAME, "VideoAttachment"), e, "ATTACHMENT|ATTACHMENT_DB_OPERATION", "error to retrieve file name");
			}
		}
	}

	public VideoAttachment(Parcel in)
	{
		// needed for the parcelable creator
		Bundle bundle;
		// With no context class loader the class's own loader is used to read the bundle.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null)
		{
			classLoader = VideoAttachment.class.getClassLoader();
		}
		// If both loaders are null, nothing is read and every field keeps its default.
		if (classLoader != null)
		{
			bundle = in.readBundle(classLoader);
			if (bundle != null)
			{
				readFromBundle(bundle);
			}
		}
	}

	@Override
	public int attachmentType()
	{
		return 2;
	}

}
