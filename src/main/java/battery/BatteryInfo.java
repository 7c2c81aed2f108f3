/*
 * Immutable value holding seven integer battery readings, with equals, hashCode and toString built
 * on those fields. equals compares all seven. hashCode mixes the same seven, so objects that
 * compare equal hash from equal inputs. toString prints each field as name=value.
 */
package battery;

import text.StringFormatter;

import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.GeolocationHelper;

public final class BatteryInfo {
    public final int statusCode;
    public final int pluggedCode;
    public final int healthCode;
    public final int level;
    public final int scale;
    public final int temperature;
    public final int voltage;

    public BatteryInfo(
            int statusCode,
            int pluggedCode,
            int healthCode,
            int level,
            int scale,
            int temperature,
            int voltage) {
        this.statusCode = statusCode;
        this.pluggedCode = pluggedCode;
        this.healthCode = healthCode;
        this.level = level;
        this.scale = scale;
        this.temperature = temperature;
        this.voltage = voltage;
    }

    @Override
    public boolean equals(Object object) {
        // The class is final, so instanceof accepts only BatteryInfo itself; null fails the check
        // and yields false.
        if (this == object) return true;
        if (!(object instanceof BatteryInfo)) return false;
        BatteryInfo that = (BatteryInfo) object;
        if (this.statusCode != that.statusCode) return false;
        if (this.pluggedCode != that.pluggedCode) return false;
        if (this.healthCode != that.healthCode) return false;
        if (this.level != that.level) return false;
        if (this.scale != that.scale) return false;
        if (this.temperature != that.temperature) return false;
        return this.voltage == that.voltage;
    }

    @Override
    public int hashCode() {
        // Seeds the hash with statusCode times 31. The next five fields are folded in through
        // GeolocationHelper.calculateGeoValue with the running value and 31, and voltage is added
        // last with no multiplier.
        int result = Integer.hashCode(statusCode) * 31;
        result = GeolocationHelper.calculateGeoValue(pluggedCode, result, 31);
        result = GeolocationHelper.calculateGeoValue(healthCode, result, 31);
        result = GeolocationHelper.calculateGeoValue(level, result, 31);
        result = GeolocationHelper.calculateGeoValue(scale, result, 31);
        result = GeolocationHelper.calculateGeoValue(temperature, result, 31);
        return result + Integer.hashCode(voltage);
    }

    @Override
    public String toString() {
        // Output begins with "BatteryState(". Readings 2, 1, 2, 85, 100, 300 give "statusCode=2,
        // pluggedCode=1, healthCode=2, level=85, scale=100, temperature=300, voltage=" before the
        // final call.
        StringBuilder string = new StringBuilder("BatteryState(");
        string.append("statusCode");
        string.append('=');
        string.append(statusCode);
        string.append(", ");
        string.append("pluggedCode");
        string.append('=');
        string.append(pluggedCode);
        string.append(", ");
        string.append("healthCode");
        string.append('=');
        string.append(healthCode);
        string.append(", ");
        string.append("level");
        string.append('=');
        string.append(level);
        string.append(", ");
        string.append("scale");
        string.append('=');
        string.append(scale);
        string.append(", ");
        string.append("temperature");
        string.append('=');
        string.append(temperature);
        string.append(", ");
        string.append("voltage");
        string.append('=');
        // appendAndBuild is handed the builder, the voltage and the closing parenthesis to finish
        // the text.
        return StringFormatter.appendAndBuild(string, voltage, ")");
    }
}
