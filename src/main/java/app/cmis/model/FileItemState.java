/*
 * Holds a repository object's id, its property map, its relationship and rendition lists and an
 * active flag, and carries them through an Android Parcel. The constructor reads the fields in the
 * same order that writeToParcel writes them. isDocument and isFolder classify the object by its
 * cmis:baseTypeId property.
 */
package app.cmis.model;

import files.FileItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

import logging.LogHelper;

public class FileItemState implements FileItem
{
	public static final Parcelable.Creator<FileItemState> CREATOR = new FileItemStateCreator();

	public boolean active = true;
	public final HashMap properties;
	public final ArrayList relationships;
	public final ArrayList renditions;
	public final String objectId;

	public FileItemState(Parcel parcel)
	{
		objectId = parcel.readString();
		properties = new HashMap();
		// The class's own loader is passed so that parcelable values stored in the map can be
		// instantiated.
		parcel.readMap(properties, getClass().getClassLoader());
		relationships = new ArrayList();
		parcel.readList(relationships, getClass().getClassLoader());
		renditions = new ArrayList();
		parcel.readList(renditions, getClass().getClassLoader());
		// active is sent as a string, so any value other than "true" (case ignored), including a
		// missing one, gives false rather than an error.
		active = Boolean.parseBoolean(parcel.readString());
	}

	public final void requireProperty(String s)
	{
		if(properties != null)
			LogHelper.checkValue(properties.get(s));
	}

	public final boolean isDocument()
	{
		requireProperty("cmis:baseTypeId");
		return "cmis:document".equals(properties.get("cmis:baseTypeId"));
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	public final boolean isFolder()
	{
		requireProperty("cmis:baseTypeId");
		return "cmis:folder".equals(properties.get("cmis:baseTypeId"));
	}

	@Override
	public final void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeString(objectId);
		parcel.writeMap(properties);
		parcel.writeList(relationships);
		parcel.writeList(renditions);
		parcel.writeString(Boolean.toString(active));
	}

}
