/*
 * Connectivity states in order; imSendingAvailable compares statuses by this ordering.
 */
package device2;

@SuppressWarnings("ComparableImplementedButEqualsNotOverridden")
public enum NetworkStatus {
    FLIGHT_MODE,
    TELEPHONY_ONLY,
    WIFI_ONLY,
    TELEPHONY_DATA,
    TELEPHONY_WIFI,
    TELEPHONY_DATA_WIFI,
}
