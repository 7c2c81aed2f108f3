/*
 * Carries one subscriber data report: either a device location with address, speed, accuracy and
 * provider or, when location is null, a reason why no position is available. fillHeaderParam and
 * fillBodyParam turn it into a SubscriberData SERVICE message, with request code 25 on the MESSAGE
 * channel and protocol version 2. toJson saves the report under m-prefixed keys and fromJson
 * rebuilds it, so a report can be stored and sent later; the two methods must keep the same keys
 * and the same provider mapping.
 */
package app.sip.request;

import app.di.PreferenceStore;

import app.media.DateUtil;
import app.media.StringUtil;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubscriberDataRequest extends BaseRequest {
    /**
     * Null selects the no-data form in fillBodyParam and toJson.
     */
    public final Location location;
    public final String address;
    public final String reason;
    public final long time;
    public final int subscriberDataStatus;
    /**
     * Set only in the no-data form; fromJson leaves it null when it rebuilds a location.
     */
    public final String noDataReason;
    public final int userAvailability;
    public final String swTo;

    public SubscriberDataRequest(Context context, Location location, String address, String reason, long time, int subscriberDataStatus, String noDataReason, int userAvailability, String swTo) {
        super(context);
        this.swTo = swTo;
        this.location = location;
        this.address = address;
        this.reason = reason;
        this.time = time;
        this.subscriberDataStatus = subscriberDataStatus;
        this.noDataReason = noDataReason;
        this.userAvailability = userAvailability;
    }

    /**
     * Returns null if the text is not valid JSON. The form is chosen by whether the mReasonNoData
     * key is present, not by its value.
     */
    public static SubscriberDataRequest fromJson(Context context, String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optString yields "" for a missing key, and that is what fillHeaderParam later
            // receives as swTo.
            String swTo = jsonObject.optString("mSwTo");

            // Check if there is a reason for no data
            if (jsonObject.has("mReasonNoData")) {
                String reason = jsonObject.optString("mReason");
                long time = jsonObject.optLong("mTime");

                // The stored status is used only when the JSON lacks mSubscriberDataStatus; it is
                // read as a long with default 0 and cast to int.
                int defaultSubscriberDataStatus = (int) PreferenceStore.getPreferences(context).getLong(0L, "SubscriberDataStatus");
                int subscriberDataStatus = jsonObject.has("mSubscriberDataStatus") ? jsonObject.optInt("mSubscriberDataStatus") : defaultSubscriberDataStatus;
                String noDataReason = jsonObject.optString("mReasonNoData");
                // optInt yields 0 when the key is missing.
                int userAvailability = jsonObject.optInt("mGeolocationUserAvailability");

                return new SubscriberDataRequest(context, null, null, reason, time, subscriberDataStatus, noDataReason, userAvailability, swTo);
            } else {
                // Create a location object with a placeholder provider
                Location location = new Location("damyprovider");
                long time = jsonObject.optLong("mTime");
                // optDouble yields NaN when a coordinate is missing, and that NaN is then set on
                // the location.
                double latitude = jsonObject.optDouble("mLatitude");
                double longitude = jsonObject.optDouble("mLongitude");
                // Speed is read as a long, so fractions written by toJson are cut:
                // 12.7 becomes 12.
                float accuracy = (float) jsonObject.optDouble("mAccuracy", 0.0d);

                if (jsonObject.optBoolean("mHasSpeed")) {
                    // setSpeed is called only when mHasSpeed is true, so a location saved without
                    // speed comes back with hasSpeed false, and fillBodyParam then sends -1.
                    location.setSpeed(jsonObject.optLong("mSpeed"));
                }
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                // A missing accuracy is restored as 0, which fillBodyParam leaves out of the body.
                location.setAccuracy(accuracy);
                location.setTime(time);

                String address = jsonObject.optString("mAddress");
                String reason = jsonObject.optString("mReason");

                // toJson writes "NETWORK" or "GPS"; "NETWORK" is mapped back to "network" so a
                // restored location keeps its provider in fillBodyParam and toJson.
                if (jsonObject.has("mProvider")) {
                    String providerString = jsonObject.optString("mProvider");
                    location.setProvider("NETWORK".equals(providerString) ? "network" : providerString);
                }

                int defaultSubscriberDataStatus = (int) PreferenceStore.getPreferences(context).getLong(0L, "SubscriberDataStatus");
                int subscriberDataStatus = jsonObject.has("mSubscriberDataStatus") ? jsonObject.optInt("mSubscriberDataStatus") : defaultSubscriberDataStatus;

                int userAvailability = jsonObject.optInt("mGeolocationUserAvailability");

                return new SubscriberDataRequest(context, location, address, reason, time, subscriberDataStatus, null, userAvailability, swTo);
            }
        } catch (JSONException e) {
            Logger.w(Pair.create("SubscriberDataRequest", "getSubscriberDataRequestfromJSON"), "GEOLOC", "An error occurred while parsing JSON", e);
            return null;
        }
    }

    @Override // app.sip.request.BaseRequest
    public final void fillBodyParam(JSONObject body) {
        String address = this.address;
        int subscriberDataStatus = this.subscriberDataStatus;
        long time = this.time;
        Location location = this.location;
        try {
            // The no-data body sends only the device date, the status and the no-data reason.
            if (location == null) {
                // time is wrapped in a Date, so it is taken as milliseconds since the epoch.
                body.put("LocalDeviceDate", DateUtil.formatIso8601Utc(new Date(time)));
                body.put("SubscriberDataStatus", subscriberDataStatus);
                body.put("ReasonNoData", this.noDataReason);
            } else {
                body.put("GeolocationLatitude", location.getLatitude());
                body.put("GeolocationLongitude", location.getLongitude());
                // Zero accuracy is treated as unknown and omitted; other values are cut to whole
                // metres, so 7.8 becomes 7.
                if (location.getAccuracy() != 0.0f) {
                    body.put("GeolocationAccuracy", (int) location.getAccuracy());
                }
                if (location.hasSpeed()) {
                    // Speed is cut to an int, so 3.6 becomes 3, and -1 marks a location without
                    // speed.
                    body.put("GeolocationSpeed", (int) location.getSpeed());
                } else {
                    body.put("GeolocationSpeed", -1);
                }
                if (StringUtil.isBlank(address)) {
                    // A blank address is sent as the literal NOT_RETRIEVED, so the field is never
                    // empty.
                    body.put("GeolocationAddress", "NOT_RETRIEVED");
                } else {
                    body.put("GeolocationAddress", address);
                }
                body.put("GeolocationUserAvailability", this.userAvailability);
                body.put("LocalDeviceDate", DateUtil.formatIso8601Utc(new Date(time)));
                body.put("SubscriberDataStatus", subscriberDataStatus);
                // Only "network" maps to NETWORK. Any other non-blank provider, such as "fused",
                // is reported as GPS, and a blank one leaves the field out.
                if (!StringUtil.isBlank(location.getProvider())) {
                    if (location.getProvider().equals("network")) {
                        body.put("GeolocationProvider", "NETWORK");
                    } else {
                        body.put("GeolocationProvider", "GPS");
                    }
                }
            }
        } catch (JSONException jSONException) {
            // On a failed put the exception is only printed, and the body keeps whatever fields
            // were added before it.
            jSONException.printStackTrace();
        }
    }

    @Override // app.sip.request.BaseRequest
    public final void fillHeaderParam(Map headers) {
        headers.put("messagetype", "SERVICE");
        headers.put("servicemessagetype", "SubscriberData");
        // The reason goes out as a header in both forms.
        headers.put("Reason", this.reason);
        String swTo = this.swTo;
        // swto is added only when a target is set, so a report with no target carries no swto
        // header.
        if (!StringUtil.isBlank(swTo)) {
            headers.put("swto", swTo);
        }
    }

    @Override // app.sip.request.BaseRequest
    public final int getRequestCode() {
        return 25;
    }

    @Override // app.sip.request.BaseRequest
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override // app.sip.request.BaseRequest
    public final int getProtocolVersion() {
        return 2;
    }

    public final String toJson() {
        String address = this.address;
        JSONObject jSONObject = new JSONObject();
        int userAvailability = this.userAvailability;
        int subscriberDataStatus = this.subscriberDataStatus;
        long time = this.time;
        String reason = this.reason;
        Location location = this.location;
        try {
            // Without a location only the reason, time, status, no-data reason, availability and swTo are saved.
            if (location == null) {
                jSONObject.put("mReason", reason);
                jSONObject.put("mTime", time);
                jSONObject.put("mSubscriberDataStatus", subscriberDataStatus);
                jSONObject.put("mReasonNoData", this.noDataReason);
                jSONObject.put("mGeolocationUserAvailability", userAvailability);
                jSONObject.put("mSwTo", this.swTo);
            } else {
                jSONObject.put("mLatitude", location.getLatitude());
                jSONObject.put("mLongitude", location.getLongitude());
                if (location.hasSpeed()) {
                    jSONObject.put("mSpeed", location.getSpeed());
                    jSONObject.put("mHasSpeed", true);
                } else {
                    jSONObject.put("mHasSpeed", false);
                }
                // Saved even when it is 0, so fromJson restores 0 and fillBodyParam still omits
                // it.
                jSONObject.put("mAccuracy", location.getAccuracy());
                jSONObject.put("mReason", reason);
                if (!StringUtil.isBlank(address)) {
                    jSONObject.put("mAddress", address);
                } else {
                    Logger.d(Pair.create("SubscriberDataRequest", "getJsonSubscriberDataRequest"), "GEOLOC", "Add mAddress in json to allow geocoding at retry time");
                    // An empty address still keeps the mAddress key in the saved JSON.
                    jSONObject.put("mAddress", "");
                }
                jSONObject.put("mTime", time);
                jSONObject.put("mSubscriberDataStatus", subscriberDataStatus);
                if (!StringUtil.isBlank(location.getProvider())) {
                    if (location.getProvider().equals("network")) {
                        // Uses the same mapping as fillBodyParam: "network" is saved as NETWORK
                        // and turned back into "network" by fromJson, while "fused" is saved as
                        // GPS and comes back as "GPS".
                        jSONObject.put("mProvider", "NETWORK");
                    } else {
                        jSONObject.put("mProvider", "GPS");
                    }
                }
                jSONObject.put("mGeolocationUserAvailability", userAvailability);
                jSONObject.put("mSwTo", this.swTo);
            }
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        // The string is returned even after a failed put, holding only the keys written before the
        // failure.
        return jSONObject.toString();

    }
}
