/*
 * Records a microphone clip to an AAC/MPEG-4 file and turns it into an audio clip attachment,
 * reporting results through an STWAudioAttachmentListener. One shared AudioRecorder from
 * getInstance holds the recording flag, the MediaRecorder and two file paths, and every method
 * reads or changes that state. startRecording must run first: it reads duration and size limits
 * from preferences, picks a raw path and a final path, and starts the recorder. stopRecording then
 * stops it through stopAndGetPath, copies the raw file into the final path with SecureFileStorage,
 * checks the clip lasts at least one second and returns the attachment. deleteRecordings and
 * cancelPendingRecording clean up.
 */
package app.media

import android.media.MediaRecorder
import android.util.Pair
import app.di.PreferenceStore
import app.storage2.AppStorage
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api.messaging.STWAudioAttachmentListener
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import config.AppResources
import core.SdkEnvironment
import app.storage.SecureFileStorage
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.UUID
import java.util.concurrent.TimeUnit

class AudioRecorder {

    /**
     * True from just before the recorder is built until stopAndGetPath stops it or start fails.
     * While it is set, startRecording rejects a second call with error 22. While it is clear,
     * stopAndGetPath does nothing and returns null.
     */
    var recording = false
    var recorder: MediaRecorder? = null
    var outputPath: String? = null
    /**
     * Destination of the SecureFileStorage copy. stopRecording and deleteRecordings use the value
     * left by the last startRecording, and no method here clears it.
     */
    var finalPath: String? = null
    var maxDurationSeconds = 0
    var maxSizeMb: Long = 0

    fun startRecording(listener: STWAudioAttachmentListener<*>?) {
        if (recording) {
            Logger.d(Pair.create(TAG, "start"), ATTACHMENT, "Already running")
            listener?.onError(MessagingError(22, "Already recording an audio clip"))
            return
        }
        Logger.d(Pair.create(TAG, "start"), ATTACHMENT, "Start audio record")

        val checker = SdkEnvironment.sdkState
        maxDurationSeconds = PreferenceStore.getPreferences(checker.context).getInt(AppResources.twentyFourthIntValue, "AudioClipFileDuration")
        // Stored in megabytes and multiplied by 1048576 when passed to setMaxFileSize, so a
        // preference of 5 limits the file to 5,242,880 bytes; an absent preference reads as 0.
        maxSizeMb = PreferenceStore.getPreferences(checker.context).getLong(0L, "MessageAttachmentMaxSize")

        // Set before the recorder exists, so it is already true while prepare runs; both catch
        // branches below put it back to false.
        recording = true

        recorder = MediaRecorder()
        // MediaRecorder needs the source, then the output format, then the encoder, and the output
        // file and limits before prepare(). Reordering these calls makes it throw
        // IllegalStateException.
        recorder?.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // Two independent random names: the recorder writes the raw clip to outputPath, and
            // stopRecording writes the SecureFileStorage copy to finalPath.
            outputPath = AppStorage.getAttachmentsDir() + File.separator + UUID.randomUUID() + ".m4a"
            finalPath = AppStorage.getAttachmentsDir() + File.separator + UUID.randomUUID() + ".m4a"
            // Seconds become milliseconds, so a 60-second preference gives 60000.
            setMaxDuration(TimeUnit.SECONDS.toMillis(maxDurationSeconds.toLong()).toInt())
            setOutputFile(outputPath)
            // the size limit is configured in megabytes
            setMaxFileSize(maxSizeMb * 1048576L)
            setOnInfoListener(RecordLimitListener(this@AudioRecorder, listener))
            // A failure in prepare() or start() reports error 23 and resets the flag, but the
            // recorder object is not released here.
            try {
                prepare()
                start()
            } catch (ex: IllegalStateException) {
                Logger.e(Pair.create(TAG, "start"), ATTACHMENT, ex.message, ex)
                recording = false
                listener?.onError(MessagingError(23, "failed to start recording audio clip"))
            } catch (ex: IOException) {
                Logger.e(Pair.create(TAG, "start"), ATTACHMENT, ex.message, ex)
                recording = false
                listener?.onError(MessagingError(23, "failed to start recording audio clip"))
            }
        }
    }

    /**
     * Finishes the current clip and reports it through the listener. onComplete receives an
     * attachment for the protected copy. onError receives error 25 when stopping or copying fails
     * and error 24 when the clip is shorter than one second.
     */
    fun stopRecording(listener: STWAudioAttachmentListener<*>?) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "stopRecording"), ATTACHMENT, "Stop the recording")
        // Null when nothing was recording or stopping threw. Blank or null both lead to the final
        // else branch and error 25.
        val sourcePath = stopAndGetPath(false)
        if (!sourcePath.isNullOrBlank()) {
            val checker = SdkEnvironment.sdkState
            try {
                FileInputStream(sourcePath).use { fis ->
                    val secureFileIo = SecureFileStorage()
                    // finalPath was set by the startRecording that began this clip, so it is
                    // filled whenever a source path comes back.
                    secureFileIo.writeStream(checker.context, fis, finalPath!!, false)
                    // The raw file is deleted here once writeStream returns, or by the catch
                    // branches below when it throws.
                    FileUtils.deleteFileByPath(sourcePath)
                }
            } catch (ex: IOException) {
                FileUtils.deleteFileByPath(sourcePath)
                listener?.onError(MessagingError(25, "failed to create audio clip attachment"))
                return
            } catch (ex: GeneralSecurityException) {
                FileUtils.deleteFileByPath(sourcePath)
                listener?.onError(MessagingError(25, "failed to create audio clip attachment"))
                return
            }

            // Built only after the copy succeeded, so size, name and MIME type describe the
            // protected copy at finalPath, not the raw recording.
            val attachment = AudioClipAttachment().apply {
                attachmentPath = finalPath
                attachmentSize = FileUtils.getStoredFileSize(finalPath)
                fileName = FileUtils.getFileName(finalPath)
                mimeType = FileUtils.getMimeType(finalPath)
            }

            // The duration text is read as milliseconds. Blank or non-numeric text becomes 0,
            // which then fails the one-second check.
            val durationStr = CommonUtil.getMediaAttachmentDuration(checker.context, attachment)
            val dur = if (durationStr.isNullOrBlank()) {
                0
            } else {
                try { durationStr.toInt() } catch (e: NumberFormatException) { 0 }
            }
            // Integer division truncates: 1999 ms gives 1 and passes, while 999 ms gives 0, so
            // both files are deleted and error 24 is reported.
            val durationSeconds = dur / 1000
            if (durationSeconds < 1) {
                deleteRecordings()
                listener?.onError(MessagingError(24, "Cannot accept audio when record time is less than 1 second"))
                return
            }
            attachment.duration = durationSeconds
            listener?.onComplete(attachment)
        } else {
            listener?.onError(MessagingError(25, "failed to create audio clip attachment"))
        }
    }

    /**
     * Stops the active recorder. It returns the raw outputPath, or an empty string after deleting
     * that file when deleteFile is true, or null when nothing was recording or stopping threw.
     * stopRecording treats both null and empty as failure.
     */
    fun stopAndGetPath(deleteFile: Boolean): String? {
        if (!recording) {
            Logger.d(Pair.create(TAG, "stop"), ATTACHMENT, "Recording not started yet")
            return null
        }
        Logger.d(Pair.create(TAG, "start"), ATTACHMENT, "Stop audio record")
        try {
            recorder!!.apply {
                // The info listener is detached first, so no limit notification arrives while the
                // recorder is being stopped and released.
                setOnInfoListener(null)
                stop()
                release()
            }
            recorder = null
            recording = false

            if (deleteFile) {
                val currentFile = outputPath?.let { SecureFile.createSecureFile(it) }
                if (!currentFile!!.delete()) {
                    Logger.e(Pair.create(TAG, "start"), ATTACHMENT, "An error occurred when trying to delete file")
                }
                return ""
            }
            return outputPath
        } catch (e: IllegalStateException) {
            // On any stop failure, including the RuntimeException MediaRecorder.stop throws when
            // no valid audio was captured, the recorder is released and dropped and the flag is
            // cleared; the raw file stays on disk.
            Logger.e(Pair.create(TAG, "start"), ATTACHMENT, e.message, e)
            recorder?.release()
            recorder = null
            recording = false
            return null
        } catch (e: RuntimeException) {
            Logger.e(Pair.create(TAG, "start"), ATTACHMENT, e.message, e)
            recorder?.release()
            recorder = null
            recording = false
            return null
        }
    }

    /**
     * Cancels a recording that was set up but never started: startRecording keeps the recorder when
     * prepare() / start() throws (recording is reset to false), so that recorder is released and
     * dropped and its raw output file, if one was created, deleted. Nothing is pending when no
     * recorder is held (never started, or already stopped by stopAndGetPath).
     */
    fun cancelPendingRecording() {
        val pendingRecorder = recorder ?: return
        Logger.d(Pair.create(TAG, "cancelPendingRecording"), ATTACHMENT, "Cancel the pending audio record")
        pendingRecorder.setOnInfoListener(null)
        pendingRecorder.release()
        recorder = null
        val rawFile = outputPath?.let { SecureFile.createSecureFile(it) }
        if (rawFile != null && rawFile.exists() && !rawFile.delete()) {
            Logger.e(Pair.create(TAG, "cancelPendingRecording"), ATTACHMENT, "An error occurred when trying to delete the temp file")
        }
    }

    /**
     * Deletes the raw file and the final file independently and logs each deletion that fails.
     * stopRecording calls it for clips under one second; the path fields keep their values
     * afterwards.
     */
    fun deleteRecordings() {
        var fileToDelete = outputPath?.let { SecureFile.createSecureFile(it) }
        if (fileToDelete != null && !fileToDelete.delete()) {
            Logger.e(Pair.create(TAG, "deleteLastRecord"), ATTACHMENT, "An error occurred when trying to delete the temp file")
        }

        fileToDelete = finalPath?.let { SecureFile.createSecureFile(it) }
        if (fileToDelete != null && !fileToDelete.delete()) {
            Logger.e(Pair.create(TAG, "deleteLastRecord"), ATTACHMENT, "An error occurred when trying to delete the final file")
        }
    }

    companion object {
        private const val TAG = "AudioRecorder"
        private const val ATTACHMENT = "ATTACHMENT"

        private var instance: AudioRecorder? = null
        @JvmStatic
        fun getInstance(): AudioRecorder {
            // The class lock covers only the lazy creation, so concurrent first calls get one
            // shared instance; the recorder state itself is not synchronized.
            synchronized(AudioRecorder::class.java) {
                if (instance == null) {
                    instance = AudioRecorder()
                    instance!!.recording = false
                }
            }
            return instance!!
        }
    }
}
