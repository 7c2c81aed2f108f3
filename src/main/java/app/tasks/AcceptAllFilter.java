package app.tasks;

/**
 * Told the outcome of a future once it is done (Futures.addCallback): its value, or the failure
 * that ended it.
 */
public interface AcceptAllFilter {
    void onSuccess(Object result);

    void onFailure(Throwable failure);
}
