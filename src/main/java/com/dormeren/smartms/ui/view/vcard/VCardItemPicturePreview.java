/*
 * Shows the picture and display name of a contact card and lets the user mark the picture hidden:
 * tapping the toggle icon dims the picture and sets hidden, and tapping the picture restores it.
 * Three setPictureBitmap overloads fill the image. A ContactItem goes through the contact manager,
 * a VCardAttachment uses its photo path with a rendered fallback, and an STWContactAttachment uses
 * its photo URI with initials drawn locally as the fallback. setHiddenMode and
 * setHiddenContentImageView lock or remove the toggle.
 */
package com.dormeren.smartms.ui.view.vcard;

import app.resources.ColorResolver;

import app.process.util.ProcessQueryHelper;

import app.util.BitmapUtil;
import app.util.CommonUtil;
import app.util.ContactAvatarRenderer;
import app.util.ContactUtil;
import app.util.StringUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWContactAttachment;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;

import java.util.Locale;

/**
 * The <code>VCardItemPicturePreview</code> class defines Preview Picture item of  VCard Item
 * <p/>
 */
public class VCardItemPicturePreview extends LinearLayout implements View.OnClickListener {

    public final ImageView pictureView;

    public final TextView displayNameView;

    public final AppCompatImageView toggleIcon;

    /**
     * True while the picture is dimmed; set by the toggle icon or by setHiddenMode.
     */
    public boolean hidden = false;

    public VCardItemPicturePreview(Context context) {
        this(context, null);
    }

    public VCardItemPicturePreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VCardItemPicturePreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        inflate(getContext(), R.layout.vcard_item_picture_preview, this);
        pictureView = findViewById(R.id.vcard_profile_picture_image);
        displayNameView = findViewById(R.id.vcard_profile_picture_title);
        toggleIcon = findViewById(R.id.vcard_profile_picture_show_icon);
        toggleIcon.setOnClickListener(this);
        pictureView.setOnClickListener(this);
    }

    public ImageView getPictureImageView() {
        return pictureView;
    }

    @Override
    public final void onClick(View v) {

        if (v.getId() == R.id.vcard_profile_picture_image) {
            pictureView.setAlpha(1f);
            toggleIcon.setVisibility(VISIBLE);
            hidden = false;
        } else if (v.getId() == R.id.vcard_profile_picture_show_icon) {
            toggleIcon.setVisibility(INVISIBLE);
            // Alpha 0.6 dims the picture while it stays tappable, so a tap on it can undo the
            // choice.
            pictureView.setAlpha(.6f);
            hidden = true;
        }
    }

    /**
     * A disabled picture no longer fires onClick, and with the toggle GONE the hidden flag can no
     * longer change through taps; the flag itself is left as it was.
     */
    public void setHiddenContentImageView() {
        toggleIcon.setVisibility(GONE);
        pictureView.setEnabled(false);
    }

    public void setHiddenMode() {
        // Unlike the content preview, both listeners stay attached here, so tapping the picture
        // still shows the toggle again and clears hidden.
        toggleIcon.setVisibility(INVISIBLE);
        hidden = true;
    }

    public void setPictureBitmap(ContactItem item) {
        DefaultContactIconResources defaultResources = ContactUtil.getDefaultIconResources(getContext());
        // Loading is handed to the contact manager along with the lifecycle found from the context
        // and the default icon resources.
        STWContactManager.getInstance().loadContactPicture(getContext(), CommonUtil.findLifecycle(getContext()), pictureView, item, defaultResources);
    }

    public void setVCardDisplayName(String displayName) {
        if (!StringUtils.isEmpty(displayName)) {
            displayNameView.setText(displayName);
        }
    }

    public void setPictureBitmap(VCardAttachment vCardAttachment) {
        // Uses the stored photo when a bitmap comes back from its path; otherwise the shared
        // avatar renderer builds one from the attachment.
        Bitmap bitmap =
            STWAttachmentManager.getInstance().getAttachmentBitmapFromPath(vCardAttachment.getContactPhotoUri());
        if (bitmap != null) {
            pictureView.setImageBitmap(bitmap);
        } else {
            bitmap = ContactAvatarRenderer.getInstance().createVCardAvatar(getContext(), vCardAttachment);
            pictureView.setImageBitmap(bitmap);
        }

    }

    public void setPictureBitmap(STWContactAttachment vCardAttachment) {
        Bitmap bitmap = BitmapUtil.loadBitmapFromUri(getContext(), vCardAttachment.getPhotoUri());
        if (bitmap != null) {
            pictureView.setImageBitmap(bitmap);
        } else {
            // no photo: draw the contact initials as a placeholder avatar
            ContactAvatarRenderer.getInstance();
            Context context = getContext();
            // The bitmap is 55 dp square with 22 dp text, so at density 2.0 it is 110 by 110
            // pixels and the text is 44 pixels.
            double density = context.getResources().getDisplayMetrics().density;
            double size = 55.0 * density;
            int width = (int) Math.ceil(size);
            int height = (int) Math.ceil(size);
            int textSize = (int) Math.ceil(density * 22.0);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint backgroundPaint = new Paint();
            backgroundPaint.setFlags(7);
            backgroundPaint.setColor(ColorResolver.getColor(context, 2131099789));
            // Fills the whole bitmap so the initials sit on a solid background.
            canvas.drawRect(0.0F, 0.0F, width, height, backgroundPaint);
            Paint textPaint = new Paint();
            textPaint.setColor(ProcessQueryHelper.resolveThemeColor(context, 2130969909, 2131099933));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(textSize);
            int x = canvas.getWidth() / 2;
            float centerY = canvas.getHeight() / 2;
            // Moves the baseline so the text is centred vertically. Ascent is negative, so with
            // ascent -40 and descent 10 in a 110-pixel bitmap, y is 55 + 15 = 70.
            int y = (int) (centerY - (textPaint.descent() + textPaint.ascent()) / 2.0F);
            String firstName = null;
            if (!StringUtils.isEmpty(vCardAttachment.getFirstName())) {
                firstName = vCardAttachment.getFirstName().trim();
            }
            String lastName = null;
            if (!StringUtils.isEmpty(vCardAttachment.getLastName())) {
                lastName = vCardAttachment.getLastName().trim();
            }
            char firstInitial;
            // Checks the trimmed name again, so a name made only of spaces gives no initial
            // instead of making charAt throw.
            if (firstName != null && !StringUtils.isEmpty(firstName)) {
                firstInitial = firstName.charAt(0);
            } else {
                firstInitial = '\0';
            }
            char lastInitial;
            if (lastName != null && !StringUtils.isEmpty(lastName)) {
                lastInitial = lastName.charAt(0);
            } else {
                lastInitial = '\0';
            }
            // When neither part gives an initial, the first character of the full name becomes the
            // single initial.
            if (firstInitial == '\0' && lastInitial == '\0' && !StringUtils.isEmpty(vCardAttachment.getName())) {
                firstInitial = vCardAttachment.getName().charAt(0);
            }
            // The order follows the reverse-name setting: first name a and last name b draw AB
            // normally and BA when reverse display is on, upper-cased in the default locale.
            canvas.drawText(STWContactManager.getInstance()
                    .isReverseContactNameDisplayEnabled(MainApplication.getContext())
                    ? ("" + lastInitial + firstInitial).toUpperCase(Locale.getDefault())
                    : ("" + firstInitial + lastInitial).toUpperCase(Locale.getDefault()), x, y, textPaint);
            canvas.save();
            canvas.restore();
            pictureView.setImageBitmap(bitmap);
        }

    }
}
