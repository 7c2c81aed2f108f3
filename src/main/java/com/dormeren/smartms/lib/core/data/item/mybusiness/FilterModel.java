/*
 * Holds one selectable filter entry: a checked flag, a title and subtitle, an integer priority
 * icon and a value. It is a plain mutable holder with no logic of its own.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FilterModel {
	private boolean isChecked;
	private String mTitle;
	private String mSubTitle;
	private int mPriorityIcon;
	private String mValue;

	/**
	 * Stores all five arguments exactly as given.
	 */
	public FilterModel(boolean isChecked, @NonNull String mTitle,
					   @NonNull String mSubTitle, int mPriorityIcon, @NonNull String mValue) {
		this.isChecked = isChecked;
		this.mTitle = mTitle;
		this.mSubTitle = mSubTitle;
		this.mPriorityIcon = mPriorityIcon;
		this.mValue = mValue;
	}

	public int getPriorityIcon() {
		return mPriorityIcon;
	}

	@Nullable
	public String getSubTitle() {
		return mSubTitle;
	}

	@Nullable
	public String getTitle() {
		return mTitle;
	}

	@Nullable
	public String getValue() {
		return mValue;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public void setPriorityIcon(int priorityIcon) {
		this.mPriorityIcon = priorityIcon;
	}

	/**
	 * Replaces the value that getValue returns.
	 */
	public void setRadioButtonValue(@NonNull String value) {
		this.mValue = value;
	}

	public void setSubTitle(@NonNull String subTitle) {
		this.mSubTitle = subTitle;
	}

	public void setTitle(@NonNull String title) {
		this.mTitle = title;
	}
}
