package app.media;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Mime type and file extension lookups in the platform's table. The extension is given without
 * its dot and matched in lower case; unknown or null values give null.
 */
public final class MimeTypes {
    private MimeTypes() {
    }

    public static String getMimeTypeFromExtension(String extension) {
        if (extension == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    public static String getMimeType(String extension) {
        return getMimeTypeFromExtension(extension);
    }

    public static String fromExtension(String extension) {
        return getMimeTypeFromExtension(extension);
    }

    public static String mimeTypeFromExtension(String extension) {
        return getMimeTypeFromExtension(extension);
    }

    public static String getExtensionFromMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.ROOT));
    }

    public static String getExtension(String mimeType) {
        return getExtensionFromMimeType(mimeType);
    }
}
