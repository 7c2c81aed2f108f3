package com.dormeren.smartms.start;

import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's microphone: a recording started and stopped through MediaRecorder leaves a clip at the path the app gave
 * setOutputFile, and the media reader then finds that clip as long as the recording lasted. Robolectric's recorder
 * writes nothing, and its reader knows no duration.
 */
public final class HostMicrophone {

    private HostMicrophone() {
    }

    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long startedAt;

        @Implementation
        @Override
        protected void start() {
            super.start();
            startedAt = System.currentTimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            long millis = Math.max(1, System.currentTimeMillis() - startedAt);
            byte[] clip = ("\0\0\0\30ftypM4A clip of " + millis + " ms").getBytes();
            try {
                Files.write(Paths.get(getOutputPath()), clip);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // The app reads its stored (encrypted) clips through a MediaDataSource, which Robolectric's reader keys as one.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource((MediaDataSource) null),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        }
    }
}
