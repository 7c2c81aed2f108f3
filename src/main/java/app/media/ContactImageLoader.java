/*
 * Loads contact pictures into ImageViews through one shared instance obtained from getInstance.
 * display first puts an image on the view at once: a resource placeholder, a supplied default
 * bitmap or a generated initials icon. Then, depending on contact type, phone subtype and the
 * READ_CONTACTS permission, it starts a background load through loadBitmap, loadBitmapWithDefault
 * or ImageLoaderExtension. The two load methods share a path-keyed bitmap cache that cacheBitmap
 * adds to. Each running ImageLoadTask is tied to its view by a WeakBitmapDrawable, which
 * getBitmapWorkerTask reads back to cancel or keep an earlier task. The static helpers read photos
 * from the contacts provider or file storage and draw initials icons.
 */
package app.media;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Pair;
import android.widget.ImageView;

import kotlin.coroutines.EmptyCoroutineContext;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.data.provider.cache.SimpleCache;
import com.dormeren.smartms.lib.logger.Logger;

import app.account.AccountManager;
import app.di.PreferenceStore;
import app.storage.SecureFileStorage;
import config.AppResources;
import core.SdkEnvironment;
import profile.picture.ContactNameFormat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScopeKt;
import androidx.lifecycle.Lifecycle;

public final class ContactImageLoader {

    /**
     * Shared instance, created on the first getInstance call.
     */
    public static ContactImageLoader instance;
    /**
     * Bitmaps keyed by their path string; both load methods look here before starting a task, and
     * cacheBitmap adds entries.
     */
    public final SimpleCache lruBitmaps   = new SimpleCache<>(16, 512, 0.75F, true);
    /**
     * Decoded placeholder bitmaps keyed by their boxed resource id, so later loadBitmap calls
     * reuse a decoded placeholder instead of decoding the resource again; only the last
     * constructor flag differs from lruBitmaps.
     */
    public final SimpleCache resourceBitmaps   = new SimpleCache<>(16, 512, 0.75F, false);

    /**
     * Shows the contact picture, or a default picture or generated initials icon while it is missing or loading.
     *
     * @param lifecycle    lifecycle component from activity or fragment
     * @param contactPhone contact whose picture is shown
     * @param imageView    in which image should be set
     */
    public  void display(Context context, final Lifecycle lifecycle, ImageView imageView, final STWContact contactPhone, DefaultContactIconResources defaultContactIconResources) {
        if (imageView == null) {
            Logger.w(Pair.create("STWImageLoader", "display"), "APPLICATION",
                    "display method : imageview argument is null");
            return;
        }

        if (contactPhone == null) {
            Logger.w(Pair.create("STWImageLoader", "display"), "APPLICATION",
                    "display method : contact argument is null");
            return;
        }

        // isActive fails only for a null or DESTROYED lifecycle, so the view of a destroyed screen
        // is left untouched.
        if (!isActive(lifecycle)) {
            Logger.w(Pair.create("STWImageLoader", "display"), "APPLICATION", "lifecycle is invalid ");
            return;
        }
        // The id from getBotResourceId is used only on the type 1, phone subtype 1 path below; 0
        // means none, which switches that path to a generated initials icon.
        int placeHolderResId = defaultContactIconResources != null ? defaultContactIconResources.getBotResourceId() : 0;
        Bitmap defaultBitmap = null;

        // A type 1 contact whose phone has subtype 1 takes its own path and returns before the
        // generic defaults and the permission check: without a photo URI it shows the placeholder
        // or initials, otherwise it loads the photo through the path-keyed cache.
        if (contactPhone.getType() == 1) {
            final STWPhone phone = ((STWSubscriber) contactPhone).getPhone();
            if ((phone != null) && (1 == phone.getPhoneSubType())) {

                if (((STWSingleContact) contactPhone).getPhotoUri() == null) {
                    if (placeHolderResId != 0) {
                        imageView.setImageResource(placeHolderResId);
                    } else {
                        defaultBitmap = createDefaultContactIcon(context, contactPhone, defaultContactIconResources);
                        imageView.setImageBitmap(defaultBitmap);
                    }
                    return;
                } else {
                    if (placeHolderResId != 0) {
                        // loadBitmap decodes this resource as the placeholder and keeps it in
                        // resourceBitmaps.
                        loadBitmap(lifecycle, ((STWSingleContact) contactPhone).getPhotoUri().toString(), imageView, placeHolderResId);
                    } else {
                        defaultBitmap = createDefaultContactIcon(context, contactPhone, defaultContactIconResources);
                        // The initials bitmap is shown while loading and carries the load task.
                        loadBitmapWithDefault(lifecycle, ((STWSingleContact) contactPhone).getPhotoUri().toString(), imageView, defaultBitmap);
                    }
                    return;
                }
            }
        }

        int defaultDrawableRessourceId = 0;

        if (defaultContactIconResources != null) {
            defaultBitmap = defaultContactIconResources.getDefaultBitmap();
            defaultDrawableRessourceId = defaultContactIconResources.getPlaceHolderResourceId();
        }

        // Immediate image in priority order: supplied default bitmap, placeholder resource, then
        // generated initials; it stays visible whenever a check below returns early.
        if (defaultBitmap != null) {
            imageView.setImageBitmap(defaultBitmap);
        } else if (defaultDrawableRessourceId != 0) {
            imageView.setImageResource(defaultDrawableRessourceId);
        } else {
            imageView.setImageBitmap(createDefaultContactIcon(context, contactPhone, defaultContactIconResources));
        }


        // Permission is checked on the SDK application context, not the context argument, and only
        // type 3 contacts are stopped when it is missing.
        boolean isContactPermissionGranted = CommonUtil.checkPermissionGranted(SdkEnvironment.sdkState.context, Manifest.permission.READ_CONTACTS);
        if ((contactPhone.getType() == 3) && !isContactPermissionGranted) {
            Logger.d(Pair.create("STWImageLoader", "display"), "APPLICATION",
                    "Contact permission for marshmallow device not granted! => show default contact Picture");
            return;
        }

        // Types 1 to 3 without a photo URI keep the default, as does any URI whose string is
        // blank; only a non-blank URI reaches the loader.
        if (((contactPhone.getType() == 1) || (contactPhone.getType() == 2)
                || (contactPhone.getType() == 3))
                && (((STWSingleContact) contactPhone).getPhotoUri() == null)) {
            Logger.d(Pair.create("STWImageLoader", "display"), "APPLICATION",
                    "Contact null or haven't picture => show default contact");
        } else if (StringUtil.isBlank(((STWSingleContact) contactPhone).getPhotoUri().toString())) {
            Logger.d(Pair.create("STWImageLoader", "display"), "APPLICATION",
                    "show default contact");
        } else {
            Uri androidSystemIconUri = ((STWSingleContact) contactPhone).getPhotoUri();
            boolean isLifecycleActive = isActive(lifecycle);
            if (isLifecycleActive) {
                // defaultBitmap here is the one from DefaultContactIconResources, or null when
                // none was supplied, and is wrapped as the drawable the loader receives.
                BitmapDrawable mDefaultDrawable = new BitmapDrawable(context.getResources(), defaultBitmap);
                ImageLoaderExtension.launchLoad(imageView, androidSystemIconUri, mDefaultDrawable);
            }
        }
    }

    /**
     * True for every state from INITIALIZED upward, so only a null lifecycle or one in DESTROYED
     * counts as inactive.
     */
    public  static boolean isActive(Lifecycle lifecycle) {
        if (lifecycle == null) {
            return false;
        } else {
            return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED);
        }
    }

    /**
     * Shows the cached bitmap for path at once; otherwise shows the placeholder resource while an
     * ImageLoadTask loads path. With placeHolderResId 0 the WeakBitmapDrawable wraps a null bitmap
     * but still carries the task.
     */
    public void loadBitmap(Lifecycle lifecycle, String path, ImageView imageView, int placeHolderResId) {


        if (!isActive(lifecycle)) {
            return;
        }

        Bitmap bitmap = (Bitmap) lruBitmaps.get(path);
        if (bitmap != null) {
            Logger.d(Pair.create("STWImageLoader", "loadBitmap"), "APPLICATION",
                    " Bitmap retrieved from cache with path :" + path);
            imageView.setImageBitmap(bitmap);

        } else {
            Logger.d(Pair.create("STWImageLoader", "loadBitmap"), "APPLICATION",
                    " Bitmap not found in cache with path :" + path + " will be retrieved with asyncTask");
            Bitmap placeHolderBitmap = null;
            if (placeHolderResId != 0) {
                // The resource id is boxed so it can serve as the key in resourceBitmaps.
                Object data = placeHolderResId;
                placeHolderBitmap = (Bitmap) resourceBitmaps.get(data);
                if (placeHolderBitmap == null) {
                    placeHolderBitmap = BitmapFactory.decodeResource(SdkEnvironment.sdkState.context.getResources(),
                            placeHolderResId);
                    if (placeHolderBitmap != null) {
                        // Checked again before put, so an entry stored meanwhile by another call
                        // is kept rather than replaced.
                        if (resourceBitmaps.get(data) == null) {
                            resourceBitmaps.put(data, placeHolderBitmap);
                        }
                    }
                }
            }

            // a task already loading the same path is left running
            ImageLoadTask task = getBitmapWorkerTask(imageView);
            if (task != null) {
                String bitmapData = task.url;
                // A blank path, or a task for a different path, has the older task cancelled
                // before the view gets a new one.
                if (StringUtil.isBlank(path) || !bitmapData.equals(path)) {
                    task.cancel(true);
                } else {
                    return;
                }
            }

            final ImageLoadTask loadingTask = new ImageLoadTask(this, lifecycle, imageView);
            // Wrapping the placeholder with the new task ties the view to it before it starts, so
            // a later call finds it through getBitmapWorkerTask.
            imageView.setImageDrawable(new WeakBitmapDrawable(SdkEnvironment.sdkState.context.getResources(), placeHolderBitmap,
                    loadingTask));
            // THREAD_POOL_EXECUTOR lets several views load in parallel rather than one after
            // another on the default serial executor.
            loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        }
    }

    /**
     * Same flow as loadBitmap, but the placeholder is a bitmap the caller already has and nothing
     * is decoded from resources. Only a non-null defaultBitmap ties the new task to the view; with
     * null the view keeps its current drawable, and later calls cannot find this task.
     */
    public void loadBitmapWithDefault(Lifecycle lifecycle, String path, ImageView imageView, Bitmap defaultBitmap) {


        if (!isActive(lifecycle)) {
            return;
        }

        Bitmap bitmap = (Bitmap) lruBitmaps.get(path);
        if (bitmap != null) {
            Logger.d(Pair.create("STWImageLoader", "loadBitmap"), "APPLICATION",
                    " Bitmap retrieved from cache with path :" + path);
            imageView.setImageBitmap(bitmap);

        } else {
            Logger.d(Pair.create("STWImageLoader", "loadBitmap"), "APPLICATION",
                    " Bitmap not found in cache with path :" + path + " will be retrieved with asyncTask");

            // a task already loading the same path is left running
            ImageLoadTask task = getBitmapWorkerTask(imageView);
            if (task != null) {
                String bitmapData = task.url;
                if (StringUtil.isBlank(path) || !bitmapData.equals(path)) {
                    task.cancel(true);
                } else {
                    return;
                }
            }

            final ImageLoadTask loadingTask = new ImageLoadTask(this, lifecycle, imageView);
            if (defaultBitmap != null) {
                imageView.setImageDrawable(new WeakBitmapDrawable(SdkEnvironment.sdkState.context.getResources(), defaultBitmap,
                        loadingTask));
            }
            loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        }
    }

    /**
     * Tries three ways to open the photo, each failure swallowed so the next one runs: the contact
     * photo with high resolution preferred, the URI opened as a read-only asset file, then the URI
     * resolved through lookupContact. Returns null without READ_CONTACTS, when no stream opens, or
     * when decoding fails.
     */
    public static Bitmap getContactIconFromSystem(Context context, Uri contactUri) {
        // Permission is checked on the SDK application context; the context argument only supplies
        // the content resolver.
        Context appContext = SdkEnvironment.sdkState.context;
        boolean isContactPermissionGranted = CommonUtil.checkPermissionGranted(appContext, Manifest.permission.READ_CONTACTS);
        if (!isContactPermissionGranted) {
            Logger.w(Pair.create("STWImageLoader",
                    "getContactIconFromSystem"), "CONTACT", "Contact permission for marshmallow device not " +
                    "granted!");
            return null;
        }
        InputStream inStream = null;
        try {
            inStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri, true);
        } catch (Exception e) {
        }

        if (inStream == null) {
            try {
                inStream = context.getContentResolver().openAssetFileDescriptor(contactUri, "r").createInputStream();
            } catch (Exception e) {
            }
        }
        if (inStream == null) {
            try {
                Uri lookUpContactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), contactUri);
                inStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), lookUpContactUri, true);
            } catch (Exception e) {
            }
        }
        // The finally block closes the stream even if decoding throws; a close failure is ignored.
        if (inStream != null) {
            try {
                return BitmapFactory.decodeStream(inStream);
            } finally {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the file is absent, storage returns no stream, reading throws IOException
     * or the data is not a decodable image; the stream is closed even if decoding throws.
     */
    public static Bitmap loadBitmapFromPath(String path) {
        Bitmap bitmap = null;
        if (FileUtils.exists(path)) {
            try {
                SecureFileStorage secureFileStorage = new SecureFileStorage();
                InputStream fileInputStream = secureFileStorage.read(path);
                if (fileInputStream != null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(fileInputStream);
                    } finally {
                        fileInputStream.close();
                    }
                }
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    /**
     * Returns the task carried by the view's WeakBitmapDrawable. It returns null for a null view
     * or a view with no drawable, and the ClassCastException catch also turns any other drawable
     * class into null.
     */
    public static ImageLoadTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                Logger.w(Pair.create("STWImageLoader", "getBitmapWorkerTask"), "CONTACT",
                        "drawable is null");
                return null;
            }
            try {
                return (ImageLoadTask) ((WeakBitmapDrawable) drawable).imageRef.get();
            } catch (ClassCastException cce) {
                return null;
            }
        }
        return null;
    }

    /**
     * Keeps the first bitmap stored for a path, so a later call with the same path does not
     * replace it; the put runs while holding the cache's monitor.
     */
    public void cacheBitmap(String path, Bitmap bitmap) {

        Object data = lruBitmaps.get(path);
        if (data == null) {
            synchronized (lruBitmaps) {
                lruBitmaps.put(path, bitmap);
            }
        }
    }

    /**
     * The instance is created under the class lock, so concurrent first calls share one object.
     */
    public static ContactImageLoader getInstance() {

        synchronized (ContactImageLoader.class) {
            if (instance == null) {
                instance = new ContactImageLoader();
            }
        }
        return instance;
    }

    /**
     * Draws a square initials avatar with 55 dp sides and 22 dp text, rounded up to whole pixels.
     * For example, density 2.0 gives 110x110 px with 44 px text, and density 1.5 gives 83x83 px
     * (82.5 rounded up) with 33 px text. Returns null for a null contact.
     */
    public static Bitmap createDefaultContactIcon(Context ctx, STWContact contact, DefaultContactIconResources iconResources){

        if(contact == null){
            return null;
        }

        double density = ctx.getResources().getDisplayMetrics().density;

        int width = (int) Math.ceil(55.0 * density);
        int height = (int) Math.ceil(55.0 * density);
        int textSize = (int) Math.ceil(22.0 * density);

        String firstname = null;
        String lastname = null;

        Bitmap bmp = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);

        android.graphics.Canvas canvas = new Canvas(bmp);

        Paint p = new Paint();
        p.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Colour 0 is fully transparent in ARGB, so without iconResources the square has no
        // visible background while the text defaults to black.
        p.setColor(iconResources != null ? iconResources.getBackgroundColor() : 0);
        canvas.drawRect(0, 0, width, height, p);

        Paint paint = new Paint();
        paint.setColor(iconResources != null ? iconResources.getTextColor() : Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        String avatar = "";
        int xPos = (canvas.getWidth() / 2);
        // Centres the glyphs vertically: ascent is negative and descent positive, so subtracting
        // their mean moves the baseline below the middle; for example height 110, ascent -40 and
        // descent 10 give 55 - (-15) = 70.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;

        if(contact instanceof STWSubscriber) {
            ContactNameFormat contactNameFormat = AccountManager.INSTANCE.getAliasStatus();
            // Under ALIAS_ONLY, a subscriber with a non-empty alias gets only the alias's first
            // character, upper-cased in the default locale, and no name initials.
            if(contactNameFormat == ContactNameFormat.ALIAS_ONLY && ((STWSubscriber) contact).getAlias() != null && !((STWSubscriber) contact).getAlias().isEmpty()) {
                avatar = ((STWSubscriber) contact).getAlias().substring(0, 1);
                avatar = avatar.toUpperCase(Locale.getDefault());
                canvas.drawText(avatar, xPos, yPos, paint);
                canvas.save();
                canvas.restore();
                return bmp;
            }
        }

        // Only types 1 to 3 are read as single contacts; for other types both names stay null, and
        // the display-name fallback below decides the icon.
        if((contact.getType() == 1) || (contact.getType() == 2)
                || (contact.getType() == 3)) {
            final STWSingleContact aSingleContact = ((STWSingleContact) contact);
            // Blank names become null; the others are trimmed so a leading space does not become
            // the initial.
            firstname = StringUtil.isBlank(aSingleContact.getFirstName()) ? null : aSingleContact.getFirstName().trim();
            lastname = StringUtil.isBlank(aSingleContact.getLastName()) ? null : aSingleContact.getLastName().trim();
        }
        String firstChar = "";
        String lastChar = "";
        if (firstname != null && !StringUtil.isBlank(firstname)) {
            firstChar = firstname.substring(0, 1);
        }
        if ((lastname != null && !StringUtil.isBlank(lastname))) {
            lastChar = lastname.substring(0, 1);
        }

        // The display name is used only when neither name gave a character; if all three are blank
        // the avatar is empty and the square is drawn without text.
        if (StringUtil.isBlank(firstChar) && StringUtil.isBlank(lastChar) && !StringUtil.isBlank(contact.getDisplayName())) {
            firstChar = contact.getDisplayName().substring(0, 1);
        }

        // The preference, or the AppResources default when it is unset, sets the order: first name
        // "alpha" and last name "beta" give AB normally and BA when reversed.
        if (PreferenceStore.getPreferences(ctx).getBoolean("reverse_contact_name_display", AppResources.defaultReverseContactNameDisplay))
            avatar = (lastChar + firstChar).toUpperCase(Locale.getDefault());
        else
            avatar = (firstChar + lastChar).toUpperCase(Locale.getDefault());

        canvas.drawText(avatar, xPos, yPos, paint);
        canvas.save();
        canvas.restore();
        return bmp;
    }

    /**
     * Same drawing as createDefaultContactIcon but for a ContactItem: the alias rule applies to
     * every item with no type check, first and last names are always read, and the fallback is the
     * item's contact name.
     */
    public static Bitmap createDefaultItemIcon(Context ctx, ContactItem item, DefaultContactIconResources iconResources){

        if(item == null){
            return null;
        }

        double density = ctx.getResources().getDisplayMetrics().density;

        int width = (int) Math.ceil(55.0 * density);
        int height = (int) Math.ceil(55.0 * density);
        int textSize = (int) Math.ceil(22.0 * density);

        String firstname = null;
        String lastname = null;

        Bitmap bmp = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);

        android.graphics.Canvas canvas = new Canvas(bmp);

        Paint p = new Paint();
        p.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        p.setColor(iconResources != null ? iconResources.getBackgroundColor() : 0);
        canvas.drawRect(0, 0, width, height, p);

        Paint paint = new Paint();
        paint.setColor(iconResources != null ? iconResources.getTextColor() : Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        String avatar = "";
        int xPos = (canvas.getWidth() / 2);
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;
        ContactNameFormat contactNameFormat = AccountManager.INSTANCE.getAliasStatus();

        if(contactNameFormat == ContactNameFormat.ALIAS_ONLY && item.getAlias() != null && !item.getAlias().isEmpty()) {
            avatar = item.getAlias().substring(0, 1);
            avatar = avatar.toUpperCase(Locale.getDefault());
            canvas.drawText(avatar, xPos, yPos, paint);
            canvas.save();
            canvas.restore();
            return bmp;
        }
            firstname = StringUtil.isBlank(item.getFirstName()) ? null : item.getFirstName().trim();
            lastname = StringUtil.isBlank(item.getLastName()) ? null : item.getLastName().trim();

        String firstChar = "";
        String lastChar = "";
        if (firstname != null && !StringUtil.isBlank(firstname)) {
            firstChar = firstname.substring(0, 1);
        }
        if ((lastname != null && !StringUtil.isBlank(lastname))) {
            lastChar = lastname.substring(0, 1);
        }

        if (StringUtil.isBlank(firstChar) && StringUtil.isBlank(lastChar) && !StringUtil.isBlank(item.getContactName())) {
            firstChar = item.getContactName().substring(0, 1);
        }

        if (PreferenceStore.getPreferences(ctx).getBoolean("reverse_contact_name_display", AppResources.defaultReverseContactNameDisplay))
            avatar = (lastChar + firstChar).toUpperCase(Locale.getDefault());
        else
            avatar = (firstChar + lastChar).toUpperCase(Locale.getDefault());

        canvas.drawText(avatar, xPos, yPos, paint);
        canvas.save();
        canvas.restore();
        return bmp;
    }

}
