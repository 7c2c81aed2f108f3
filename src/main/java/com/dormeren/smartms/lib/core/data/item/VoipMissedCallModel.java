/*
 * Plain mutable holder for one missed VoIP call: caller, call type, reception time and session id,
 * all set in the constructor and replaceable through the setters. No value is checked, so any
 * string field may be null; toString quotes each string field and prints null for missing ones.
 */
package com.dormeren.smartms.lib.core.data.item;

public class VoipMissedCallModel
{

	private String mFrom;
	private int mCallType;
	private String mReceptionTime;
	private String mSessionId;

	public VoipMissedCallModel(String from, int callType, String receptionTime, String sessionId)
	{
		super();
		this.mFrom = from;
		this.mCallType = callType;
		this.mReceptionTime = receptionTime;
		this.mSessionId = sessionId;
	}

	public int getCallType()
	{
		return mCallType;
	}

	public String getFrom()
	{
		return mFrom;
	}

	public String getReceptionTime()
	{
		return mReceptionTime;
	}

	public String getSessionId()
	{
		return mSessionId;
	}

	public void setCallType(int mCallType)
	{
		this.mCallType = mCallType;
	}

	public void setFrom(String mFrom)
	{
		this.mFrom = mFrom;
	}

	public void setReceptionTime(String mReceptionTime)
	{
		this.mReceptionTime = mReceptionTime;
	}

	public void setSessionId(String mSessionId)
	{
		this.mSessionId = mSessionId;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("VoipMissedCallModel{");
		sb.append("mFrom='").append(mFrom).append('\'');
		sb.append(", mCallType=").append(mCallType);
		sb.append(", mReceptionTime='").append(mReceptionTime).append('\'');
		sb.append(", mSessionId='").append(mSessionId).append('\'');
		sb.append('}');
		return sb.toString();
	}

}
