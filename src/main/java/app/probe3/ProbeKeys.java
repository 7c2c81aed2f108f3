/*
 * Declares the DataStore keys for probe-test data: destination and observer names with their
 * aliases, durations, start, end and alarm times, status, the executed, successful, failed and
 * aborted values, and an auto-answer setting. Every key is cast to Preferences.Key<Object>, so the
 * compiler no longer checks value types, and each read or write must use the type given to the
 * key's factory. Keys compare by name alone, so two keys sharing a name string address the same
 * stored value.
 */
package app.probe3;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

/**
 * Preference keys (DataStore keys) for probe-test records: string, int and long keys, so keep each
 * key's type when adding siblings.
 */
public abstract class ProbeKeys {
    public static final Preferences.Key<Object> destination = (Preferences.Key) PreferencesKeys.stringKey("destination");
    public static final Preferences.Key<Object> destinationAlias = (Preferences.Key) PreferencesKeys.stringKey("destination_alias");
    public static final Preferences.Key<Object> destinationFqdn = (Preferences.Key) PreferencesKeys.stringKey("destination_fqdn");
    public static final Preferences.Key<Object> observer = (Preferences.Key) PreferencesKeys.stringKey("observer");
    public static final Preferences.Key<Object> observerAlias = (Preferences.Key) PreferencesKeys.stringKey("observer_alias");
    /**
     * The three durations and status are int keys.
     */
    public static final Preferences.Key<Object> takeFloorDuration = (Preferences.Key) PreferencesKeys.intKey("take_floor_duration");
    public static final Preferences.Key<Object> waitFloorDuration = (Preferences.Key) PreferencesKeys.intKey("wait_floor_duration");
    public static final Preferences.Key<Object> waitCallDuration = (Preferences.Key) PreferencesKeys.intKey("wait_call_duration");
    /**
     * Start and end times are long keys, as is alarmTime below.
     */
    public static final Preferences.Key<Object> startTime = (Preferences.Key) PreferencesKeys.longKey("start_time");
    public static final Preferences.Key<Object> endTime = (Preferences.Key) PreferencesKeys.longKey("end_time");
    public static final Preferences.Key<Object> status = (Preferences.Key) PreferencesKeys.intKey("status");
    /**
     * Only key constructed directly rather than through a typed key factory.
     */
    public static final Preferences.Key<Object> settingProbeTestAutoAnswerInfo = new Preferences.Key<>("setting_probe_test_auto_answer_info");
    /**
     * executed, successful, failed and aborted are int keys, like status.
     */
    public static final Preferences.Key<Object> executed = (Preferences.Key) PreferencesKeys.intKey("executed");
    public static final Preferences.Key<Object> successful = (Preferences.Key) PreferencesKeys.intKey("successful");
    public static final Preferences.Key<Object> failed = (Preferences.Key) PreferencesKeys.intKey("failed");
    public static final Preferences.Key<Object> aborted = (Preferences.Key) PreferencesKeys.intKey("aborted");
    public static final Preferences.Key<Object> alarmTime = (Preferences.Key) PreferencesKeys.longKey("alarm_time");
}
