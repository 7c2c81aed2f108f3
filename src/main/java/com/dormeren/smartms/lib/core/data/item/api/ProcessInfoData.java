/*
 * Immutable bundle of arguments for a process action. The action string and process UUID are
 * required; the recipient selection, the values string and the ProcessValidator.ValidationCallback
 * are optional. The constructor sets every field, and nothing changes them afterwards.
 */
package com.dormeren.smartms.lib.core.data.item.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.data.item.mybusiness.RecipientDataItem;

import impl.sdk.lib.core.common.process.validator.ProcessValidator;

public class ProcessInfoData {
    private String action;
    private RecipientDataItem selectionResult;
    private String processUUID;
    private String values;
    private ProcessValidator.ValidationCallback processValidatorCallback;

    /**
     * action and processUUID must be non-null; selectionResult, values and
     * processValidatorCallback may be null, and their getters are marked Nullable for that reason.
     */
    public ProcessInfoData(@NonNull String action, @Nullable RecipientDataItem selectionResult, @NonNull String processUUID,
                           @Nullable String values, @Nullable ProcessValidator.ValidationCallback processValidatorCallback) {
        this.action = action;
        this.selectionResult = selectionResult;
        this.processUUID = processUUID;
        this.values = values;
        this.processValidatorCallback = processValidatorCallback;
    }

    @NonNull
    public String getAction() {
        return action;
    }

    @NonNull
    public String getProcessUUID() {
        return processUUID;
    }

    @Nullable
    public ProcessValidator.ValidationCallback getProcessValidatorCallback() {
        return processValidatorCallback;
    }

    @Nullable
    public RecipientDataItem getSelectionResult() {
        return selectionResult;
    }

    @Nullable
    public String getValues() {
        return values;
    }
}
