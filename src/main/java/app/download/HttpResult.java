package app.download;

/**
 * Object holding http result information
 */

public final class HttpResult {
    /**
     * Http result type
     */
    public int mType;
    /**
     * Response code of http transaction
     */
    public int mResponseCode;
    /**
     * Result response type
     */
    public int mResponseType;
    /**
     * Http result data
     */
    public Object mData;

    /**
     * Lists the response type first, not in field order; this is for logging only.
     */
    @Override
    public final String toString() {
        return "HttpResult{" +
                "mResponseType=" + mResponseType +
                ", mResponseCode=" + mResponseCode +
                ", mType=" + mType +
                ", mData=" + mData +
                '}';
    }
}
