/*
 * Gson model of a role icon sync message: a last-modification timestamp, a list of role icons and
 * a list of subscriber string maps, each bound to its JSON name by @SerializedName. Both list
 * getters pass their field through ListUtils.copyList before returning it.
 */
package com.dormeren.smartms.lib.core.data.sync.item;

import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.data.item.RoleIconItem;

import com.google.gson.annotations.SerializedName;
import app.util.ListUtils;

import java.util.List;
import java.util.Map;

public class RoleIconListMessage {

	@SerializedName(value = "LastModificationDate")
	private long mLastModificationDate;

	@SerializedName(value = "RoleIconList")
	private List<RoleIconItem> mRoleIconList;

	@SerializedName(value = "SubscribersList")
	private List<Map<String, String>> mSubscribersList;

	public long getLastModificationDate() {
		return mLastModificationDate;
	}

	@Nullable
	public List<RoleIconItem> getRoleIconList() {
		return ListUtils.copyList(mRoleIconList);
	}

	@Nullable
	public List<Map<String, String>> getSubscribersList() {
		return ListUtils.copyList(mSubscribersList);
	}
}
