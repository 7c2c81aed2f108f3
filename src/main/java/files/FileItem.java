package files;

import android.os.Parcelable;

/**
 * An item of the document repository (a CMIS file or folder); the items are parcelable and are
 * read through FileItemState.
 */
public interface FileItem extends Parcelable {
}
