package callbacks;

/**
 * Outcome of a process operation (start, stop, complete) that a service order task waits for:
 * success, or the error code the process API reported.
 */
public interface ProcessCompletionCallback {
    void onSuccess();

    void onError(int errorCode);
}
