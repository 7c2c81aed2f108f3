package results;

/**
 * Receives the raw response of a reverse geocoding request, to be parsed into the address fields.
 */
public interface ValueCallback {
    void parseGeocoderResult(Object response);
}
