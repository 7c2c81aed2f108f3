/*
 * Describes one attached file: an attachment reference, name, MIME type, media type, size and
 * optional metadata about a song, an event or a location. An item is built either from a JSON
 * object, where the media type is derived from the MIME prefix when it is missing, or from a
 * Parcel. The Parcel layout is a fixed sequence of strings that writeToParcel and the Parcel
 * constructor must keep in the same order. mFileSize is not part of that sequence, so a copy read
 * from a Parcel has size 0.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;

import app.util.StringUtils;

import org.json.JSONObject;

public class FileDataItem extends Item implements Parcelable {
	private String mFileAttachment;
	private String mFileName;
	private String mMimeType;
	private String mMediaType;
	private long mFileSize;
	private String mSongArtist;
	private String mSongTitle;
	private String mEventSummary;
	private String mEventStartDate;
	private String mLocationlat;
	private String mLocationlon;

	private static final String CLASS_NAME = "FileDataItem";

	/**
	 * Leaves every string field null and the size 0.
	 */
	public FileDataItem() {
	}

	@Nullable
	public String getEventStartDate() {
		return mEventStartDate;
	}

	@Nullable
	public String getEventSummary() {
		return mEventSummary;
	}

	@Nullable
	public String getFileAttachment() {
		return mFileAttachment;
	}

	@Nullable
	public String getFileName() {
		return mFileName;
	}

	public long getFileSize() {
		return mFileSize;
	}

	@Nullable
	public String getLocationlat() {
		return mLocationlat;
	}

	@Nullable
	public String getLocationlon() {
		return mLocationlon;
	}

	@Nullable
	public String getMediaType() {
		return mMediaType;
	}

	@Nullable
	public String getMimeType() {
		return mMimeType;
	}

	@Nullable
	public String getSongArtist() {
		return mSongArtist;
	}

	@Nullable
	public String getSongTitle() {
		return mSongTitle;
	}

	public void setEventStartDate(@NonNull String eventStartDate) {
		mEventStartDate = eventStartDate;
	}

	public void setEventSummary(@NonNull String eventSummary) {
		mEventSummary = eventSummary;
	}

	public void setFileAttachment(@NonNull String fileAttachment) {
		mFileAttachment = fileAttachment;
	}

	public void setFileName(@NonNull String fileName) {
		mFileName = fileName;
	}

	public void setFileSize(long fileSize) {
		mFileSize = fileSize;
	}

	public void setLocationlat(@NonNull String locationlat) {
		mLocationlat = locationlat;
	}

	public void setLocationlon(@NonNull String locationlon) {
		mLocationlon = locationlon;
	}

	public void setMediaType(@NonNull String mediaType) {
		mMediaType = mediaType;
	}

	public void setMimeType(@NonNull String mimeType) {
		mMimeType = mimeType;
	}

	public void setSongArtist(@NonNull String songArtist) {
		mSongArtist = songArtist;
	}

	public void setSongTitle(@NonNull String songTitle) {
		mSongTitle = songTitle;
	}

	/**
	 * Lists every string field; the file size is not included.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("FileDataItem{");
		sb.append("mFileAttachment='").append(mFileAttachment).append('\'');
		sb.append(", mFileName='").append(mFileName).append('\'');
		sb.append(", mMimeType='").append(mMimeType).append('\'');
		sb.append(", mMediaType='").append(mMediaType).append('\'');
		sb.append(", mSongArtist='").append(mSongArtist).append('\'');
		sb.append(", mSongTitle='").append(mSongTitle).append('\'');
		sb.append(", mEventSummary='").append(mEventSummary).append('\'');
		sb.append(", mEventStartDate='").append(mEventStartDate).append('\'');
		sb.append(", mLocationlat='").append(mLocationlat).append('\'');
		sb.append(", mLocationlon='").append(mLocationlon).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes ten strings in a fixed order that the Parcel constructor reads back one by one, with
	 * mMediaType last. Adding or moving a field means changing both methods together.
	 */
	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		dest.writeString(mFileAttachment);
		dest.writeString(mFileName);
		dest.writeString(mMimeType);
		dest.writeString(mSongArtist);
		dest.writeString(mSongTitle);
		dest.writeString(mEventSummary);
		dest.writeString(mEventStartDate);
		dest.writeString(mLocationlat);
		dest.writeString(mLocationlon);
		dest.writeString(mMediaType);
	}

	public static final Creator<FileDataItem> CREATOR = new Creator<FileDataItem>() {
		@Override
		public FileDataItem createFromParcel(Parcel source) {
			return new FileDataItem(source);
		}

		@Override
		public FileDataItem[] newArray(int size) {
			return new FileDataItem[size];
		}
	};

	/**
	 * When json is null, the constructor logs and leaves all fields null. Otherwise optString
	 * turns missing keys into "" rather than null, and optLong turns a missing size into 0.
	 */
	public FileDataItem(@Nullable JSONObject json) {
		if (json == null) {
			Logger.w(Pair.create(CLASS_NAME, "FileDataItem"), "MY_BUSINESSWIDGET", "Instance created with json = null.");
			return;
		}

		mFileAttachment = json.optString("attachmentFile");
		mFileName = json.optString("fileName");
		mMimeType = json.optString("mimeType");
		mMediaType = json.optString("mediaType");
		mFileSize = json.optLong("fileSize");

		// For example, "image/png" gives "image", "application/pdf" gives "file", and an empty
		// MIME type also gives "file". TYPE_DOCUMENTS and the other enum values are never chosen
		// here.
		if (StringUtils.isEmpty(mMediaType)) {
			// derive the media type from the mime type prefix
			String mediaType;
			if (!StringUtils.isEmpty(mMimeType)) {
				// startsWith is case-sensitive, so "Audio/mp3" falls through to the file type.
				if (mMimeType.startsWith("audio/")) {
					mediaType = FileFieldItem.TypeFileField.TYPE_AUDIO.toString();
				} else if (mMimeType.startsWith("image/")) {
					mediaType = FileFieldItem.TypeFileField.TYPE_IMAGE.toString();
				} else if (mMimeType.startsWith("video/")) {
					mediaType = FileFieldItem.TypeFileField.TYPE_VIDEO.toString();
				} else {
					mediaType = FileFieldItem.TypeFileField.TYPE_FILE.toString();
				}
			} else {
				mediaType = FileFieldItem.TypeFileField.TYPE_FILE.toString();
			}
			mMediaType = mediaType;
		}

		// Without a metadata object, the six metadata fields stay null, unlike the top-level
		// fields, which default to "".
		JSONObject metadata = json.optJSONObject("metadata");
		if (metadata != null) {
			mSongArtist = metadata.optString("songArtist");
			mSongTitle = metadata.optString("songTitle");
			mEventSummary = metadata.optString("eventSummary");
			mEventStartDate = metadata.optString("eventStartDate");
			mLocationlat = metadata.optString("latitude");
			mLocationlon = metadata.optString("longitude");
		}

	}

	/**
	 * Reads the strings in the exact order writeToParcel wrote them.
	 */
	public FileDataItem(@NonNull Parcel in) {
		mFileAttachment = in.readString();
		mFileName = in.readString();
		mMimeType = in.readString();
		mSongArtist = in.readString();
		mSongTitle = in.readString();
		mEventSummary = in.readString();
		mEventStartDate = in.readString();
		mLocationlat = in.readString();
		mLocationlon = in.readString();
		mMediaType = in.readString();
	}

}
