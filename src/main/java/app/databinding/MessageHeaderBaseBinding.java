/*
 * Holds the views of a message action bar with an included header binding, plus the four inputs a
 * subclass binds: a click listener, a view model, an ObservableBoolean and an ObservableInt.
 * Subclasses implement the four setters, and the static inflate creates whichever binding data
 * binding maps to message_action_bar_view.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.messaging.view.MessageActionBarClicked;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.BezelImageView;

public abstract class MessageHeaderBaseBinding extends ViewDataBinding {
    public static final int layoutId = 0;
    public final AppCompatImageButton backButton;
    public final LinearLayout toolbarLayout;
    public final AppCompatImageButton actionButton;
    public final AppCompatImageView avatarImage;
    public final RelativeLayout headerLayout;
    /**
     * A nested binding for an included layout, which the subclass is expected to pass in already
     * built.
     */
    public final BaseMessageActionBarBinding headerBinding;
    public final LinearLayout bodyLayout;
    public final BezelImageView avatarView;
    public final ImageView statusImage;
    /**
     * These four fields are written only through the abstract setters below, which also decide
     * what gets refreshed.
     */
    public MessageActionBarClicked actionBarListener;
    public MessageActivityViewModel viewModel;
    public ObservableBoolean visibleState;
    public ObservableInt countState;

    public MessageHeaderBaseBinding(Object _bindingComponent, View _root, AppCompatImageButton backButton, LinearLayout toolbarLayout, AppCompatImageButton actionButton, AppCompatImageView avatarImage, RelativeLayout headerLayout, BaseMessageActionBarBinding headerBinding, LinearLayout bodyLayout, BezelImageView avatarView, ImageView statusImage) {
        // The third argument sizes the table of local fields a subclass can observe, here four.
        super(_bindingComponent, _root, 4);
        this.backButton = backButton;
        this.toolbarLayout = toolbarLayout;
        this.actionButton = actionButton;
        this.avatarImage = avatarImage;
        this.headerLayout = headerLayout;
        this.headerBinding = headerBinding;
        this.bodyLayout = bodyLayout;
        this.avatarView = avatarView;
        this.statusImage = statusImage;
    }

    public abstract void setActionBarListener(@Nullable MessageActionBarClicked ActionBarListener);

    public abstract void setViewModel(@Nullable MessageActivityViewModel ViewModel);

    /**
     * An observable, so an implementation can register it and rebind when its value changes.
     */
    public abstract void setVisibleState(@Nullable ObservableBoolean VisibleState);

    public abstract void setCountState(@Nullable ObservableInt CountState);

    /** Inflates message_action_bar_view (DataBinderMapperImpl binds it to MessageActionBarBinding). */
    @androidx.annotation.NonNull
    public static MessageHeaderBaseBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.message_action_bar_view,
                root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
