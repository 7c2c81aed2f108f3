/*
 * Forwards text edits from a data-bound field, as a String via setTextToSend, to the
 * SendMessageContainerAction held by a SendMessageContainerBindingImpl.
 */
package app.ui.listeners;

import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dormeren.smartms.messaging.view.SendMessageContainerAction;

import app.databinding.SendMessageContainerBindingImpl;

public final class TextChangeListener implements TextViewBindingAdapter.OnTextChanged {
    public final androidx.databinding.ViewDataBinding binding;

    public TextChangeListener(androidx.databinding.ViewDataBinding binding) {
        this.binding = binding;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The binding is cast on every change, so any other ViewDataBinding type throws
        // ClassCastException; with no action listener set, the change is dropped.
        SendMessageContainerAction actionListener = ((SendMessageContainerBindingImpl) this.binding).actionListener;
        if (actionListener != null) {
            String.valueOf(charSequence);
            // String.valueOf turns a null CharSequence into the text "null".
            actionListener.setTextToSend(String.valueOf(charSequence));
        }
    }
}
