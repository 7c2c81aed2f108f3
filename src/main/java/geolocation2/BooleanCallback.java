/*
 * Callback interface that delivers a single boolean outcome through onResult.
 */
package geolocation2;

public interface BooleanCallback {

    void onResult(boolean result);
}
