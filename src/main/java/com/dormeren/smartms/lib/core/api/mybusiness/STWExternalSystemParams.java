/*
 * Parameters for calling an external system from a process widget: eight string fields plus JSON
 * objects for start and stop time. They are filled either one by one through setters or all at
 * once from a JSON object. toJson writes them back under the same key constants, so the key names
 * form a two-way format.
 */
package com.dormeren.smartms.lib.core.api.mybusiness;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class STWExternalSystemParams {

    /**
     * Both toJson and the JSON constructor use these keys, so renaming one changes what is written
     * and what is read.
     */
    public static final String TEMPLATE_UUID = "template_uuid";
    public static final String WIDGET_UUID = "widget_uuid";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String MODE = "mode";
    public static final String INPUTS = "inputs";
    public static final String EXPIRATION = "expiration";
    public static final String EVENT = "event";
    public static final String START_TIME = "start_time";
    public static final String STOP_TIME = "stop_time";

    /**
     * Candidate values for the event key. The setter and the constructor accept any string, so
     * nothing here enforces them.
     */
    public static final String EVENT_START = "start";
    public static final String EVENT_STOP = "stop";

    private String mTemplateUUID;
    private String mWidgetUUID;
    private String mTitle;
    private String mUrl;
    private String mMode;
    private String mInputs;
    private String mExpiration;
    private String mEvent;
    private JSONObject mStartTime;
    private JSONObject mStopTime;

    /**
     * Every field stays null until a setter runs, and toJson then leaves those keys out.
     */
    public STWExternalSystemParams() {
    }

    public String getEvent() {
        return mEvent;
    }

    public String getExpiration() {
        return mExpiration;
    }

    public String getInputs() {
        return mInputs;
    }

    public String getMode() {
        return mMode;
    }

    public JSONObject getStartTime() {
        return mStartTime;
    }

    public JSONObject getStopTime() {
        return mStopTime;
    }

    public String getTemplateUUID() {
        return mTemplateUUID;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getWidgetUUID() {
        return mWidgetUUID;
    }

    public void setEvent(String event) {
        mEvent = event;
    }

    public void setExpiration(String expiration) {
        mExpiration = expiration;
    }

    public void setInputs(String inputs) {
        mInputs = inputs;
    }

    public void setMode(String mode) {
        mMode = mode;
    }

    public void setStartTime(JSONObject startTime) {
        mStartTime = startTime;
    }

    public void setStopTime(JSONObject stopTime) {
        mStopTime = stopTime;
    }

    public void setTemplateUUID(String templateUUID) {
        mTemplateUUID = templateUUID;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setWidgetUUID(String widgetUUID) {
        mWidgetUUID = widgetUUID;
    }

    /**
     * putOpt skips a null value, so only fields that are set appear in the output. If a
     * JSONException occurs, it is logged and the partly filled object is still returned instead of
     * the error being thrown.
     */
    public JSONObject toJson() {
        JSONObject external = new JSONObject();

        try {
            external.putOpt(STWExternalSystemParams.TEMPLATE_UUID, mTemplateUUID);
            external.putOpt(STWExternalSystemParams.WIDGET_UUID, mWidgetUUID);
            external.putOpt(STWExternalSystemParams.TITLE, mTitle);
            external.putOpt(STWExternalSystemParams.URL, mUrl);
            external.putOpt(STWExternalSystemParams.MODE, mMode);
            external.putOpt(STWExternalSystemParams.INPUTS, mInputs);
            external.putOpt(STWExternalSystemParams.EXPIRATION, mExpiration);
            external.putOpt(STWExternalSystemParams.EVENT, mEvent);
            external.putOpt(STWExternalSystemParams.START_TIME, mStartTime);
            external.putOpt(STWExternalSystemParams.STOP_TIME, mStopTime);
        } catch (JSONException e) {
            STWLoggerHelper.LOGGER.e(Pair.create("STWExternalSystemParams", "toJson"), e, "APPLICATION", "an error occurred ");

        }

        return external;
    }

    /**
     * Every line dereferences external, so a null argument throws. optString turns a missing key
     * into "" rather than null and turns a non-string value into its text, e.g. number 5 becomes
     * "5". So a field left null, written by toJson and read back here, returns as "". The two time
     * fields use optJSONObject and stay null when the key is absent or not an object.
     */
    public STWExternalSystemParams(JSONObject external) {
        mTemplateUUID = external.optString(STWExternalSystemParams.TEMPLATE_UUID);
        mWidgetUUID = external.optString(STWExternalSystemParams.WIDGET_UUID);
        mTitle = external.optString(STWExternalSystemParams.TITLE);
        mUrl = external.optString(STWExternalSystemParams.URL);
        mMode = external.optString(STWExternalSystemParams.MODE);
        mInputs = external.optString(STWExternalSystemParams.INPUTS);
        mExpiration = external.optString(STWExternalSystemParams.EXPIRATION);
        mEvent = external.optString(STWExternalSystemParams.EVENT);
        mStartTime = external.optJSONObject(STWExternalSystemParams.START_TIME);
        mStopTime = external.optJSONObject(STWExternalSystemParams.STOP_TIME);
    }
}
