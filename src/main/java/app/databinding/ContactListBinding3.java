/*
 * Abstract data binding that holds eight view references for a contact list screen as public final
 * fields: three ContactListView lists, a SwitchViewKt, two CustomFontTextView labels, a
 * ProgressBar and a FloatingActionButton. The constructor assigns them once, and the class
 * declares no binding variables.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormeren.smartms.contact.view.SwitchViewKt;
import com.dormeren.smartms.ui.view.contact.ContactListView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ContactListBinding3 extends ViewDataBinding {

    @Nullable
    public final ContactListView contactList;

    @Nullable
    public final SwitchViewKt switchView;

    @Nullable
    public final ContactListView selectedList;

    @Nullable
    public final CustomFontTextView emptyText;

    @Nullable
    public final ContactListView searchResultList;

    @Nullable
    public final CustomFontTextView countText;

    @Nullable
    public final ProgressBar loadingBar;

    @Nullable
    public final FloatingActionButton addButton;

    public ContactListBinding3(final Object _bindingComponent, final View _root,
                               @Nullable final ContactListView contactList,
                               @Nullable final SwitchViewKt switchView,
                               @Nullable final ContactListView selectedList,
                               @Nullable final CustomFontTextView emptyText,
                               @Nullable final ContactListView searchResultList,
                               @Nullable final CustomFontTextView countText,
                               @Nullable final ProgressBar loadingBar,
                               @Nullable final FloatingActionButton addButton) {
        // DEFAULT_INDEX is 0, so the base binding reserves no slots for observed fields, and this
        // binding tracks no observable changes.
        super(_bindingComponent, _root, DEFAULT_INDEX);
        this.contactList = contactList;
        this.switchView = switchView;
        this.selectedList = selectedList;
        this.emptyText = emptyText;
        this.searchResultList = searchResultList;
        this.countText = countText;
        this.loadingBar = loadingBar;
        this.addButton = addButton;
    }

    /**
     * A compile-time constant, so its use in the super call above sees 0 even though the
     * declaration comes after the constructor.
     */
    public static final int DEFAULT_INDEX = 0;
}
