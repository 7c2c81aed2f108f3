package net.gotev.uploadservice;

/**
 * States an operation is reported in when it ends or progresses.
 */
public final class BroadcastData {

    public enum Status {
        IN_PROGRESS,
        ERROR,
        COMPLETED,
        CANCELLED
    }

    private BroadcastData() {
    }
}
