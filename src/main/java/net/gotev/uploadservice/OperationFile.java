package net.gotev.uploadservice;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file an operation sends or writes: a path or a content:// URI. A file to upload must exist
 * and be readable; a download target need not exist yet.
 */
public final class OperationFile {

    public final Context context;
    public final String path;

    public OperationFile(Context context, String path) throws FileNotFoundException {
        this(context, path, false);
    }

    public OperationFile(Context context, String path, boolean isDownloadTarget) throws FileNotFoundException {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Please specify a file path!");
        }
        this.context = context;
        this.path = path;
        if (!isDownloadTarget && !isContentUri()) {
            File file = new File(path);
            if (!file.exists()) throw new FileNotFoundException("Could not find file at path: " + path);
            if (!file.canRead()) throw new FileNotFoundException("File at path " + path + " is not readable");
        }
    }

    private boolean isContentUri() {
        return path.startsWith("content://");
    }

    public String getAbsolutePath() {
        return isContentUri() ? path : new File(path).getAbsolutePath();
    }

    /** The size in bytes; 0 when unknown (a content URI or a missing file). */
    public long length() {
        return isContentUri() ? 0L : new File(path).length();
    }

    public InputStream getStream() throws IOException {
        if (isContentUri()) {
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new FileInputStream(path);
    }
}
