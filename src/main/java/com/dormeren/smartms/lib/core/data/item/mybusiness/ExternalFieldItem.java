/*
 * Builds a widget item from a JSON definition. It keeps a few scalar settings and two maps of
 * ExternalSubFieldItem trees, one for inputs and one for outputs, which parseJson builds
 * recursively. parseExternalData later takes a JSON string and passes each value whose key matches
 * an output entry to that entry; ExternalSubFieldItem.setValue may then spread the value into
 * nested sub-fields. Parcelling goes through a Bundle that the base class fills first. Only the
 * scalar settings are added to that Bundle, not the input or output maps.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;

import app.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalFieldItem extends BaseMBWidgetItem {
	private String mChecksum;
	private String mUrl;
	private String mMode;
	private int mExpiration;
	private String mButtonName;
	private Map<String, ExternalSubFieldItem> mInputs;
	private Map<String, ExternalSubFieldItem> mOutputs;
	private static final String CLASS_NAME = "ExternalFieldItem";

	public ExternalFieldItem(@NonNull JSONObject json) {
		super(json);

		mChecksum = json.optString("checksum");
		mUrl = json.optString("url");
		mMode = json.optString("mode");
		mExpiration = json.optInt("expiration");
		mButtonName = json.optString("buttonName");
		JSONObject inputJson = json.optJSONObject("inputs");
		// optJSONObject gives null when "inputs" is absent or is not an object. The early return
		// then leaves both mInputs and mOutputs null, even when "outputs" is present.
		if (inputJson == null || JSONObject.NULL.equals(inputJson)) {
			Logger.w(Pair.create(CLASS_NAME, "ExternalFieldItem"), "MY_BUSINESS", "inputs json is null");
			return;
		} else {
			mInputs = parseJson(inputJson);
		}
		// A missing "outputs" object leaves mOutputs null, so a later parseExternalData call logs
		// a warning and applies nothing.
		JSONObject outputJson = json.optJSONObject("outputs");
		if (outputJson == null || JSONObject.NULL.equals(outputJson)) {
			Logger.w(Pair.create(CLASS_NAME, "ExternalFieldItem"), "MY_BUSINESS", "outputs json is null");
			return;
		} else {
			mOutputs = parseJson(outputJson);
		}
	}

	@Override
	public void parseData(@NonNull String data) {

	}


	/**
	 * Turns each key of the object into an ExternalSubFieldItem. A value that has an "enabled" key
	 * becomes a leaf holding its type, enabled flag and widget UUID. Any other object becomes a
	 * group whose sub-map is parsed by recursion. If any value is not a JSON object, the whole
	 * call returns null. For example,
	 * {"a":{"enabled":true,"type":"text"},"b":{"c":{"enabled":false}}} yields leaf a and group b
	 * containing leaf c.
	 */
	private Map<String, ExternalSubFieldItem> parseJson(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Map<String, ExternalSubFieldItem> map = new HashMap<>();
		String key;
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			key = iterator.next();
			JSONObject json = jsonObject.optJSONObject(key);
			if (json == null || JSONObject.NULL.equals(json)) {
				Logger.w(Pair.create(CLASS_NAME, "parseJson"), "MY_BUSINESS", "jsonObject json is null");
				return null;
			}
			ExternalSubFieldItem item = new ExternalSubFieldItem();
			if (json.has("enabled")) {
				// A missing type becomes "". The UUID is read from the exact key "widgetUUid", and
				// optString returns "" when that key is absent.
				String type = json.optString("type", "");
				boolean enabled = json.optBoolean("enabled");
				String widgetUUID = json.optString("widgetUUid");
				item.setType(type);
				item.setEnabled(enabled);
				item.setWidgetUUID(widgetUUID);
				map.put(key, item);
			} else {
				// If the recursive call returns null, the sub-map stays null, and setValue then
				// treats this item as a leaf.
				item.setSubFieldMap(parseJson(json));
				map.put(key, item);
			}
		}
		return map;
	}

	@Nullable
	public String getButtonName() {
		return mButtonName;
	}

	/**
	 * Returns the current thread's context class loader, which may be null, as the annotation
	 * allows.
	 */
	@Nullable
	@Override
	public ClassLoader getClassLoader() {
		return Thread.currentThread().getContextClassLoader();
	}

	public int getExpiration() {
		return mExpiration;
	}

	@Nullable
	public Map<String, ExternalSubFieldItem> getInputs() {
		return mInputs;
	}

	@Nullable
	public String getMode() {
		return mMode;
	}

	@Nullable
	public Map<String, ExternalSubFieldItem> getOutputs() {
		return mOutputs;
	}

	@Nullable
	public String getUrl() {
		return mUrl;
	}

	/**
	 * Needs non-empty data and a non-empty output map; otherwise it logs and changes nothing. Keys
	 * in the data that have no output entry are ignored. For example, with outputs {a, b} and data
	 * {"a":5,"z":1}, a receives 5, z is skipped and b keeps its previous value.
	 */
	public void parseExternalData(@Nullable String data) {
		if (StringUtils.isEmpty(data)) {
			Logger.w(Pair.create(CLASS_NAME, "parseExternalData"), "MY_BUSINESS", "data is empty");
			return;
		}
		if (mOutputs == null || 0 == mOutputs.size()) {
			Logger.w(Pair.create(CLASS_NAME, "parseExternalData"), "MY_BUSINESS", "Unexpected call to parseExternalData!");
			return;
		}
		try {
			JSONObject externalData = new JSONObject(data);
			Iterator<String> iterator = externalData.keys();
			String uuid;
			Object value;
			while (iterator.hasNext()) {
				uuid = iterator.next();
				if (mOutputs.containsKey(uuid)) {
					value = externalData.opt(uuid);
					mOutputs.get(uuid).setValue(value);
				}
			}
		} catch (JSONException e) {
			Logger.w(Pair.create(CLASS_NAME, "parseExternalData"), "MY_BUSINESS", "Error occurred when parsing data");
		}
	}

	/**
	 * Reads the five scalar settings back under the same keys that writeToParcel uses. The input
	 * and output maps are not read from the bundle.
	 */
	@Override
	public void readFromBundle(@NonNull Bundle bundle) {
		super.readFromBundle(bundle);

		mChecksum = bundle.getString("mChecksum");
		mUrl = bundle.getString("mUrl");
		mMode = bundle.getString("mMode");
		mExpiration = bundle.getInt("mExpiration");
		mButtonName = bundle.getString("mButtonName");
	}

	public void setButtonName(@Nullable String buttonName) {
		mButtonName = buttonName;
	}

	public void setExpiration(int expiration) {
		mExpiration = expiration;
	}

	public void setInputs(@Nullable Map<String, ExternalSubFieldItem> inputs) {
		mInputs = inputs;
	}

	public void setMode(@NonNull String mode) {
		mMode = mode;
	}

	public void setOutputs(@Nullable Map<String, ExternalSubFieldItem> outputs) {
		mOutputs = outputs;
	}

	public void setUrl(@NonNull String url) {
		mUrl = url;
	}

	/**
	 * The base class writes its fields into the new Bundle first, and the scalars are added
	 * afterwards. Each key here must match the one readFromBundle looks up.
	 */
	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		Bundle bundle = super.writeToParcel(new Bundle());

		bundle.putString("mChecksum", mChecksum);
		bundle.putString("mUrl", mUrl);
		bundle.putString("mMode", mMode);
		bundle.putInt("mExpiration", mExpiration);
		bundle.putString("mButtonName", mButtonName);

		dest.writeBundle(bundle);
	}

	public static final Parcelable.Creator<ExternalFieldItem> CREATOR = new Creator<ExternalFieldItem>() {
		@Override
		public ExternalFieldItem createFromParcel(Parcel source) {
			return new ExternalFieldItem(source);
		}

		@Override
		public ExternalFieldItem[] newArray(int size) {
			return new ExternalFieldItem[size];
		}
	};

	/**
	 * Delegates everything to the base class and reads nothing of its own.
	 */
	public ExternalFieldItem(@NonNull Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
