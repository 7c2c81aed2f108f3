/*
 * Retry policy for media loads that sets no upper bound on retries and picks each wait from the
 * failed load's exception and error count.
 */
package app.player2;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

import retry.LoadErrorPolicy;
import logging.AppLogger;

public final class HttpRetryPolicy extends LoadErrorPolicy {
    public final int minAttempts;

    public HttpRetryPolicy(int minAttempts) {
        super(minAttempts, 4);
        this.minAttempts = minAttempts;
    }

    @Override
    public final long getRetryDelay(AppLogger loadErrorInfo) {
        // The logged exception is cast to IOException, so any other exception type throws
        // ClassCastException here.
        IOException cause = (IOException) loadErrorInfo.exception;
        Throwable throwable = cause;
        String message = cause.getMessage();
        long delay;
        // An HttpDataSourceException whose message is exactly one of these two strings always
        // waits 1000 ms, whatever the error count.
        if (throwable instanceof HttpDataSource.HttpDataSourceException && message != null && (message.equals("Unable to connect") || message.equals("Software caused connection abort"))) {
            delay = 1000;
        } else {
            // Otherwise the wait grows by 1000 ms per error up to 5000 ms until the count reaches
            // minAttempts. With minAttempts 4, counts 1, 2 and 3 give 0, 1000 and 2000 ms, and
            // count 4 returns the negative constant.
            delay = loadErrorInfo.errorCount < minAttempts ? Math.min((loadErrorInfo.errorCount - 1) * 1000, 5000) : -9223372036854775807L;
        }
        return delay;
    }

    @Override
    public final int getMinimumRetryCount(int minLoadableRetryCount) {
        // The passed-in count is ignored.
        return Integer.MAX_VALUE;
    }
}
