package app.mybusiness;

import org.json.JSONObject;

/**
 * Process download callback.
 */
 public interface ProcessDownloadCallback2 {

    /**
     * Zip file was downloaded.
     * @param attachmentKey The key of the attachment that was downloaded.
     * @param downloadedValues The downloaded values.
     */
	 void onSuccess(final String attachmentKey, final JSONObject downloadedValues);

    /**
     * Zip file download failed.
     * @param errorType The error type.
     */
	 void onError(final int errorType, final String attachmentKey);

    /** Downloading process has started.*/
	 void onStart();
}
