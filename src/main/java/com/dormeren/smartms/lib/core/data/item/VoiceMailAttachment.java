/*
 * Models a voice-mail attachment with type fixed at 17, default extension m4a and no default MIME
 * type, plus an int duration that starts at -1. The duration comes from the "duration" key of the
 * extra JSON when built from a Cursor, or from the "mDuration" Bundle key when rebuilt from a
 * Parcel via CREATOR. getCalculatedDuration asks CommonUtil for a duration string using the SDK's
 * shared context instead of the stored field.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.CommonUtil;
import app.media.StringUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import core.SdkEnvironment;


import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMailAttachment extends BaseAttachment
{

	public static final String DURATION = "duration";

	public static final Parcelable.Creator<VoiceMailAttachment> CREATOR = new VoiceMailAttachmentCreator();

	/**
	 * -1 marks a duration never set; a Cursor row with blank extra or unparsable JSON keeps it.
	 */
	private int mDuration = -1;

	public VoiceMailAttachment()
	{
		super();
		setAttachmentType(17);
	}

	@Override
	public BaseAttachment createCopy()
	{
		VoiceMailAttachment attachment = new VoiceMailAttachment();
		attachment.setDuration(mDuration);
		return attachment;
	}

	@Override
	public String defaultExtension()
	{
		return "m4a";
	}

	@Override
	public String defaultMimeType()
	{
		return null;
	}

	public String getCalculatedDuration()
	{
		return CommonUtil.getMediaAttachmentDuration(SdkEnvironment.sdkState.context, this);
	}

	public int getDuration()
	{
		return mDuration;
	}

	@Override
	public void readFromBundle(Bundle bundle)
	{
		super.readFromBundle(bundle);
		// Bundle.getInt yields 0 when the key is absent, so a bundle without it replaces -1 with
		// 0.
		mDuration = bundle.getInt("mDuration");
	}

	public void setDuration(int duration)
	{
		this.mDuration = duration;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("VoiceMailAttachment{");
		builder.append("extra='").append(extra).append('\'');
		builder.append(", mDuration=").append(mDuration);
		builder.append('}');
		return builder.toString();
	}

	@Override
	public void writeBundleToParcel(Bundle bundle)
	{
		bundle.putInt("mDuration", mDuration);
	}

	public VoiceMailAttachment(Cursor cursor)
	{
		super(cursor);
		if (!StringUtil.isBlank(extra))
		{
			try
			{
				JSONObject object = new JSONObject(extra);
				// optInt yields 0 for a missing key, so extra "{}" gives 0, not -1; parse errors
				// are dropped without logging.
				mDuration = object.optInt(DURATION);
			}
			catch (JSONException e)
			{
			}
		}
	}

	public VoiceMailAttachment(Parcel in)
	{
		Bundle bundle;
		// With no context class loader the class's own loader is used to read the bundle.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null)
		{
			classLoader = VoiceMailAttachment.class.getClassLoader();
		}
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
		return 17;
	}

}
