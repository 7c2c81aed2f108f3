package net.gotev.uploadservice;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress of one upload or download as the task reports it to its status delegate: bytes done and
 * in all, when it started, how many retries it took and which files are done.
 */
public final class OperationInfo {
    private final String operationId;
    private final long startTime;
    private final long currentTime;
    private final long completedBytes;
    private final long totalBytes;
    private final int numberOfRetries;
    private final List<String> filePaths;
    private final int totalFiles;

    public OperationInfo(String operationId) {
        this(operationId, System.currentTimeMillis(), 0, 0, 0, new ArrayList<String>(), 0);
    }

    public OperationInfo(String operationId, long startTime, long completedBytes, long totalBytes,
                         int numberOfRetries, List<String> filePaths, int totalFiles) {
        this.operationId = operationId;
        this.startTime = startTime;
        this.currentTime = System.currentTimeMillis();
        this.completedBytes = completedBytes;
        this.totalBytes = totalBytes;
        this.numberOfRetries = numberOfRetries;
        this.filePaths = filePaths == null ? new ArrayList<String>() : new ArrayList<String>(filePaths);
        this.totalFiles = totalFiles;
    }

    public String getOperationId() {
        return operationId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getCompletedBytes() {
        return completedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getNumberOfRetries() {
        return numberOfRetries;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    /** Milliseconds from the start to when this report was made. */
    public long getElapsedTime() {
        return currentTime - startTime;
    }

    /** The elapsed time as "N s" under a minute, else "N min N s". */
    public String getElapsedTimeString() {
        long seconds = getElapsedTime() / 1000;
        if (seconds < 60) {
            return seconds + " s";
        }
        return (seconds / 60) + " min " + (seconds % 60) + " s";
    }

    /** Kilobits a second over the elapsed time; 0 before a second has passed. */
    public double getOperationRate() {
        long elapsedSeconds = getElapsedTime() / 1000;
        if (elapsedSeconds == 0) {
            return 0;
        }
        return ((double) completedBytes / 1024 * 8) / elapsedSeconds;
    }

    /** The rate in the largest unit (kbit/s, Mbit/s) that keeps it at 1 or more. */
    public String getOperationRateString() {
        double rate = getOperationRate();
        if (rate < 1) {
            return (int) (rate * 1000) + " bit/s";
        } else if (rate >= 1024) {
            return (int) (rate / 1024) + " Mbit/s";
        }
        return (int) rate + " kbit/s";
    }

    /** Whole percent of the bytes done; 0 while the total is unknown. */
    public int getProgressPercent() {
        if (totalBytes == 0) {
            return 0;
        }
        return (int) (completedBytes * 100 / totalBytes);
    }
}
