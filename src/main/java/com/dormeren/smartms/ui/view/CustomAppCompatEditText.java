/*
 * The image types are declared on every input connection the view creates, and each connection is
 * wrapped with MimeTypeCommitContentListener. Copy and cut from the text menu get extra clipboard
 * handling and a toast.
 */
package com.dormeren.smartms.ui.view;

import com.dormeren.smartms.R;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

import app.dispatch3.MimeTypeCommitContentListener;

import app.util.ClipboardHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text that lets the keyboard insert PNG, GIF or JPEG content and reports it to the
 * registered ContentCommitListener.
 */
public class CustomAppCompatEditText extends AppCompatEditText {

    public static final String[] IMAGE_MIME_TYPES = {
            "image/png",
            "image/gif",
            "image/jpeg"
    };
    /**
     * Read only when an input connection is created, so a listener set later is used only after a
     * new connection is made.
     */
    public ContentCommitListener keyBoardInputCallbackListener;

    public CustomAppCompatEditText(Context context) {
        super(context);
    }

    public CustomAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContentCommitListener getKeyBoardInputListener() {
        return keyBoardInputCallbackListener;
    }

    public void setKeyBoardInputCallbackListener(ContentCommitListener keyBoardInputCallbackListener) {
        this.keyBoardInputCallbackListener = keyBoardInputCallbackListener;
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo) {

        final InputConnection ic = super.onCreateInputConnection(editorInfo);
        // Declaring the types on editorInfo lets the keyboard offer image content for this field,
        // and it is done before the null check so it applies in both branches.
        EditorInfoCompat.setContentMimeTypes(editorInfo, IMAGE_MIME_TYPES);

        if (ic == null) return super.onCreateInputConnection(editorInfo);

        final ContentCommitListener keyBoardInputCallback = getKeyBoardInputListener();

        // The wrapper gets the accepted types and the listener read above, which is null if none
        // has been registered.
        return InputConnectionCompat.createWrapper(ic, editorInfo, new MimeTypeCommitContentListener(IMAGE_MIME_TYPES, keyBoardInputCallback));
    }

    @Override
    public final boolean onTextContextMenuItem(int id) {
        // The default handler runs first, so the cases below add to the standard behaviour and the
        // returned flag is the default one.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
            case android.R.id.copy:
                // On copy, copies the whole field text, not just the selection, after the default
                // copy has run; cut keeps the default clipboard. Both show a confirmation toast.
                if (id == android.R.id.copy) ClipboardHelper.copyToClipboard(getContext(), String.valueOf(getText()));
                Toast.makeText(getContext(), R.string.message_has_been_added_to_the_cache, Toast.LENGTH_SHORT).show();
                break;
        }
        return consumed;
    }
}
