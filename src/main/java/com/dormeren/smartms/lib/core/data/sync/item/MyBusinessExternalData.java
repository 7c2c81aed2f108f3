package com.dormeren.smartms.lib.core.data.sync.item;

import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

/**
 * Holds data retrieved from MyBusiness external link server response.
 */

public class MyBusinessExternalData {
    /**
     * The response data.
     */
    @SerializedName("data")
    private JsonObject mData;

    /**
     * Returned as is by getToken.
     */
    @SerializedName("token")
    private String mToken;

    /**
     * Returned as is by getError; it may be null when the response has no "error" field.
     */
    @SerializedName("error")
    private String mError;

    @SerializedName("msisdn")
    private String mMsisdn;

    /**
     * Stays false when the response has no "success" field.
     */
    @SerializedName("success")
    private boolean isSuccess;

    /**
     * Returns whether the response reports a success.
     *
     * @return The success flag
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Returns the response data.
     *
     * @return The response data
     */
    public JsonObject getData() {
        // May be null when the response has no "data" field.
        return mData;
    }

    /**
     * Returns the token.
     *
     * @return The token
     */
    public String getToken() {
        return mToken;
    }

    /**
     * Returns the error.
     *
     * @return The error.
     */
    public String getError() {
        return mError;
    }

    /**
     * Returns the MSISDN.
     *
     * @return The MSISDN
     */
    public String getMsisdn() {
        return mMsisdn;
    }
}
