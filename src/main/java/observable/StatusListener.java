package observable;

/** Told each new value of a status source, or the failure held in its place. */
public interface StatusListener {
    void onNewData(Object value);

    void onError(Throwable error);
}
