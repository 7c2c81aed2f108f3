/*
 * Holds one VoIP channel row: a string id, session id, activation dates and several int flags,
 * filled from a Cursor or through the underscore-prefixed setters. A stored session id of -1 is a
 * placeholder. getChannelSessionId resolves it to the numeric company identifier from
 * VoipSessionManager. equals and hashCode both use that resolved value, so identity rests on the
 * session id alone and every other field is ignored. clone gives a field-by-field copy.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.database.Cursor;
import android.util.Pair;


import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;

public class VoipChannelItem extends Item implements Cloneable
{

	private static final String CLASS_NAME = "VoipChannelItem";

	public static final int CHANNEL_INACTIVE = 0;
	public static final int CHANNEL_ACTIVE = 1;

	private String mId;
	private long mChannelSessionId;

	private String mLastActivationStartDate, mLastActivationEndDate;

	private int mActiveChannel;

	private long mMultiChannelLevel;

	private int mVisitorChannel;

	private int mFavoriteChannel;

	private int mIsSharedChannel;

	public VoipChannelItem()
	{

	}

	/**
	 * Returns the numeric identifier provided by the VoIP session manager,
	 * or the stored session id when it is missing or not a number.
	 */
	private long getGroupAllChannelSessionId()
	{
		// Example: an identifier " 42 " trims and parses to 42; "abc" is logged and the stored id
		// is returned, which is -1 when reached through getChannelSessionId.
		long sessionId = mChannelSessionId;
		try
		{
			String id = VoipSessionManager.getInstance().getCompanyIdentifier();
			if (!StringUtil.isBlank(id))
			{
				sessionId = Long.parseLong(id.trim());
			}
		}
		catch (NumberFormatException e)
		{
			Logger.e(Pair.create(CLASS_NAME, "getGroupAllChannelSessionId"), "ATTACHMENT", "NumberFormatException :" + e);
		}

		return sessionId;
	}

	public void _setActiveChannel(int mActiveChannel)
	{
		this.mActiveChannel = mActiveChannel;
	}

	public void _setChannelSessionId(long mChannelSessionId)
	{
		this.mChannelSessionId = mChannelSessionId;
	}

	public void _setFavoriteChannel(int mFavoriteChannel)
	{
		this.mFavoriteChannel = mFavoriteChannel;
	}

	public void _setId(String mId)
	{
		this.mId = mId;
	}

	public void _setIsSharedChannel(int mIsSharedChannel)
	{
		this.mIsSharedChannel = mIsSharedChannel;
	}

	public void _setLastActivationEndDate(String mLastActivationEndDate)
	{
		this.mLastActivationEndDate = mLastActivationEndDate;
	}

	public void _setLastActivationStartDate(String mLastActivationStartDate)
	{
		this.mLastActivationStartDate = mLastActivationStartDate;
	}

	public void _setMultiChannelLevel(long mMultiChannelLevel)
	{
		this.mMultiChannelLevel = mMultiChannelLevel;
	}

	public void _setVisitorChannel(int mVisitorChannel)
	{
		this.mVisitorChannel = mVisitorChannel;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		if (getClass() != o.getClass())
		{
			return false;
		}
		final VoipChannelItem other = (VoipChannelItem) o;
		// Compares resolved ids, so an item stored with -1 equals one stored with the parsed
		// company identifier.
		if (other.getChannelSessionId() == this.getChannelSessionId())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public int getActiveChannel()
	{
		return mActiveChannel;
	}

	public long getChannelSessionId()
	{
		// Only -1 triggers the lookup, and it queries VoipSessionManager on every call; nothing is
		// cached.
		if (mChannelSessionId == -1)
		{
			return getGroupAllChannelSessionId();
		}
		return mChannelSessionId;
	}

	public int getFavoriteChannel()
	{
		return mFavoriteChannel;
	}

	public String getId()
	{
		return mId;
	}

	public int getIsSharedChannel()
	{
		return mIsSharedChannel;
	}

	public int getIsVisitorChannel()
	{
		return mVisitorChannel;
	}

	public String getLastActivationEndDate()
	{
		return mLastActivationEndDate;
	}

	public String getLastActivationStartDate()
	{
		return mLastActivationStartDate;
	}

	public long getMultiChannelLevel()
	{
		return mMultiChannelLevel;
	}

	@Override
	public int hashCode()
	{
		// Hashes the resolved id from getChannelSessionId(), as equals() compares. Example:
		// 0x100000001 gives 1 ^ 1 = 0.
		long sessionId = getChannelSessionId();
		return (int) (sessionId ^ (sessionId >>> 32));
	}

	@Override
	public String toString()
	{
		return "VoipChannelItem{" + "mId='" + mId + '\'' + ", mChannelSessionId=" + mChannelSessionId + ", mLastActivationStartDate='"
				+ mLastActivationStartDate + '\'' + ", mLastActivationEndDate='" + mLastActivationEndDate + '\'' + ", mActiveChannel=" + mActiveChannel
				+ ", mMultiChannelLevel=" + mMultiChannelLevel + ", mVisitorChannel=" + mVisitorChannel + '}';
	}

	public VoipChannelItem(Cursor c)
	{
		int index;

		index = c.getColumnIndex("_id");
		mId = c.getString(index);

		index = c.getColumnIndex("channel_session_id");
		mChannelSessionId = c.getLong(index);

		index = c.getColumnIndex("last_activation_start_date");
		mLastActivationStartDate = c.getString(index);

		index = c.getColumnIndex("last_activation_end_date");
		mLastActivationEndDate = c.getString(index);

		index = c.getColumnIndex("active_channel");
		mActiveChannel = c.getInt(index);

		// Columns checked with isNull keep the field's Java default of 0 when the value is NULL.
		index = c.getColumnIndex("multi_channel_level");
		if (!c.isNull(index))
		{
			mMultiChannelLevel = c.getLong(index);
		}

		index = c.getColumnIndex("visitor_channel");
		if (!c.isNull(index))
		{
			mVisitorChannel = c.getInt(index);
		}

		index = c.getColumnIndex("favorite_channel");
		if (!c.isNull(index))
		{
			mFavoriteChannel = c.getInt(index);
		}

		index = c.getColumnIndex("is_shared_channel");
		if (!c.isNull(index))
		{
			mIsSharedChannel = c.getInt(index);
		}
	}

	@Override
	public VoipChannelItem clone()
	{
		VoipChannelItem voipChannelItem = null;
		try
		{
			// On CloneNotSupportedException the error is logged and null is returned, so callers
			// must be ready for null.
			voipChannelItem = (VoipChannelItem) super.clone();
		}
		catch (CloneNotSupportedException cnse)
		{
			Logger.e(Pair.create(CLASS_NAME, "clone"), cnse, "CONTACT", "Error!");
		}
		return voipChannelItem;
	}

}
