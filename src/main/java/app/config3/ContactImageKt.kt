/*
 * Builds and loads contact avatars and other images into image views, mostly through
 * ImageLoadManager. Each loader packs its inputs into a positional ImageLoadRequest and enqueues
 * it. The contact paths choose between a photo URI, a fixed drawable resource, the default icon
 * bitmap, or a bitmap drawn on the spot by createInitialsBitmap, which gets its letters from
 * getInitials. displayContact is the main entry point: it tests the contact's kind and fields in a
 * fixed order and hands off to loadImageWithIcon or loadImageWithBitmap whenever a photo URI may
 * be present, with hasMobilePhone deciding the subscriber branch. Preview loading sizes the view
 * from SmartMSScreenInfo through fitDrawableToView.
 */
package app.config3

import com.dormeren.smartms.R

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.imageloader.ImageLoadManager
import app.imagerequest.ImageLoadRequest
import imagescale.ScaleMode
import app.imageloader.target.ImageTarget
import app.transform.BlurTransformation
import app.transform.ImageTransform
import app.util.ContactUtil
import app.util.StringUtils
import coil.load
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.account.STWUserAliasStatus
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRadioChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources
import com.dormeren.smartms.messaging.util.SmartMSScreenInfo
import com.dormeren.smartms.ui.view.BezelImageView
import java.util.Locale
import kotlin.math.ceil

/**
 * Loads uri into this view by queueing a request whose only transformation is a
 * BlurTransformation, with ScaleMode.FIT; nothing is returned, the work is only enqueued.
 */
fun ImageView.loadImage(context: Context, uri: Uri?) {
    val transformations = listOf<ImageTransform>(
        BlurTransformation()
    )
    val config = ImageLoadRequest(
        context, this, uri, null, null, null, null, null, transformations, false,
        null, null, ScaleMode.FIT, null, true, null, null
    )
    ImageLoadManager.enqueue(config)
}

/**
 * Delivers a bitmap for the contact to consumer. With a photo URI it comes later from the image
 * loader; without one it is drawn synchronously as an initials bitmap. A null contact only logs,
 * and consumer is never called.
 */
fun loadContactBitmap(
    contact: STWSingleContact?,
    context: Context,
    consumer: (bitmap: Bitmap) -> Unit
) {
    if (contact == null) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ImageLoader", "getContactBitmap"),
            "IMAGE_LOADER", "getContactBitmap : contact is null"
        )
        return
    }

    val drawableIcons = ContactUtil.getDefaultIconResources(context)

    val defaultIcon =
        BitmapDrawable(context.resources, drawableIcons.defaultBitmap)

    if (contact.photoUri != null) {
        // Only the first callback is wired: a loaded drawable is converted with toBitmap and
        // passed to consumer, while the other two callbacks are empty.
        val target = ImageTarget({ drawable -> consumer(drawable.toBitmap()) }, {}, {})
        val config = ImageLoadRequest(
            context, null, contact.photoUri, target, null, null, null, defaultIcon, emptyList(), false,
            null, null, ScaleMode.FIT, null, true, null, null
        )
        ImageLoadManager.enqueue(config)
    } else {
        // With no photo, the bitmap is drawn here on the calling thread and handed over at once.
        val bitmap = createInitialsBitmap(context, contact, drawableIcons)
        consumer(bitmap)
    }
}

/**
 * Draws a square bitmap 55 dp per side, filled with the resources' background colour, with the
 * contact's uppercase initials centred at 22 dp. Example: at density 2.0 the bitmap is 110 x 110
 * px and the text is 44 px; at density 1.5, ceil(82.5) gives 83 px per side and ceil(33.0) gives
 * 33 px text.
 */
fun createInitialsBitmap(
    context: Context,
    contact: STWContact,
    drawableIcons: DefaultContactIconResources
): Bitmap {

    val contactNameLargeTextSize = 22
    val screenDensity = context.resources.displayMetrics.density.toDouble()
    val screenWidth =
        ceil(55 * screenDensity).toInt()
    val screenHeight =
        ceil(55 * screenDensity).toInt()
    val contactLetterSize =
        ceil(contactNameLargeTextSize * screenDensity).toInt()

    val bitmap = Bitmap.createBitmap(
        screenWidth, screenHeight, Bitmap.Config.ARGB_8888
    )
    val contactBackgroundCanvas = Canvas(bitmap)

    val backgroundPaint = Paint()
    backgroundPaint.flags = Paint.ANTI_ALIAS_FLAG or
            Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG
    backgroundPaint.color = drawableIcons.backgroundColor.takeIf { it != 0 } ?: Color.TRANSPARENT
    contactBackgroundCanvas.drawRect(
        0f,
        0f,
        screenWidth.toFloat(),
        screenHeight.toFloat(),
        backgroundPaint
    )
    val contactText = Paint()
    // A text colour of 0 from the resources is replaced by black, so the letters stay visible on
    // the background.
    contactText.color = drawableIcons.textColor.takeIf { it != 0 } ?: Color.BLACK
    contactText.textAlign = Paint.Align.CENTER
    contactText.isAntiAlias = true
    contactText.textSize = contactLetterSize.toFloat()
    val xPos = contactBackgroundCanvas.width / 2
    // The baseline is the vertical centre minus half of (descent + ascent); ascent is negative, so
    // the baseline moves down until the glyphs sit centred. Example: height 110, ascent -40,
    // descent 10 gives 55 - (-30 / 2) = 70.
    val yPos = ((contactBackgroundCanvas.height / 2).toFloat() - (contactText.descent()
            + contactText.ascent()) / 2).toInt()
    val initials =
        getInitials(context, contact)

    contactBackgroundCanvas.drawText(
        initials, xPos.toFloat(), yPos.toFloat(), contactText
    )
    contactBackgroundCanvas.save()
    contactBackgroundCanvas.restore()

    return bitmap
}

// Uses the alias initial when only aliases are shown, otherwise the first and last name initials.
private fun getInitials(context: Context, contact: STWContact): String {
    // The alias is taken only from single contacts: subscribers use their alias field, and other
    // single contacts use displayName only when both name fields are null.
    if (contact is STWSingleContact) {
        val userAliasStatus = STWAccountManagerKt.getUserAliasStatus()
        val alias = if (contact is STWSubscriber) {
            contact.alias
        } else if (contact.firstName == null && contact.lastName == null) {
            contact.displayName
        } else {
            null
        }
        // Returns one uppercase letter early; a null or empty alias falls through to the name
        // initials even in alias-only mode.
        if (userAliasStatus == STWUserAliasStatus.ALIAS_ONLY && !alias.isNullOrEmpty()) {
            return alias.substring(0, 1)
                .uppercase(Locale.getDefault())
        }
    }


    var firstName: String? = null
    var lastName: String? = null

    // Names are read only for these type codes. The cast requires such contacts to be
    // STWSingleContact, otherwise it throws ClassCastException.
    if (contact.type in setOf(1, 6, 2, 3)) {
        val singleContact = contact as STWSingleContact
        if (!StringUtils.isEmpty(singleContact.firstName)) {
            // Trimming strips every leading and trailing character up to and including space, so "
            // ann " yields "ann"; a name made only of spaces becomes empty and is skipped by the
            // checks below.
            firstName = singleContact.firstName?.trim { it <= ' ' }
        }

        if (!StringUtils.isEmpty(singleContact.lastName)) {
            lastName = singleContact.lastName?.trim { it <= ' ' }
        }
    }

    // initial receives the first-name letter and displayName receives the last-name letter.
    var initial = ""
    var displayName = ""
    if (firstName != null && !StringUtils.isEmpty(firstName)) {
        initial = firstName.substring(0, 1)
    }
    if (lastName != null && !StringUtils.isEmpty(lastName)) {
        displayName = lastName.substring(0, 1)
    }
    // Falls back to the first letter of displayName only when neither name gave a letter, so a
    // contact without first or last name still gets one letter.
    if (StringUtils.isEmpty(initial) && StringUtils.isEmpty(displayName) && !StringUtils.isEmpty(contact.displayName)) {
        initial = contact.displayName!!.substring(0, 1)
    }

    // The order follows the reverse-display setting: first name "Ann" and last name "Lee" give
    // "AL", or "LA" when it is enabled. With no name at all the result is empty and the bitmap
    // shows no text.
    return if (STWContactApi.isReverseContactNameDisplayEnabled(context))
        (displayName + initial).uppercase(Locale.getDefault())
    else
        (initial + displayName).uppercase(Locale.getDefault())
}

/**
 * True only when the first phone found has phoneSubType 1. Subscribers contribute their single
 * phone and external contacts contribute their phone list. A null contact or any other kind logs a
 * warning and returns false, and an empty or null list also gives false.
 */
fun hasMobilePhone(contact: STWSingleContact?): Boolean {
    val phones : List<STWPhone>?
    if (contact == null) {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ContactUtilKt", "getContactPhones"),
            "VIDEO_STREAMING",
            "contact is null"
        )
        return false
    }
    if (contact is STWSubscriber) {
        // A fresh list, so a subscriber without a phone ends up with an empty list and yields
        // false below.
        phones = ArrayList()
        contact.phone?.let {
            (phones as ArrayList<STWPhone>).add(it)
        }
    } else if (contact is STWExternalContact) {
        phones = contact.phones
    } else {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ContactUtilKt", "getContactPhones"),
            "VIDEO_STREAMING",
            "contact is not valid"
        )
        return false
    }

    return phones?.firstOrNull()?.phoneSubType == 1L
}

/**
 * Queues uri into this view with resourceId given to the request in two positions and no
 * transformations.
 */
fun ImageView.loadImageWithPlaceholder(uri: Uri?, resourceId: Int) {
    val config = ImageLoadRequest(
        context, this, uri, null, resourceId, null, resourceId, null, emptyList(), true,
        null, null, ScaleMode.FIT, null, true, null, null
    )
    ImageLoadManager.enqueue(config)
}

/**
 * When uri is null, the resource id itself becomes the request's data, so the view still gets the
 * icon through the same loader path.
 */
fun Context.loadImageWithIcon(uri: Uri?, imageView: ImageView, resourceId: Int) {
    if (uri != null) {
        val config = ImageLoadRequest(
            this, imageView, uri, null, resourceId, null, resourceId, null, emptyList(), false,
            null, null, ScaleMode.FIT, null, true, null, null
        )
        ImageLoadManager.enqueue(config)
    } else {
        val config = ImageLoadRequest(
            this, imageView, resourceId, null, resourceId, null, resourceId, null, emptyList(), false,
            null, null, ScaleMode.FIT, null, true, null, null
        )
        ImageLoadManager.enqueue(config)
    }
}

/**
 * Works like loadImageWithIcon but with a bitmap wrapped as a BitmapDrawable. For a null uri the
 * drawable is the data; otherwise it sits in two other request positions next to the uri.
 */
fun Context.loadImageWithBitmap(uri: Uri?, imageView: ImageView, bitmap: Bitmap) {
    val bitmapDrawable = BitmapDrawable(resources, bitmap)
    if (uri != null) {
        val config = ImageLoadRequest(
            this, imageView, uri, null, null, bitmapDrawable, null, bitmapDrawable, emptyList(), false,
            null, null, ScaleMode.FIT, null, true, null, null
        )
        ImageLoadManager.enqueue(config)
    } else {
        val config = ImageLoadRequest(
            this, imageView, bitmapDrawable, null, null, bitmapDrawable, null, bitmapDrawable, emptyList(), false,
            null, null, ScaleMode.FIT, null, true, null, null
        )
        ImageLoadManager.enqueue(config)
    }
}

/**
 * Picks one image source by testing cases in order and stopping at the first match: a null
 * contact, an external contact with no photo and no names, a radio channel, then a subscriber or
 * directory contact with a mobile phone. Every other contact reaches the default chain at the end.
 */
fun ImageView.displayContact(contact: STWSingleContact?) {

    val defaultContactIconResources =
        ContactUtil.getDefaultIconResources(context)

    if (contact == null) {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ImageLoader", "display"),
            "IMAGE_LOADER",
            "display method : contact argument is null"
        )
        // load here is coil's ImageView extension, not ImageLoadManager.
        load(defaultContactIconResources.defaultBitmap)
        return
    }
    if (contact is STWExternalContact
        && contact.photoUri == null
        && TextUtils.isEmpty(contact.lastName) && TextUtils.isEmpty(contact.firstName)
    ) {
        val externalContactPlaceHolder = R.drawable.img_empty_person
        load(externalContactPlaceHolder)
        return
    }
    if (contact is STWRadioChannel) {
        val radioChanelPlaceHolder = R.drawable.img_broadcast
        load(radioChanelPlaceHolder)
        return
    }

    // Only guests get a border colour. It is applied only on the fall-through path below, because
    // the mobile-phone branch returns first.
    var borderColor: Int? = null
    if (contact is STWSubscriber || contact is STWContactDirectory) {

        if (contact.isGuest)
            borderColor = ContextCompat.getColor(context, R.color.bezelImageView_subscriberAccount_borderColor)

        val hasPhone = hasMobilePhone(contact)
        if (hasPhone) {
            if (contact.photoUri == null) {
                // A non-zero botResourceId takes priority over the initials bitmap, whether or not
                // a photo exists.
                if (defaultContactIconResources.botResourceId != 0) {
                    load(defaultContactIconResources.botResourceId)
                } else {
                    createInitialsBitmap(context, contact, defaultContactIconResources).run {
                        load(this)
                    }
                }
            } else {
                if (defaultContactIconResources.botResourceId != 0) {
                    context.loadImageWithIcon(contact.photoUri, this@displayContact, defaultContactIconResources.botResourceId)
                } else {
                    createInitialsBitmap(context, contact, defaultContactIconResources).run {
                        context.loadImageWithBitmap(contact.photoUri, this@displayContact, this)
                    }
                }
            }
            return
        }
    }
    // Only a BezelImageView takes a border; non-guests get 0.
    if (this is BezelImageView) {
        setBorder(borderColor ?: 0)
    }
    // Fallback order: the default bitmap if present, else a non-zero placeholder resource, else a
    // freshly drawn initials bitmap. Each is paired with the contact's photo URI, which may be
    // null.
    defaultContactIconResources.defaultBitmap?.run {
        context.loadImageWithBitmap(contact.photoUri, this@displayContact, this)
    } ?: run {
        defaultContactIconResources.placeHolderResourceId.takeIf {
            it != 0
        }?.run {
            context.loadImageWithIcon(contact.photoUri, this@displayContact, this)
        }
            ?: run {
                createInitialsBitmap(context, contact, defaultContactIconResources).run {
                    context.loadImageWithBitmap(contact.photoUri, this@displayContact, this)
                }
            }
    }
}

/**
 * Requests the image sized to the fixed picture width and the maximum preview height from
 * SmartMSScreenInfo, with ScaleMode.FILL and R.drawable.imgw_photo in the request.
 */
fun ImageView.loadPreviewImage(uri: Uri?) {
    val width = SmartMSScreenInfo.getInstance(context).picFixedWidth
    val height = SmartMSScreenInfo.getInstance(context).imageMaxPreviewHeight
    val config = ImageLoadRequest(
        context, this, uri, null, null, null, R.drawable.imgw_photo, null, emptyList(), true,
        width, height, ScaleMode.FILL, null, true, null, null
    )
    ImageLoadManager.enqueue(config)
}
/**
 * With a URI, the loaded drawable reaches fitDrawableToView through the target. Without one, the
 * resource drawable is sized the same way and then set by its id.
 */
fun ImageView.loadImageOrDrawable(uri: Uri?, resourceId: Int) {
    if (uri != null) {
        val target = ImageTarget({ drawable -> fitDrawableToView(drawable) }, {}, {})
        val config = ImageLoadRequest(
            context, null, uri, target, null, null, resourceId, null, emptyList(), true,
            null, null, ScaleMode.FIT, null, true, null, null
        )
        ImageLoadManager.enqueue(config)
    } else {
        ContextCompat.getDrawable(context, resourceId)?.run {
            fitDrawableToView(this)
        }
        setImageResource(resourceId)
    }
}
/**
 * Sizes the view to the fixed picture width and scales the height to keep the drawable's aspect
 * ratio, capped at picMaxHeight. Example: width 600 and a 400 x 300 drawable give 300 * 600 / 400
 * = 450; if picMaxHeight is 400, the height becomes 400 and CENTER_CROP trims the overflow.
 */
fun ImageView.fitDrawableToView(drawable: Drawable) {
    val maxPicWidth: Int = SmartMSScreenInfo.getInstance(context).picFixedWidth
    val maxHeight: Int = SmartMSScreenInfo.getInstance(context).picMaxHeight
    setMaxHeight(maxHeight)
    setMaxWidth(maxPicWidth)
    setMinimumWidth(maxPicWidth)
    val width: Int = SmartMSScreenInfo.getInstance(context).picFixedWidth
    // Integer arithmetic multiplies before dividing, so the result is truncated only once at the
    // end.
    var height: Int = drawable.intrinsicHeight * width / drawable.intrinsicWidth
    if (height > maxHeight) {
        height = maxHeight
    }
    // Requires the view to already have layout params; they are changed in place, and reassigning
    // them requests a new layout.
    val params: ViewGroup.LayoutParams = layoutParams
    params.height = height
    layoutParams = params
    scaleType = ImageView.ScaleType.CENTER_CROP
    setImageDrawable(drawable)
}
