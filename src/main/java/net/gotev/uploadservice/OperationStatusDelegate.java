package net.gotev.uploadservice;

/**
 * Callbacks are looked up in OperationService.delegates by operation ID and posted to the task's
 * handler, so they run on that handler's thread.
 */
public interface OperationStatusDelegate {

    /**
     * Operation progress notification.
     *
     * @param operationInfo object containing the current operation state
     */
    void onProgress(final OperationInfo operationInfo);

    /**
     * Operation cancelled notification.
     *
     * @param operationInfo object containing the current operation state
     */
    void onCancelled(final OperationInfo operationInfo);

    /**
     * Operation completed notification.
     *
     * @param operationInfo object containing the current operation state
     * @param serverResponse the response from the server
     */
    void onCompleted(final OperationInfo operationInfo, final ServerResponse serverResponse);

    /**
     * Operation failed with error notification.
     *
     * @param operationInfo object containing the current operation state
     * @param exception      the error occurred during the operation
     */
    void onError(final OperationInfo operationInfo, final Exception exception);
}
