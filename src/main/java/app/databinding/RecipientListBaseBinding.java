/*
 * Declares the views of a recipient panel (two recipient lists, an action menu, a switch, layouts
 * and a divider) and two inputs, a recipient count and a view model, which subclasses bind through
 * the abstract setters.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.contact.view.SwitchViewKt;
import com.dormeren.smartms.messaging.view.RecipientListViewKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.ActionMenuOptionView;

public abstract class RecipientListBaseBinding extends ViewDataBinding {


    public final LinearLayout contactsLayout;
    public final RecipientListViewKt recipientList;

    public final LinearLayout actionsLayout;
    public final ActionMenuOptionView actionMenu;
    public final LinearLayout optionsLayout;
    public final SwitchViewKt switchView;

    public final LinearLayout bottomLayout;
    public final RecipientListViewKt secondaryRecipientList;
    public final View divider;

    /**
     * Set only through the abstract setters. Being an ObservableInt, it can be registered so that
     * changes trigger a rebind.
     */
    public ObservableInt recipientCount;
    public MessageActivityViewModel viewModel;

    public RecipientListBaseBinding(Object _bindingComponent, View _root, LinearLayout contactsLayout, RecipientListViewKt recipientList, LinearLayout actionsLayout, ActionMenuOptionView actionMenu, LinearLayout optionsLayout, SwitchViewKt directorySwitch, LinearLayout bottomLayout, RecipientListViewKt secondaryRecipientList, View divider) {
        // Sizes the table of observable local fields a subclass can register at two.
        super(_bindingComponent, _root, 2);
        this.contactsLayout = contactsLayout;
        this.recipientList = recipientList;
        this.actionsLayout = actionsLayout;
        this.actionMenu = actionMenu;
        this.optionsLayout = optionsLayout;
        // The constructor parameter directorySwitch is stored in switchView.
        this.switchView = directorySwitch;
        this.bottomLayout = bottomLayout;
        this.secondaryRecipientList = secondaryRecipientList;
        this.divider = divider;
    }

    public abstract void setRecipientCount(@Nullable ObservableInt RecipientCount);

    public abstract void setViewModel(@Nullable MessageActivityViewModel ViewModel);
}
