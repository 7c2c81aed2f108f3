/*
 * Builds a widget item that links a form field to a stored call process entry and decides whether
 * that entry should be shown. The JSON constructor reads the process's call process file, parses
 * it with Gson as a list of CallProcessItem, picks the entry whose field uuid equals the widget's
 * "uuid", and copies its action, server date and version through an intermediate JSONObject. The
 * display flag comes from the "statusDisplay" object but is forced to false when no entry was
 * copied. parseData fills the same three fields from a JSON string, and writeToParcel and
 * readFromBundle move all four values through one Bundle under matching keys.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import text.StringFormatter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dormeren.smartms.lib.logger.Logger;

import internal.platform.app.lib.data.repository.file.DownloadConfigHelper;
import internal.platform.app.lib.data.storage.v1.DataUtils;
import internal.platform.app.lib.data.storage.v1.MyBusinessStorage;
import internal.platform.app.lib.data.util.FileUtils;
import app.util.StringUtils;
import logging.LogHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallProcessFieldItem extends BaseMBWidgetItem {
    private static final String CLASS_NAME = "CallProcessFieldItem";

    @NonNull
    public static final Parcelable.Creator<CallProcessFieldItem> CREATOR = new Parcelable.Creator<CallProcessFieldItem>() {
        @NonNull
        @Override
        public CallProcessFieldItem createFromParcel(@NonNull Parcel in) {
            return new CallProcessFieldItem(in);
        }

        @NonNull
        @Override
        public CallProcessFieldItem[] newArray(int size) {
            return new CallProcessFieldItem[size];
        }
    };
    private String mActionValue;
    private String mServerDate;
    private int mVersion;
    /**
     * Set by the JSON constructor, or restored by readFromBundle.
     */
    private Boolean mShouldDisplayCallProcess;

    @Nullable
    public String getActionValue() {
        return mActionValue;
    }

    @Nullable
    public String getServerDate() {
        return mServerDate;
    }

    public int getVersion() {
        return mVersion;
    }

    public CallProcessFieldItem(@NonNull Parcel in) {
        super(in);
    }

    /**
     * An empty processUuid means no files are listed, so no call process data is loaded and the
     * display flag ends up false.
     */
    public CallProcessFieldItem(@NonNull JSONObject jsonObject, @NonNull String processUuid) {
        super(jsonObject);
        // Step 1 : Getting the call process whose field UUID matches the "uuid" of this widget
        JSONObject callProcessJson = null;
        List<File> files;
        if (StringUtils.isNullOrEmpty(processUuid)) {
            Logger.w(Pair.create("MBWorkspaceImpl", "getAllCallProcessFiles"), "MY_BUSINESS", "processUUID is null!");
            files = null;
        } else {
            // This list only decides whether a read is attempted; the content itself comes from a
            // path built below, not from an entry of this list.
            files = MyBusinessStorage.getCallProcessFiles(processUuid);
        }
        String callProcessUuid = jsonObject.optString("uuid");

        if (files != null && !files.isEmpty()) {
            String callProcessContent;
            if (StringUtils.isNullOrEmpty(processUuid)) {
                Logger.w(Pair.create("MyBusinessFileStorage", "getCallProcessDataContent"), "MY_BUSINESS|FILE_STORAGE",
                        "processUUID is null!");
                callProcessContent = null;
            } else if (StringUtils.isNullOrEmpty(callProcessUuid)) {
                Logger.w(Pair.create("MyBusinessFileStorage", "getCallProcessDataContent"), "MY_BUSINESS|FILE_STORAGE",
                        "callProcess UUID is null!");
                callProcessContent = null;
            } else {
                // For example, callProcessUuid "abc" gives the process folder followed by
                // "callprocesses", then "abc.json".
                String callProcessDataPath = MyBusinessStorage.getProcessFolderPath(processUuid) + File.separatorChar
                        + "callprocesses" + File.separatorChar + callProcessUuid + ".json";
                Logger.d(Pair.create("MyBusinessFileStorage", "getCallProcessDataContent"), "MY_BUSINESS", callProcessDataPath);
                char separator = FileUtils.separator;
                // A missing file leaves the content null, which skips the parsing below and later
                // forces the display flag to false.
                if (DataUtils.isFileExists(callProcessDataPath)) {
                    try {
                        callProcessContent = DownloadConfigHelper.getInstance().readContent(callProcessDataPath);
                    } catch (IOException e) {
                        Logger.e(Pair.create("MyBusinessFileStorage", "getCallProcessDataContent"), e,
                                "MY_BUSINESS|FILE_STORAGE", "Error when read file!");
                        callProcessContent = null;
                    }
                } else {
                    callProcessContent = null;
                }
            }
            if (!StringUtils.isNullOrEmpty(callProcessContent)) {
                // The object is created here but stays empty unless a matching item is copied into
                // it; Step 2 tests its length, so an empty object counts as no match.
                callProcessJson = new JSONObject();
                Gson mGson = new Gson();
                // The anonymous TypeToken subclass keeps the generic ArrayList<CallProcessItem>
                // type so Gson can build the list, which means the file must hold a JSON array.
                Type responseType = new TypeToken<ArrayList<CallProcessItem>>() {
                }.getType();

                List<CallProcessItem> callProcessFieldItem =
                        mGson.fromJson(callProcessContent, responseType);

                // Only the item returned by pickItem is checked against the widget uuid. A content
                // string that Gson cannot parse throws above.
                CallProcessItem callProcessItem =
                        pickItem(callProcessFieldItem, callProcessUuid);

                // pickItem returns only an item with the same uuid, so the equals test holds
                // whenever the item is non-null.
                if (callProcessItem != null && callProcessUuid.equals(callProcessItem.getCallProcessFieldUuid())) {
                    try {
                        // "Action", "ServerDate" and "Version" are the keys read back in Step 2,
                        // the same ones parseData reads; "label" and "CallProcessFieldUuid" are
                        // written but not read in this class.
                        callProcessJson.put("label", callProcessItem.getLabel());
                        callProcessJson.put("Action", callProcessItem.getAction());
                        callProcessJson.put("CallProcessFieldUuid", callProcessItem.getCallProcessFieldUuid());
                        callProcessJson.put("ServerDate", callProcessItem.getServerDate());
                        callProcessJson.put("Version", callProcessItem.getCurrentVersion());

                    } catch (JSONException e) {
                        Logger.e(Pair.create(CLASS_NAME, CLASS_NAME), e, "MY_BUSINESSWIDGET", "An error occurred when parsing call process json!!");
                    }
                }

            }
        }
        // The flag is taken before Step 2 so that the else branch can override it. It ends up true
        // only when statusDisplay enables it and a call process entry was copied.
        mShouldDisplayCallProcess = shouldDisplayCallProcess(jsonObject);

        // Step 2 : Now, We have a plain text json that we need to extract the fields from
        if (callProcessJson != null && callProcessJson.length() != 0) {
            mActionValue = callProcessJson.optString("Action");
            mServerDate = callProcessJson.optString("ServerDate");
            // optString gives an empty string and optInt gives 0 when a key is missing.
            mVersion = callProcessJson.optInt("Version");
        } else {
            mShouldDisplayCallProcess = false;
        }
    }

    /**
     * A missing or non-object "statusDisplay" returns false. Otherwise Gson maps the object onto
     * StatusDisplay, and its enabled value is returned as it stands.
     */
    private Boolean shouldDisplayCallProcess(JSONObject jsonObject) {
        Logger.d(Pair.create(CLASS_NAME, "shouldDisplayCallProcess"),
                "MY_BUSINESS", "JSONObject = " + jsonObject);
        JSONObject obj1;
        try {
            obj1 = jsonObject.getJSONObject("statusDisplay");
        } catch (JSONException e) {
            Logger.e(Pair.create(CLASS_NAME, "shouldDisplayCallProcess"),
                    e, "MY_BUSINESS", LogHelper.appendException(e, StringFormatter.newBuilder("catch JSONException when create form => ")));
            return false;
        }
        StatusDisplay statusDisplay = new Gson().fromJson(obj1.toString(), StatusDisplay.class);
        Boolean shouldDisplayCallProcess = statusDisplay.getEnabled();
        Logger.d(Pair.create(CLASS_NAME, "shouldDisplayCallProcess"), "MY_BUSINESS", "shouldDisplayCallProcess = " + shouldDisplayCallProcess);
        return shouldDisplayCallProcess;
    }

    @Nullable
    private static CallProcessItem pickItem(@NonNull List<CallProcessItem> items, @NonNull String uuid) {
        for (CallProcessItem item : items) {
            if (item != null && uuid.equals(item.getCallProcessFieldUuid())) {
                return item;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    // region BaseMBWidgetItem
    @Override
    public void parseData(@NonNull String data) {
        // The data must be a JSON object string. Invalid JSON logs a warning and leaves all three
        // fields as they were, while missing keys set them to an empty string or 0.
        Logger.d(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET", "parse widget data");

        try {
            JSONObject metaDataJson = new JSONObject(data);
            mActionValue = metaDataJson.optString("Action");
            mServerDate = metaDataJson.optString("ServerDate");
            mVersion = metaDataJson.optInt("Version");

        } catch (JSONException e) {
            Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET", "An error occurred when parsing data json");
        }
    }

    @Override
    public void readFromBundle(@NonNull Bundle in) {
        super.readFromBundle(in);

        mActionValue = in.getString("mActionValue");
        mServerDate = in.getString("mServerDate");
        mVersion = in.getInt("mVersion");
        // getBoolean returns false if the key was never written.
        mShouldDisplayCallProcess = in.getBoolean("mShouldDisplayCallProcess");
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The base class fills the Bundle first, then the four keys here are added; they must stay
        // identical to those in readFromBundle.
        Bundle outBundle = super.writeToParcel(new Bundle());
        outBundle.putString("mActionValue", mActionValue);
        outBundle.putString("mServerDate", mServerDate);
        outBundle.putInt("mVersion", mVersion);
        outBundle.putBoolean("mShouldDisplayCallProcess", mShouldDisplayCallProcess);
        dest.writeBundle(outBundle);
    }
    // endregion BaseMBWidgetItem

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    public Boolean shouldDisplayCallProcess() {
        return mShouldDisplayCallProcess;
    }
}
