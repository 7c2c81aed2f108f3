/*
 * A parcelable document variant of FileItemState that adds no state of its own. It is rebuilt
 * entirely by the superclass's parcel reading.
 */
package app.cmis.model;

import parcel.ParcelCreatorFactory;

import files.FileItem;

import android.os.Parcel;
import android.os.Parcelable;

public class CmisDocument extends FileItemState implements FileItem
{
	public static final Parcelable.Creator<CmisDocument> CREATOR = new ParcelCreatorFactory(15);

	public CmisDocument(Parcel parcel)
	{
		super(parcel);
	}
}
