/*
 * Adapts a one-argument callback into a result handler on BaseMessageActionBarView, passing along
 * the progress dialog held since construction.
 */
package com.dormeren.smartms.messaging.view;

import android.app.ProgressDialog;

import kotlin.jvm.functions.Function1;

public final class DialogBooleanFunction implements Function1 {
    public final int caseIndex;
    public final ProgressDialog dialog;

    public DialogBooleanFunction(ProgressDialog progressDialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.dialog = progressDialog;
    }

    @Override
    public final Object invoke(Object value) {
        // Index 0 is the delete handler and any other index the save handler; the argument is cast
        // to Boolean and unboxed, so a non-Boolean value throws ClassCastException and null throws
        // NullPointerException.
        switch (this.caseIndex) {
            case 0:
                return BaseMessageActionBarView.onDeleteResult(this.dialog, ((Boolean) value).booleanValue());
            default:
                return BaseMessageActionBarView.onSaveResult(this.dialog, ((Boolean) value).booleanValue());
        }
    }
}
