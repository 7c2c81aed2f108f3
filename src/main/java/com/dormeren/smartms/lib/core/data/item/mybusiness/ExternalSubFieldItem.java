/*
 * Models one node in a tree of external fields. A leaf carries a type, an enabled flag, a widget
 * UUID and a received value. A group carries a map of child nodes keyed by id. setValue sends each
 * incoming value either into the leaf itself or down to the matching children.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ExternalSubFieldItem {
	private String mType;
	private boolean isEnabled;
	private String mWidgetUUID;
	private Map<String, ExternalSubFieldItem> mSubFieldMap;
	private Object mValue;
	private static final String CLASS_NAME = "ExternalSubFieldItem";

	@Nullable
	public Map<String, ExternalSubFieldItem> getSubFieldMap() {
		return mSubFieldMap;
	}

	@Nullable
	public String getType() {
		return mType;
	}

	@Nullable
	public Object getValue() {
		return mValue;
	}

	@Nullable
	public String getWidgetUUID() {
		return mWidgetUUID;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	public void setSubFieldMap(@Nullable Map<String, ExternalSubFieldItem> subFieldMap) {
		mSubFieldMap = subFieldMap;
	}

	public void setType(@NonNull String type) {
		mType = type;
	}

	/**
	 * For a group, the value must be a JSONObject, and each key that matches a child is passed to
	 * that child's setValue, recursing as deep as the tree goes. For example, a group with child x
	 * given {"x":3,"y":4} sets x to 3 and ignores y. A value that is not an object is logged and
	 * changes nothing. A group never stores a value of its own; a leaf stores the value as given.
	 */
	public void setValue(@NonNull Object value) {
		if (mSubFieldMap != null) {
			try {
				JSONObject subValues = (JSONObject) value;
				String uuid;
				Object val;
				Iterator<String> iterator = subValues.keys();
				while (iterator.hasNext()) {
					uuid = iterator.next();
					if (mSubFieldMap.containsKey(uuid)) {
						val = subValues.opt(uuid);
						mSubFieldMap.get(uuid).setValue(val);
					}
				}
			} catch (ClassCastException e) {
				Logger.w(Pair.create(CLASS_NAME, "parseExternalData"), "MY_BUSINESS", "Error occurred when parsing data");
			}
		} else {
			mValue = value;
		}
	}

	public void setWidgetUUID(@NonNull String widgetUUID) {
		mWidgetUUID = widgetUUID;
	}
}
