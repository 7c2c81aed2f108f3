package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Content committed by a keyboard (an image or a GIF): its content URI, description and link, the
 * platform InputContentInfo it wraps, and the read permission request (the shape of androidx's
 * InputContentInfoCompat implementations, whose interface is private there).
 */
public interface InputContentSource {
    Uri getContentUri();

    ClipDescription getDescription();

    Uri getLinkUri();

    Object getInputContentInfo();

    void requestPermission();
}
