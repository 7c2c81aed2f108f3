/*
 * Renders a square avatar bitmap for a vCard attachment: a solid background sized in
 * density-independent units, with up to two uppercase initials drawn centred on it. The initials
 * come from the first and last names, fall back to the contact name's first character when both
 * are blank, and swap order when the contact manager reports reverse name display. A lazily
 * created, class-locked singleton is also exposed.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;

import java.util.Locale;

import app.process.util.ProcessQueryHelper;
import android.util.LruCache;
import app.resources.ColorResolver;

public final class ContactAvatarRenderer {
    public static ContactAvatarRenderer instance;

    public static Bitmap createVCardAvatar(Context context, VCardAttachment vCardAttachment) {
        double density = context.getResources().getDisplayMetrics().density;
        // Both sizes are rounded up to whole pixels; at density 1.5 the side becomes ceil(82.5) =
        // 83 px and the text size ceil(33.0) = 33 px.
        int ceil = (int) Math.ceil(55.0d * density);
        int ceil2 = (int) Math.ceil(density * 22.0d);
        Bitmap createBitmap = Bitmap.createBitmap(ceil, ceil, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        paint.setFlags(3 | 4);
        paint.setColor(ColorResolver.getColor(context, R.color.picto_vcard_bg));
        canvas.drawRect(0.0f, 0.0f, ceil, ceil, paint);
        // With a null attachment the bitmap comes back as a plain background square with no text.
        if (vCardAttachment != null) {
            Paint paint2 = new Paint();
            paint2.setColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.globalTextColor, R.color.picto_vcard_letter_color));
            paint2.setTextAlign(Paint.Align.CENTER);
            paint2.setAntiAlias(true);
            paint2.setTextSize(ceil2);
            int width = canvas.getWidth() / 2;
            // Sets the baseline so the glyphs sit centred: ascent is negative and descent
            // positive, so with ascent -40 and descent 10 the baseline lands 15 px below the
            // vertical centre.
            int height = (int) ((canvas.getHeight() / 2) - ((paint2.descent() + paint2.ascent()) / 2.0f));
            String firstName = !StringUtils.isEmpty(vCardAttachment.getFirstName()) ? vCardAttachment.getFirstName().trim() : null;
            String lastName = !StringUtils.isEmpty(vCardAttachment.getLastName()) ? vCardAttachment.getLastName().trim() : null;
            // A (char) 0 marks a missing initial. It is left out of the drawn string below.
            char charAt = (firstName == null || StringUtils.isEmpty(firstName)) ? (char) 0 : firstName.charAt(0);
            char charAt2 = (lastName == null || StringUtils.isEmpty(lastName)) ? (char) 0 : lastName.charAt(0);
            // The contact name is used only when neither name yields an initial, and it supplies a
            // single letter, never two.
            if (charAt == 0 && charAt2 == 0 && !StringUtils.isEmpty(vCardAttachment.getContactName())) {
                charAt = vCardAttachment.getContactName().charAt(0);
            }
            String first = charAt == 0 ? "" : String.valueOf(charAt);
            String second = charAt2 == 0 ? "" : String.valueOf(charAt2);
            canvas.drawText(STWContactManager.getInstance().isReverseContactNameDisplayEnabled(MainApplication.getContext()) ? (second + first).toUpperCase(Locale.getDefault()) : (first + second).toUpperCase(Locale.getDefault()), width, height, paint2);
        }
        canvas.save();
        canvas.restore();
        return createBitmap;
    }

    public static ContactAvatarRenderer getInstance() {
        // The class lock means concurrent first calls create only one instance.
        synchronized (ContactAvatarRenderer.class) {
            if (instance == null) {
                ContactAvatarRenderer contactAvatarRenderer = new ContactAvatarRenderer();
                new LruCache<Object, Object>(512);
                new LruCache<Object, Object>(512);
                new LruCache<Object, Object>(512);
                instance = contactAvatarRenderer;
            }
        }
        return instance;
    }
}
