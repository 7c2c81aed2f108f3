/*
 * Passes data-binding property changes on to a NumberInputView, asking it to refresh its text
 * watcher whenever any observed property changes, whatever the sender or property id.
 */
package phoneinput;

import androidx.databinding.Observable;

import com.dormeren.smartms.ui.view.phone.NumberInputView;

public final class ViewPropertyListener extends Observable.OnPropertyChangedCallback {
    public final NumberInputView view;
    public ViewPropertyListener(final NumberInputView v)
    {
        super();
        view = v;
    }
    @Override
    public final void onPropertyChanged(final Observable sender, final int propertyId)
    {
        view.updateTextWatcher();
    }
}
