/*
 * Abstract data-binding base for a vCard screen. A subclass passes in a picture preview, name,
 * email, phone and address previews, a scroll view, an action button and a toolbar. Two more
 * preview rows are looked up by id in the root. The static inflate call builds the binding
 * registered for the share-contact layout.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.vcard.VCardItemContentPreview;
import com.dormeren.smartms.ui.view.vcard.VCardItemPhonePreview;
import com.dormeren.smartms.ui.view.vcard.VCardItemPicturePreview;

public abstract class VCardEditBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final VCardItemPicturePreview picturePreview;
    public final ScrollView scrollView;
    public final Button actionButton;
    public final VCardItemContentPreview namePreview;
    public final VCardItemContentPreview emailPreview;
    public final VCardItemPhonePreview phonePreview;
    public final VCardItemContentPreview addressPreview;
    public final Toolbar toolbar;
    /** The job title and website rows the preview fills (DispatchLambda's vCard attachment); no slot in the subclass's mapping, found by id. */
    public final VCardItemContentPreview jobTitlePreview;
    public final VCardItemContentPreview websitePreview;

    static {
        DEFAULT_VALUE = 0;
    }

    public VCardEditBinding(Object _bindingComponent, View _root,
        VCardItemPicturePreview picturePreview,
        ScrollView scrollView,
        Button actionButton,
        VCardItemContentPreview namePreview,
        VCardItemContentPreview emailPreview,
        VCardItemPhonePreview phonePreview,
        VCardItemContentPreview addressPreview,
        Toolbar toolbar) {
        // Zero observable-registration slots, so nothing in this binding is observed for changes.
        super(_bindingComponent, _root, 0);
        this.picturePreview = picturePreview;
        this.scrollView = scrollView;
        this.actionButton = actionButton;
        this.namePreview = namePreview;
        this.emailPreview = emailPreview;
        this.phonePreview = phonePreview;
        this.addressPreview = addressPreview;
        this.toolbar = toolbar;
        // findViewById searches the root and its descendants. If the inflated layout has no view
        // with this id, the field is null, so callers need a null check before using either row.
        this.jobTitlePreview = _root.findViewById(com.dormeren.smartms.R.id.job_title_preview);
        this.websitePreview = _root.findViewById(com.dormeren.smartms.R.id.website_preview);
    }

    public static VCardEditBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller must place the root view, for
        // example as the activity's content view.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.activity_vcard_share_contact, null,
                false, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
