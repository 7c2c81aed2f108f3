package app.process;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dormeren.smartms.lib.template.file.IOFileStrategy;
import com.dormeren.smartms.lib.template.serialization.ValidatingObjectInputStream;
import com.dormeren.smartms.lib.template.serialization.ValidatorClassNameMatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The logger's default file strategy: plain files, as the VoIP stack writes its reports, with no
 * encryption (SecureFileStorage is the encrypted one). Failures are given back as null.
 */
public class ProcessManagerHolder implements IOFileStrategy {

    @Override
    public InputStream read(String sourceFilePath) {
        try {
            return new FileInputStream(sourceFilePath);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public ByteArrayInputStream readAsByteArray(String sourceFilePath) {
        byte[] bytes = readBytes(sourceFilePath);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    @Override
    public String readContent(String sourceFilePath) {
        byte[] bytes = readBytes(sourceFilePath);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public Object readObject(Context context, String sourceFilePath, ValidatorClassNameMatcher matcher) {
        if (!new File(sourceFilePath).exists()) return null;
        try (ValidatingObjectInputStream in = new ValidatingObjectInputStream(new FileInputStream(sourceFilePath))) {
            if (matcher != null) in.validator(matcher);
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /** Plain strings are not encoded. */
    @Override
    public String readString(String sourceString) {
        return sourceString;
    }

    @Override
    public void write(InputStream sourceInputStream, String destinationFilePath, boolean append) {
        try (OutputStream out = open(destinationFilePath, append)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = sourceInputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void write(String sourceContent, String destinationFilePath, boolean append) {
        write(sourceContent.getBytes(StandardCharsets.UTF_8), destinationFilePath, append);
    }

    @Override
    public void write(byte[] sourceBytes, String destinationFilePath, boolean append) {
        try (OutputStream out = open(destinationFilePath, append)) {
            out.write(sourceBytes);
        } catch (IOException ignored) {
        }
    }

    @Override
    public void writeObject(Context context, Object object, String destinationFilePath) {
        try (ObjectOutputStream out = new ObjectOutputStream(open(destinationFilePath, false))) {
            out.writeObject(object);
        } catch (IOException ignored) {
        }
    }

    @Override
    public String writeString(String sourceString) {
        return sourceString;
    }

    @Override
    public MediaMetadataRetriever getMediaMetaDataRetriever(String mediaFilePath, long fileSize) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(mediaFilePath);
        return retriever;
    }

    /** Plain files are played from their path; no data source is needed. */
    @Override
    public MediaDataSource getMediaDataSource(Context context, Uri mediaUri, long fileSize) {
        return null;
    }

    @Override
    public String getRootDirectoryPath(Context context) {
        return context.getFilesDir().getPath();
    }

    private static OutputStream open(String path, boolean append) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        return new FileOutputStream(path, append);
    }

    private static byte[] readBytes(String path) {
        if (!new File(path).exists()) return null;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
