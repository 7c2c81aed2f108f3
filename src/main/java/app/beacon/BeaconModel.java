/*
 * Holds one reading from a beacon: its UUID, battery millivolts, temperature, packet count,
 * uptime, distance, an event string and a timestamp. Both constructors set every field, and the
 * second one can copy a reading. Equality and hashCode depend on mUUID alone, so readings with the
 * same UUID count as equal in sets and maps.
 */
package app.beacon;

import app.media.CommonUtil;

import java.util.Objects;

public final class BeaconModel {

    public final String mUUID;

    public long mBatteryMilliVolts = -1;

    public double mTemperature = -1;

    public long mPackets = -1;

    public long mUptime = -1;

    public double mDistance = -1;

    public long mTimestamp;

    public String mEvent;

    /**
     * Field-by-field copy; the two Strings are shared rather than duplicated, which is harmless
     * because Strings are immutable.
     */
    public BeaconModel(BeaconModel model) {
        this.mUUID = model.mUUID;
        this.mBatteryMilliVolts = model.mBatteryMilliVolts;
        this.mTemperature = model.mTemperature;
        this.mPackets = model.mPackets;
        this.mUptime = model.mUptime;
        this.mDistance = model.mDistance;
        this.mEvent = model.mEvent;
        this.mTimestamp = model.mTimestamp;
    }

    @Override
    public boolean equals(final Object obj) {
        // Only mUUID is compared, so two readings of the same beacon with different distances or
        // timestamps are equal; two null UUIDs are also equal through Objects.equals.
        return this == obj || (obj != null && getClass() == obj.getClass() && Objects.equals(this.mUUID, ((BeaconModel) obj).mUUID));
    }

    @Override
    public int hashCode() {
        // Derived from mUUID only, to match equals.
        return CommonUtil.hashString(this.mUUID);
    }

    @Override
    public String toString() {
        final StringBuilder beaconModelError = new StringBuilder()
                .append("BeaconModel{mUUID='")
                .append(mUUID)
                .append("', mBatteryMilliVolts=")
                .append(mBatteryMilliVolts)
                .append(", mTemperature=")
                .append(mTemperature)
                .append(", mPackets=").append(mPackets)
                .append(", mUptime=").append(mUptime)
                .append(", mDistance=").append(mDistance)
                .append(", mTimestamp=").append(mTimestamp)
                .append(", mEvent='").append(mEvent)
                .append('\'')
                .append('}');
        return beaconModelError.toString();
    }

    /**
     * Note the argument order: mEvent comes before mTimestamp, unlike the field order.
     */
    public BeaconModel(String mUUID, long mBatteryMilliVolts, double mTemperature,
                long mPackets, long mUptime, double mDistance, String mEvent, long mTimestamp) {
        this.mUUID = mUUID;
        this.mBatteryMilliVolts = mBatteryMilliVolts;
        this.mTemperature = mTemperature;
        this.mPackets = mPackets;
        this.mUptime = mUptime;
        this.mDistance = mDistance;
        this.mEvent = mEvent;
        this.mTimestamp = mTimestamp;
    }
}
