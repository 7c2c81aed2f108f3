/*
 * Runnable that shows or hides the soft keyboard for the held EditText, so the action can be
 * queued and run later.
 */
package com.dormeren.smartms.messaging.view;

import android.widget.EditText;

public final class EditTextRunnable implements Runnable {
    public final int caseIndex;
    public final EditText text;

    public EditTextRunnable(EditText editText, int caseIndex) {
        this.caseIndex = caseIndex;
        this.text = editText;
    }

    @Override
    public final void run() {
        // Index 0 shows the keyboard; every other index hides it.
        switch (this.caseIndex) {
            case 0:
                EditTextExtensionsKt.showKeyboardTask(this.text);
                return;
            default:
                EditTextExtensionsKt.hideKeyboardTask(this.text);
                return;
        }
    }
}
