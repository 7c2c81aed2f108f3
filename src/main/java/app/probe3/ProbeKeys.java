package app.probe3;

import utils.EmergencyCallUtils;
import preference.PreferenceKey;

/**
 * Preference keys for probe-test records; most are built through EmergencyCallUtils factories,
 * three different ones, so keep each key's factory when adding siblings.
 */
public abstract class ProbeKeys {
    public static final PreferenceKey destination = EmergencyCallUtils.newDescriptorForName("destination");
    public static final PreferenceKey destinationAlias = EmergencyCallUtils.newDescriptorForName("destination_alias");
    public static final PreferenceKey destinationFqdn = EmergencyCallUtils.newDescriptorForName("destination_fqdn");
    public static final PreferenceKey observer = EmergencyCallUtils.newDescriptorForName("observer");
    public static final PreferenceKey observerAlias = EmergencyCallUtils.newDescriptorForName("observer_alias");
    public static final PreferenceKey takeFloorDuration = EmergencyCallUtils.newDescriptor("take_floor_duration");
    public static final PreferenceKey waitFloorDuration = EmergencyCallUtils.newDescriptor("wait_floor_duration");
    public static final PreferenceKey waitCallDuration = EmergencyCallUtils.newDescriptor("wait_call_duration");
    public static final PreferenceKey startTime = EmergencyCallUtils.newDescriptorByName("start_time");
    public static final PreferenceKey endTime = EmergencyCallUtils.newDescriptorByName("end_time");
    public static final PreferenceKey status = EmergencyCallUtils.newDescriptor("status");
    /**
     * Only key constructed directly rather than through an EmergencyCallUtils factory.
     */
    public static final PreferenceKey settingProbeTestAutoAnswerInfo = new PreferenceKey("setting_probe_test_auto_answer_info");
    public static final PreferenceKey executed = EmergencyCallUtils.newDescriptor("executed");
    public static final PreferenceKey successful = EmergencyCallUtils.newDescriptor("successful");
    public static final PreferenceKey failed = EmergencyCallUtils.newDescriptor("failed");
    public static final PreferenceKey aborted = EmergencyCallUtils.newDescriptor("aborted");
    public static final PreferenceKey alarmTime = EmergencyCallUtils.newDescriptorByName("alarm_time");
}
