/*
 * Rejects edits that would push a text field past a byte limit by restoring the text it held just
 * before the change.
 */
package app.dialog;

import app.util.StringUtils;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;

import androidx.appcompat.widget.AppCompatEditText;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class ByteLimitTextWatcher implements TextWatcher {
    public final int maxBytes;
    public String previousText;
    public final AppCompatEditText editText;

    public ByteLimitTextWatcher(int maxBytes, AppCompatEditText editText) {
        this.maxBytes = maxBytes;
        this.editText = editText;
        this.previousText = "";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Snapshots the text before each change so onTextChanged can roll back to it.
        previousText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Setting the old text fires this watcher again, but that text already fits the limit, so
        // the rollback does not repeat. The cursor is then put back where the edit began.
        if (StringUtils.getByteLength(s.toString()) > maxBytes) {
            STWLoggerHelper.LOGGER.w(Pair.create("DialogUtil", "showEditDialog"), "DIALOG", "maxNumberOfByteLimit reached");
            editText.setText(previousText);
            editText.setSelection(start);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
