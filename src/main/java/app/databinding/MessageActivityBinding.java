/*
 * Declares the view references and the two variables shared by bindings of the message screen. The
 * constructor receives eighteen views and one nested binding, all already looked up, and keeps
 * them in final fields. Subclasses supply setExpanded and setViewModel, which decide how those two
 * inputs reach the views. Code that holds this type reads the views through its public fields.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.call.features.walkietalkie.view.FloatingPushButtonKT;
import com.dormeren.smartms.emergency.view.SlideButtonView;
import com.dormeren.smartms.messaging.view.SendMessageContainerView;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.BadgerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class MessageActivityBinding extends ViewDataBinding {

    /**
     * Assigned once, to 0, in the static initialiser below.
     */
    public static final int NO_ID;
    /**
     * Both variable fields start null and are left for subclasses to fill through the abstract
     * setters.
     */
    public MessageActivityViewModel mViewModel;
    public ObservableBoolean mExpanded;
    public final RelativeLayout container;
    public final FrameLayout attachmentFrame;
    public final LinearLayout attachmentLayout;
    public final CustomFontTextView subtitleText;
    public final CustomFontTextView titleText;
    public final SlideButtonView slideButton;
    public final FrameLayout contentFrame;
    /**
     * The toolbar part arrives as its own binding object rather than a view, so its views are
     * reached through this field's fields.
     */
    public final BaseTextVisibilityBinding toolbarInclude;
    public final ProgressBar progressBar;
    public final FloatingPushButtonKT pushButton;
    public final RecyclerView recyclerView;
    public final AppCompatImageButton backButton;
    public final BadgerView badgeView;
    public final Toolbar toolbar;
    public final LinearLayout footerLayout;
    public final ProgressBar uploadProgressBar;
    public final SendMessageContainerView messageContainer;
    public final FrameLayout overlayFrame;
    public final LinearLayout headerLayout;

    static {
        NO_ID = 0;
    }

    public MessageActivityBinding(Object bindingComponent, View root
        , RelativeLayout container
        , FrameLayout attachmentFrame
        , LinearLayout attachmentLayout
        , CustomFontTextView subtitleText
        , CustomFontTextView titleText
        , SlideButtonView slideButton
        , FrameLayout contentFrame
        , BaseTextVisibilityBinding toolbarInclude
        , ProgressBar progressBar
        , FloatingPushButtonKT pushButton
        , RecyclerView recyclerView
        , AppCompatImageButton backButton
        , BadgerView badgeView
        , Toolbar toolbar
        , LinearLayout footerLayout
        , ProgressBar uploadProgressBar
        , SendMessageContainerView messageContainer
        , FrameLayout overlayFrame
        , LinearLayout headerLayout
        ) {
        // 4 is the number of observable-field slots ViewDataBinding reserves for subclasses to
        // register observers in.
        super(bindingComponent, root, 4);
        // The fields are final, so each view reference is fixed for the binding's lifetime.
        this.container = container;
        this.attachmentFrame = attachmentFrame;
        this.attachmentLayout = attachmentLayout;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.slideButton = slideButton;
        this.contentFrame = contentFrame;
        this.toolbarInclude = toolbarInclude;
        this.progressBar = progressBar;
        this.pushButton = pushButton;
        this.recyclerView = recyclerView;
        this.backButton = backButton;
        this.badgeView = badgeView;
        this.toolbar = toolbar;
        this.footerLayout = footerLayout;
        this.uploadProgressBar = uploadProgressBar;
        this.messageContainer = messageContainer;
        this.overlayFrame = overlayFrame;
        this.headerLayout = headerLayout;
    }

    /**
     * Taking an ObservableBoolean rather than a boolean lets an implementation react to later
     * changes of the flag, not only to its value at call time.
     */
    public abstract void setExpanded(ObservableBoolean Expanded);

    /**
     * Abstract, so each layout variant decides which views the view model feeds.
     */
    public abstract void setViewModel(MessageActivityViewModel ViewModel);
}
