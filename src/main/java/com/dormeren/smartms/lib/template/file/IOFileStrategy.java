package com.dormeren.smartms.lib.template.file;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dormeren.smartms.lib.template.serialization.ValidatorClassNameMatcher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Strategy through which the SDK reads and writes its files (plain or encrypted storage).
 */
public interface IOFileStrategy {

    InputStream read(String sourceFilePath);

    ByteArrayInputStream readAsByteArray(String sourceFilePath);

    String readContent(String sourceFilePath);

    Object readObject(Context context, String sourceFilePath, ValidatorClassNameMatcher matcher);

    String readString(String sourceString);

    void write(InputStream sourceInputStream, String destinationFilePath, boolean append);

    void write(String sourceContent, String destinationFilePath, boolean append);

    void write(byte[] sourceBytes, String destinationFilePath, boolean append);

    void writeObject(Context context, Object object, String destinationFilePath);

    String writeString(String sourceString);

    MediaMetadataRetriever getMediaMetaDataRetriever(String mediaFilePath, long fileSize);

    MediaDataSource getMediaDataSource(Context context, Uri mediaUri, long fileSize);

    String getRootDirectoryPath(Context context);
}
