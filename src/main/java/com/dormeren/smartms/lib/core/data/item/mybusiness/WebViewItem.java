/*
 * Represents a web link widget with a URL and a title. The definition JSON supplies both inside a
 * nested "link" object. parseData expects them at the top level of the data object and overwrites
 * both. Parceling adds the two strings to the base class's Bundle.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewItem extends BaseMBWidgetItem {

    private static final String CLASS_NAME = "WebViewItem";

    private String mLinkUrl;
    private String mLinkTitle;

    public WebViewItem(@NonNull JSONObject jsonData) {
        super(jsonData);
        JSONObject link = jsonData.optJSONObject("link");
        // optString yields empty strings when "url" or "title" is missing.
        mLinkUrl = link.optString("url");
        mLinkTitle = link.optString("title");
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    @Nullable
    public String getLinkTitle() {
        return mLinkTitle;
    }

    @Nullable
    public String getLinkUrl() {
        return mLinkUrl;
    }

    @Override
    public void parseData(@NonNull String dataJson) {
        // When the data is valid JSON both values are replaced, so a missing "title" clears the
        // title to an empty string. Malformed data keeps the previous values and logs a warning.
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            this.mLinkUrl = jsonObject.optString("url");
            this.mLinkTitle = jsonObject.optString("title");
        } catch (JSONException e) {
            Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET", "An error occurred when parsing data json");
        }
    }

    public WebViewItem(@NonNull Parcel in) {
        super(in);
    }

    @Override
    public void readFromBundle(@NonNull Bundle in) {
        super.readFromBundle(in);
        // Keys match writeToParcel; a missing key gives null.
        mLinkUrl = in.getString("mLinkUrl");
        mLinkTitle = in.getString("mLinkTitle");
    }

    public static final Parcelable.Creator<WebViewItem> CREATOR = new Parcelable.Creator<WebViewItem>() {
        @Override
        public WebViewItem createFromParcel(Parcel in) {
            return new WebViewItem(in);
        }

        @Override
        public WebViewItem[] newArray(int size) {
            return new WebViewItem[size];
        }
    };

    public void setLinkTitle(@NonNull String linkTitle) {
        this.mLinkTitle = linkTitle;
    }

    public void setLinkUrl(@NonNull String linkUrl) {
        this.mLinkUrl = linkUrl;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The base class fills the Bundle first, then the link fields are added and the Bundle is
        // written as one parcel entry.
        Bundle in = super.writeToParcel(new Bundle());
        in.putString("mLinkUrl", mLinkUrl);
        in.putString("mLinkTitle", mLinkTitle);
        dest.writeBundle(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
