/*
 * Stops an AudioRecorder's recording when MediaRecorder reports that the maximum duration or file
 * size was reached, passing the stored attachment listener to stopRecording; all other info codes
 * are ignored.
 */
package app.media;

import android.media.MediaRecorder;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAudioAttachmentListener;

public final class RecordLimitListener implements MediaRecorder.OnInfoListener {
    public final STWAudioAttachmentListener mListener;
    public final AudioRecorder owner;

    /**
     * onInfo runs only after this object is registered on a MediaRecorder through
     * setOnInfoListener.
     */
    public RecordLimitListener(AudioRecorder owner, STWAudioAttachmentListener sTWAudioAttachmentListener) {
        this.owner = owner;
        mListener = sTWAudioAttachmentListener;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what
                || MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED == what) {
            STWLoggerHelper.LOGGER.d(Pair.create("AudioRecorder", "MediaRecorderListener"),
                    "CUSTOM_VIEW", "Record limit is reached");
            owner.stopRecording(mListener);
        }

    }
}
