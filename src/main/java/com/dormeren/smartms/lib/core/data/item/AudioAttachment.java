/*
 * An audio attachment of type 3 that adds title, artist and album tags to BaseAttachment. It can
 * be built empty, from a parcel holding a Bundle, or from a database cursor whose extra column
 * packs title and artist together. Bundle data comes in through readFromBundle, which also sets
 * the file name, and writeBundleToParcel stores the three tags under the same keys.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.CommonUtil;
import app.media.StringUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormeren.smartms.lib.core.api.account.AccountErrorMessageFormatter;

import core.SdkEnvironment;


public class AudioAttachment extends BaseAttachment {
	private String title;
	private String artist;
	private String album;

	/**
	 * Sets type 3, matching attachmentType(); the Parcel and Cursor constructors do not call
	 * setAttachmentType here.
	 */
	public AudioAttachment() {
		super();
		setAttachmentType(3);
	}

	@Override
	public BaseAttachment createCopy() {
		// Only the three tags are set on the copy; no BaseAttachment field is copied in this
		// method.
		AudioAttachment attachment = new AudioAttachment();
		attachment.setTitle(title);
		attachment.setArtist(artist);
		attachment.setAlbum(album);
		return attachment;
	}

	@Override
	public String defaultExtension() {
		return "mp3";
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getCalculatedDuration() {
		return CommonUtil.getMediaAttachmentDuration(SdkEnvironment.sdkState.context, this);
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void readFromBundle(Bundle bundle) {
		super.readFromBundle(bundle);
		// The file name is read after the base fields; a missing key gives null for that value.
		setFileName(bundle.getString("fileName"));
		title = bundle.getString("title");
		artist = bundle.getString("artist");
		album = bundle.getString("album");
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AudioAttachment [title=");
		builder.append(title);
		builder.append(", artist=");
		builder.append(artist);
		builder.append(", album=");
		builder.append(album);
		builder.append(", toString()=");
		// The tag prefix, super.toString() and a closing bracket go to formatMessage, which
		// produces the returned string.
		return AccountErrorMessageFormatter.formatMessage(builder, super.toString(), "]");
	}

	@Override
	public void writeBundleToParcel(Bundle bundle) {
		// Uses the same three keys that readFromBundle reads back.
		bundle.putString("title", title);
		bundle.putString("artist", artist);
		bundle.putString("album", album);
	}

	public static final Parcelable.Creator<AudioAttachment> CREATOR = new AudioAttachmentCreator();

	public AudioAttachment(Parcel parcel) {
		// With no context class loader, the class's own loader is used to read the parcel.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null) {
			classLoader = AudioAttachment.class.getClassLoader();
		}
		if (classLoader != null) {
			Bundle bundle = parcel.readBundle(classLoader);
			if (bundle != null) {
				readFromBundle(bundle);
			}
		}
	}

	@Override
	public int attachmentType() {
		return 3;
	}

	@Override
	public String defaultMimeType() {
		return null;
	}

	public AudioAttachment(Cursor cursor) {
		super(cursor);
		// The extra column holds "title@artist". A "null" part on either side is skipped,
		// so "Song@null" sets the title to "Song" and no artist.
		if (!StringUtil.isBlank(extra)) {
			// If extra holds no "@", the array has one element and only the title is set.
			String[] arrayString = extra.split("@");
			if (!arrayString[0].equals("null")) {
				setTitle(arrayString[0]);
			}
			if (arrayString.length > 1 && !arrayString[1].equals("null")) {
				setArtist(arrayString[1]);
			}
		}
	}

}
