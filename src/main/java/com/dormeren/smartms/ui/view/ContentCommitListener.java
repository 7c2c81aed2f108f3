package com.dormeren.smartms.ui.view;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * Told of content (an image) that the keyboard commits into a CustomAppCompatEditText, once its
 * MIME type is one the field accepts (the input connection's DispatchListener kind 3 checks it).
 */
public interface ContentCommitListener {
    void onContentCommitted(InputContentInfoCompat info, int flags, @Nullable Bundle opts);
}
