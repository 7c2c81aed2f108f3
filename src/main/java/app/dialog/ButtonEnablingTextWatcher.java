/*
 * Keeps a dialog's positive button enabled only while its edit field holds non-blank text that
 * differs from the text it started with.
 */
package app.dialog;

import app.util.StringUtils;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;

import androidx.appcompat.app.AlertDialog;

public final class ButtonEnablingTextWatcher implements TextWatcher {
    public final AppCompatEditText editText;
    public final AlertDialog dialog;
    public final String originalText;

    public ButtonEnablingTextWatcher(AppCompatEditText editText, AlertDialog dialog, String originalText) {
        this.editText = editText;
        this.dialog = dialog;
        this.originalText = originalText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trims before comparing, so "  abc " counts as equal to an original "abc" and a field of
        // spaces counts as empty. The original text itself is compared as given, without trimming.
        String result = editText.getText().toString().trim();
        boolean enable = !StringUtils.isEmpty(result) && !result.equals(originalText);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
    }
}
