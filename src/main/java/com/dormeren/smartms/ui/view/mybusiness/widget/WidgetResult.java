/*
 * Carries one widget's validation outcome: a status, the entered value and, for the not-filled and
 * invalid cases, a widget reference with an int code. The two-, three- and four-argument
 * constructors fill at most one of those two slots, chosen by status. The six-argument one sets
 * both slots directly.
 */
package com.dormeren.smartms.ui.view.mybusiness.widget;

import androidx.annotation.Nullable;

import app.core.main.ui.view.business.widget.MyBusinessWidget;

import org.json.JSONObject;

public class WidgetResult {


    public ResultStatus status;
    public Object value;
    public MyBusinessWidget notFilledInfo;
    public MyBusinessWidget invalidInfo;
    public int notFilledCode;
    public int invalidCode;
    public JSONObject json;

    public WidgetResult(@Nullable ResultStatus status, @Nullable Object value) {
        this.status = status;
        this.value = value;
    }

    /**
     * The error goes into the slot that matches the status, with code 1. For VALID,
     * INVALID_NOT_FILLED or a null status it is dropped and both codes stay 0.
     */
    public WidgetResult(@Nullable ResultStatus status, @Nullable Object value, @Nullable MyBusinessWidget errorMessage) {
        this.status = status;
        this.value = value;
        if (ResultStatus.INVALID.equals(this.status)) {
            this.invalidInfo = errorMessage;
            this.invalidCode = 1;
        } else if (ResultStatus.NOT_FILLED.equals(this.status)) {
            notFilledInfo = errorMessage;
            notFilledCode = 1;
        }
    }

    /**
     * Same routing with the caller's code, so INVALID_NOT_FILLED again fills neither slot; only
     * the six-argument form fills both.
     */
    public WidgetResult(@Nullable ResultStatus status, @Nullable Object value, @Nullable MyBusinessWidget errorMessage, int statusCode) {
        this.status = status;
        this.value = value;
        if (ResultStatus.INVALID.equals(this.status)) {
            this.invalidInfo = errorMessage;
            this.invalidCode = statusCode;
        } else if (ResultStatus.NOT_FILLED.equals(this.status)) {
            notFilledInfo = errorMessage;
            notFilledCode = statusCode;
        }

    }

    public WidgetResult(@Nullable ResultStatus status, @Nullable Object value, @Nullable MyBusinessWidget notFilledError, int notFilledCode, @Nullable MyBusinessWidget invalidError, int invalidCode) {
        this.status = status;
        this.value = value;
        this.notFilledInfo = notFilledError;
        this.notFilledCode = notFilledCode;
        this.invalidInfo = invalidError;
        this.invalidCode = invalidCode;

    }

    /**
     * A null status, or any status other than VALID, counts as not valid.
     */
    public boolean isValid() {
        return status == ResultStatus.VALID;
    }

    public enum ResultStatus {
        VALID,
        INVALID,
        NOT_FILLED,
        INVALID_NOT_FILLED,

    }

}
