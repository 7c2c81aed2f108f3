/*
 * Abstract binding for a row layout. It holds final references to ten views and five variable
 * fields: a contact and four Boolean states. Concrete subclasses assign these fields through the
 * abstract setters and apply them to the views. This class itself only stores the views passed to
 * its constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ContactRowBinding2 extends ViewDataBinding {

    public static final int sDefaultFlags;
    static {
        sDefaultFlags = 0;
    }
    // variables
    public STWContact mContact;
    /**
     * The state flags are boxed Booleans, so each one can be null as well as true or false; code
     * that unboxes them has to allow for null.
     */
    public Boolean mOnline;
    public Boolean mFavorite;
    public Boolean mMuted;
    public Boolean mSelected;
    // views
    public final LinearLayout container;
    public final CustomFontTextView nameText;
    public final CustomFontTextView subtitleText;
    public final AppCompatImageView avatarIcon;
    public final LinearLayout actionsLayout;
    public final AppCompatImageView statusIcon;
    public final BezelImageView avatar;
    public final CustomFontTextView titleText;
    public final CustomFontTextView detailText;
    public final AppCompatImageView badgeIcon;

	public ContactRowBinding2(Object bindingComponent, View root
		, LinearLayout container
		, CustomFontTextView nameText
		, CustomFontTextView subtitleText
		, AppCompatImageView avatarIcon
		, LinearLayout actionsLayout
		, AppCompatImageView statusIcon
		, BezelImageView avatar
		, CustomFontTextView titleText
		, CustomFontTextView detailText
		, AppCompatImageView badgeIcon
	) {
		// The final argument 0 tells ViewDataBinding that this binding declares no observable
		// local fields.
		super(bindingComponent, root, 0);
        this.container = container;
        this.nameText = nameText;
        this.subtitleText = subtitleText;
        this.avatarIcon = avatarIcon;
        this.actionsLayout = actionsLayout;
        this.statusIcon = statusIcon;
        this.avatar = avatar;
        this.titleText = titleText;
        this.detailText = detailText;
        this.badgeIcon = badgeIcon;
	}

    // setters
	public abstract void setOnline(Boolean online);
	public abstract void setContact(STWContact contact);
	public abstract void setFavorite(Boolean favorite);
	public abstract void setMuted(Boolean muted);
	public abstract void setSelected(Boolean selected);
}
