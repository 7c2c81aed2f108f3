/*
 * Represents a file-selection widget item. Its settings are a sub-type, a maximum file count and
 * whether image selection is allowed, and they come from the JSON definition. parseData replaces
 * the current list of FileDataItem entries with the entries in a JSON array. The settings and the
 * list are parcelled through a Bundle after the base class fields. Two enums map file kinds to the
 * lowercase strings used in the data.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileFieldItem extends BaseMBWidgetItem {
	private String mSubType;
	private int mMaxFiles;
	private boolean mAllowImageSelection;
	private ArrayList<FileDataItem> mFileDataItemList;
	private static final String CLASS_NAME = "FileFieldItem";

	public FileFieldItem(@NonNull JSONObject json) {
		super(json);

		mSubType = json.optString("subType");
		mMaxFiles = json.optInt("maxFiles");
		// Image selection defaults to true when the key is absent, and readFromBundle uses the
		// same default.
		mAllowImageSelection = json.optBoolean("allowImageSelection",true);
	}


	/**
	 * Clears the current list in place before parsing, so an empty array leaves the list empty and
	 * getFileDataItemList returns null. A non-empty array replaces the list with a new one. If a
	 * later element is not an object, the exception is logged and the entries added so far remain.
	 * A malformed string leaves the list cleared.
	 */
	@Override
	public void parseData(@NonNull String data) {
		try {
			resetToDefaultValue();
			JSONArray jsonArray = new JSONArray(data);
			if (jsonArray.length() == 0) {
				return;
			}
			JSONObject obj;
			mFileDataItemList = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				obj = jsonArray.getJSONObject(i);
				FileDataItem fileDataItem = new FileDataItem(obj);
				mFileDataItemList.add(fileDataItem);
			}
		} catch (JSONException e) {
			Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET", "An error occurred when parsing data json");
		}
	}

	@Nullable
	@Override
	public ClassLoader getClassLoader() {
		//noinspection ConstantConditions
		return Thread.currentThread().getContextClassLoader();
	}

	/**
	 * Returns null both when no list exists and when the list is empty. Otherwise it returns the
	 * held list itself, so a later resetToDefaultValue empties a list the caller already holds.
	 */
	@Nullable
	public List<FileDataItem> getFileDataItemList() {
		return mFileDataItemList == null || mFileDataItemList.isEmpty() ? null : mFileDataItemList;
	}

	public int getMaxFiles() {
		return mMaxFiles;
	}

	@Nullable
	public String getSubType() {
		return mSubType;
	}

	public boolean isAllowImageSelection() {
		return mAllowImageSelection;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void readFromBundle(@NonNull Bundle bundle) {
		super.readFromBundle(bundle);

		mSubType = bundle.getString("mSubType");
		mMaxFiles = bundle.getInt("mMaxFiles");
		mAllowImageSelection = bundle.getBoolean("mAllowImageSelection", true);
		// Reads the list written by writeToParcel, whose elements use the FileDataItem CREATOR.
		mFileDataItemList = bundle.getParcelableArrayList("mFileDataItemList");
	}

	/**
	 * Empties the list in place and keeps the same instance, rather than setting the field to
	 * null.
	 */
	public void resetToDefaultValue() {
		if (mFileDataItemList != null) {
			mFileDataItemList.clear();
		}
	}



	public void setMaxFiles(int maxFiles) {
		mMaxFiles = maxFiles;
	}

	public void setSubType(@Nullable String subType) {
		mSubType = subType;
	}

	/**
	 * The keys here must match those readFromBundle looks up. The file list goes into the Bundle
	 * as a parcelable ArrayList.
	 */
	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		Bundle bundle = super.writeToParcel(new Bundle());

		bundle.putString("mSubType", mSubType);
		bundle.putInt("mMaxFiles", mMaxFiles);
		bundle.putBoolean("mAllowImageSelection", mAllowImageSelection);
		bundle.putParcelableArrayList("mFileDataItemList", mFileDataItemList);

		dest.writeBundle(bundle);
	}

	public static final Parcelable.Creator<FileFieldItem> CREATOR = new Creator<FileFieldItem>() {
		@Override
		public FileFieldItem createFromParcel(Parcel source) {
			return new FileFieldItem(source);
		}

		@Override
		public FileFieldItem[] newArray(int size) {
			return new FileFieldItem[size];
		}
	};

	public FileFieldItem(Parcel in) {
		super(in);
	}

	/**
	 * toString returns the lowercase name used in the data. equalsTypeFileField makes an exact,
	 * case-sensitive comparison and returns false for null. FileDataItem uses the audio, image,
	 * video and file entries when it derives a media type.
	 */
	public enum TypeFileField {
		TYPE_DOCUMENTS("document"),
		TYPE_IMAGE("image"),
		TYPE_VIDEO("video"),
		TYPE_AUDIO("audio"),
		TYPE_LOCATION("location"),
		TYPE_CALENDAR("event"),
		TYPE_CONTACT("contact"),
		TYPE_FILE("file");

		private final String type;

		TypeFileField(String type) {
			this.type = type;
		}

		public boolean equalsTypeFileField(@Nullable String otherType) {
			return otherType == null ? false : type.equals(otherType);
		}

		@Override
		public String toString() {
			return type;
		}
	}

	/**
	 * Uses the same strings as TypeFileField, with "any" added and no "file" entry.
	 */
	public enum SubTypeFileField {
		SUB_TYPE_ANY("any"),
		SUB_TYPE_DOCUMENTS("document"),
		SUB_TYPE_IMAGE("image"),
		SUB_TYPE_VIDEO("video"),
		SUB_TYPE_AUDIO("audio"),
		SUB_TYPE_LOCATION("location"),
		SUB_TYPE_CALENDAR("event"),
		SUB_TYPE_CONTACT("contact");

		private final String type;

		SubTypeFileField(String type) {
			this.type = type;
		}

		public boolean equalsTypeFileField(@Nullable String otherType) {
			return otherType == null ? false : type.equals(otherType);
		}

		@Override
		public String toString() {
			return type;
		}
	}
}
