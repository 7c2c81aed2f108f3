package app.download;

/**
 * Object holding http result information
 */

public final class HttpResult {
    /**
     * Http result type
     */
    public int type;
    /**
     * Response code of http transaction
     */
    public int responseCode;
    /**
     * Result response type
     */
    public int responseType;
    /**
     * Http result data
     */
    public Object data;

    /**
     * Lists the response type first, not in field order; this is for logging only.
     */
    @Override
    public final String toString() {
        return "HttpResult{" +
                "mResponseType=" + responseType +
                ", mResponseCode=" + responseCode +
                ", mType=" + type +
                ", mData=" + data +
                '}';
    }
}
