package status;

/**
 * Result of an operation that only succeeds or fails (for example a confirmation request).
 */
public interface StatusCallback {
    void onSuccess();

    void onError();
}
