package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Movie
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.util.Pair
import android.view.LayoutInflater

import androidx.lifecycle.viewModelScope

import app.voip.audio.AudioRecordingConfigObserver
import cachecleanup.ProviderCacheCleaner
import callbackapi.OperationCallback
import callcontrol.CallControlViewModel
import app.features.CallFeature
import callmenu.buildCallMenu
import callrepository.CallRepositoryImpl

import com.dormeren.smartms.call.features.ambientListening.view.VoIPAmbientListeningView
import com.dormeren.smartms.call.features.livecall.activity.LiveCallActivity
import com.dormeren.smartms.call.features.meetingRoom.activities.SearchMeetingRoomActivity
import com.dormeren.smartms.call.features.meetingRoom.fragments.EditMeetingRoomFragment
import com.dormeren.smartms.contact.activity.DialerActivityKt
import com.dormeren.smartms.contact.activity.InviteExternalUserActivity
import com.dormeren.smartms.contact.activity.MBGroupSelectionActivity
import com.dormeren.smartms.contact.view.RecipientItemViewKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback
import com.dormeren.smartms.service.SmartMsMainService
import com.dormeren.smartms.voip.service.VoipMainManager

import databinding.RecipientItemBinding
import contact.DialerFragment
import foregroundnotification.ForegroundNotification
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import meetingroomsearch.MeetingRoomSearchAdapter
import okio.buffer
import picker.ItemPickerFragment
import pickerutil.PickerResultHandler
import recordingsession.RecordingSession
import servicenotification.NotificationIntents

/**
 * Deferred action selected by [type]; [value] is the object the action works on.
 */
class FormItem(
        @JvmField val value: Any?,
        @JvmField val type: Int
) : () -> Any? {

    /**
     * This constructor fixes type to 2, so invoke calls onSuccess on the callback.
     */
    constructor(callback: SettingsRequestCallback?, label: String) : this(callback, 2)

    /**
     * Each call re-runs the action. A value whose class does not match type fails with
     * ClassCastException, and branches with no result return Unit.
     */
    override fun invoke(): Any? {
        val target = value
        return when (type) {
            0 -> ContactItem.createFromWidget(target as WidgetItem)
            1 -> STWVCall.createLazyValue(target as STWVCall)
            // A null callback is allowed and does nothing.
            2 -> {
                (target as SettingsRequestCallback?)?.onSuccess()
                Unit
            }
            4 -> {
                (target as OperationCallback?)?.onSuccess()
                Unit
            }
            5 -> {
                val activity = target as LiveCallActivity
                val features = listOf(CallFeature.GO_TO_CONVERSATION, CallFeature.GEOLOCATION,
                        CallFeature.BROADCAST_VIDEO)
                val isActive = activity.liveCallViewModel.callState.isActive.value
                val isDispatcherAllowed = activity.liveCallViewModel.isDispatcherAllowed().value
                activity.buildCallMenu(features, isActive, isDispatcherAllowed,
                        (activity.liveCallViewModel.callRepository as CallRepositoryImpl).isSharingEnabled.value)
            }
            6 -> {
                val fragment = target as ItemPickerFragment
                val items = fragment.pickerResult?.items
                // The picker is dismissed and items delivered only when a result exists. Otherwise
                // it stays open.
                if (items != null) {
                    fragment.dismissPicker()
                    PickerResultHandler.deliverItems(fragment, items)
                }
                Unit
            }
            7 -> {
                val activity = target as DialerActivityKt
                if (activity.dialerMode != 5) {
                    activity.getDialerViewModel().reload()
                }
                Unit
            }
            8 -> {
                (target as InviteExternalUserActivity).submitInvitation()
                Unit
            }
            9 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("MBGroupSelectionActivity", "displaySearchView"),
                        "CONTACT", "awaitClose")
                (target as MBGroupSelectionActivity).mSearchContactView.setSearchListener(null)
                Unit
            }
            10 -> MeetingRoomSearchAdapter(target as SearchMeetingRoomActivity)
            11 -> {
                (target as DialerFragment).viewModel.reload()
                Unit
            }
            12 -> {
                // The cast rejects a wrong target, although the cleaner itself is not used
                // further.
                target as ProviderCacheCleaner
                ContactDataProvider.getInstance()
                ContactDataProvider.contactCache.reset()
                PhoneDataProvider.getInstance()
                PhoneDataProvider.cache.reset()
                PhoneDataProvider.idByInternationalNumber.clear()
                Unit
            }
            13 -> {
                val context: Context = target as SmartMsMainService
                val dismissIntent = NotificationIntents.createDismissIntent(context)
                val title = context.getString(2132018822)
                ForegroundNotification(context, 33, title, dismissIntent)
            }
            14 -> {
                I.o_2.r(target as EditMeetingRoomFragment).l(2131361882, null)
                Unit
            }
            15 -> {
                val view = target as RecipientItemViewKt
                val inflater = LayoutInflater.from(view.context)
                RecipientItemBinding.inflate(inflater, view, true)
            }
            16 -> {
                VoipMainManager.unregisterForAudioRecordingConfigChange(target as AudioRecordingConfigObserver)
                Unit
            }
            17 -> {
                val session = target as RecordingSession
                // Clearing the handle after close makes a second call do nothing.
                session.fileHandle?.close()
                session.fileHandle = null
                Unit
            }
            18 -> {
                val viewModel = target as CallControlViewModel
                // The refresh runs asynchronously, so invoke returns before it finishes. It is
                // cancelled when the view model is cleared.
                viewModel.viewModelScope.launch { viewModel.refreshState() }
                Unit
            }
            19 -> target as List<*>
            20 -> {
                val options = BitmapFactory.Options()
                val decoder = target as u2.d_2
                val imageSource = decoder.a
                val safeSource = W4.p_2(imageSource.h())
                val source = safeSource.buffer()
                // This is a bounds-only pass that fills outWidth, outHeight and outMimeType
                // without decoding pixels. peek() reads ahead without consuming, so the full
                // decode still starts at the first byte.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(source.peek().inputStream(), null, options)
                // Read errors from the wrapped source are held in b and rethrown after each pass,
                // so a read failure is not reported as bad image data.
                val boundsException = safeSource.b as Exception?
                if (boundsException != null) {
                    throw boundsException
                }
                options.inJustDecodeBounds = false

                // Decide from the policy whether the EXIF orientation is read at all.
                val mimeType = options.outMimeType
                // Ordinal 0 never reads EXIF, 1 reads it only for the listed MIME types, and 2
                // always reads it.
                val readExif = when (decoder.d.ordinal) {
                    0 -> false
                    1 -> mimeType != null && u2.n_2.a.contains(mimeType)
                    2 -> true
                    else -> throw NoWhenBranchMatchedException()
                }
                val exifData = if (readExif) {
                    val exif = k1.g_2(u2.k_2(source.peek().inputStream()))
                    val orientation = exif.d(1, "Orientation")
                    // These are EXIF orientation values. 2, 4, 5 and 7 are mirrored; 3 and 4
                    // rotate by 180, 5 and 8 by 270, 6 and 7 by 90. Any other value means no
                    // transform.
                    val flipped = orientation == 2 || orientation == 7 || orientation == 4 || orientation == 5
                    val rotation = when (exif.d(1, "Orientation")) {
                        3, 4 -> 180
                        5, 8 -> 270
                        6, 7 -> 90
                        else -> 0
                    }
                    u2.j_2(rotation, flipped)
                } else {
                    u2.j_2.c
                }
                val exifException = safeSource.b as Exception?
                if (exifException != null) {
                    throw exifException
                }

                options.inMutable = false
                val sdkInt = Build.VERSION.SDK_INT
                val requestOptions = decoder.b
                if (sdkInt >= 26) {
                    val colorSpace = requestOptions.c
                    if (colorSpace != null) {
                        options.inPreferredColorSpace = colorSpace
                    }
                }
                options.inPremultiplied = requestOptions.h
                val rotationDegrees = exifData.b
                var config = requestOptions.b
                val isFlipped = exifData.a
                // The flip and rotation are drawn through a Canvas into a new bitmap, so ARGB_8888
                // is used when no config is set or the check on it holds.
                if ((isFlipped || rotationDegrees > 0) && (config == null || q9.b_2.F(config))) {
                    config = Bitmap.Config.ARGB_8888
                }
                // RGB_565 is chosen only for JPEG, which carries no alpha. It halves memory, at 2
                // bytes per pixel instead of 4.
                if (requestOptions.g && config == Bitmap.Config.ARGB_8888
                        && options.outMimeType == "image/jpeg") {
                    config = Bitmap.Config.RGB_565
                }
                // A half-float source keeps RGBA_F16 on API 26 and up, unless a hardware bitmap
                // was requested.
                options.inPreferredConfig = if (sdkInt >= 26 && options.outConfig == Bitmap.Config.RGBA_F16
                        && config != Bitmap.Config.HARDWARE) Bitmap.Config.RGBA_F16 else config

                val metadata = imageSource.e()
                val context = requestOptions.a
                val size = requestOptions.d
                if (metadata !is u2.z_2 || size != E2.h_2.c) {
                    val outWidth = options.outWidth
                    val outHeight = options.outHeight
                    if (outWidth > 0 && outHeight > 0) {
                        // For 90 and 270 the sides are swapped, so sizing matches the displayed
                        // orientation. A 4000x3000 photo with orientation 6 is treated as
                        // 3000x4000.
                        val srcWidth = if (rotationDegrees != 90 && rotationDegrees != 270) outWidth else outHeight
                        val srcHeight = if (rotationDegrees != 90 && rotationDegrees != 270) outHeight else outWidth
                        val original = E2.h_2.c
                        val scale = requestOptions.e
                        val dstWidth = if (size == original) srcWidth else I2.f_2.f(size.a, scale)
                        val dstHeight = if (size == original) srcHeight else I2.f_2.f(size.b, scale)
                        // highestOneBit rounds the size ratio down to a power of two, the sample
                        // sizes BitmapFactory honours. A 4000x3000 source with a 1000x1000 target
                        // gives width 4 and height 2, since 3000/1000 is 3 and rounds down to 2.
                        val widthSample = Integer.highestOneBit(srcWidth / dstWidth)
                        val heightSample = Integer.highestOneBit(srcHeight / dstHeight)
                        // Ordinal 0 takes the smaller sample so both sampled sides stay at or
                        // above the target: 2, giving 2000x1500. Ordinal 1 takes the larger: 4,
                        // giving 1000x750.
                        var sampleSize = when (scale.ordinal) {
                            0 -> Math.min(widthSample, heightSample)
                            1 -> Math.max(widthSample, heightSample)
                            else -> throw NoWhenBranchMatchedException()
                        }
                        // A target larger than the source makes the ratio 0, and highestOneBit(0)
                        // is 0, so sampling is clamped to 1.
                        if (sampleSize < 1) {
                            sampleSize = 1
                        }
                        options.inSampleSize = sampleSize
                        val sample = sampleSize.toDouble()
                        val widthScale = dstWidth / (srcWidth / sample)
                        val heightScale = dstHeight / (srcHeight / sample)
                        // This is the residual scale after sampling. For 2000x1500 with ordinal 0,
                        // max(0.5, 0.667) is 0.667, giving 1333x1000, which covers the target. For
                        // 1000x750 with ordinal 1, min(1.0, 1.333) is 1.0.
                        var scaleFactor = when (scale.ordinal) {
                            0 -> Math.max(widthScale, heightScale)
                            1 -> Math.min(widthScale, heightScale)
                            else -> throw NoWhenBranchMatchedException()
                        }
                        // When f is set, the image is never enlarged past its sampled size.
                        if (requestOptions.f && scaleFactor > 1.0) {
                            scaleFactor = 1.0
                        }
                        options.inScaled = scaleFactor != 1.0
                        if (options.inScaled) {
                            if (scaleFactor > 1.0) {
                                // BitmapFactory scales by inTargetDensity/inDensity. Pinning one
                                // side to Int.MAX_VALUE keeps the ratio precise and in range. For
                                // 0.5, the target density is about 1073741824.
                                options.inDensity = (Int.MAX_VALUE / scaleFactor).roundToInt()
                                options.inTargetDensity = Int.MAX_VALUE
                            } else {
                                options.inDensity = Int.MAX_VALUE
                                options.inTargetDensity = (Int.MAX_VALUE * scaleFactor).roundToInt()
                            }
                        }
                    } else {
                        // Unknown or non-positive bounds mean no sampling and no scaling.
                        options.inSampleSize = 1
                        options.inScaled = false
                    }
                } else {
                    // With this metadata and the original size, the image is scaled from its
                    // stored density to the display density.
                    options.inSampleSize = 1
                    options.inScaled = true
                    options.inDensity = (metadata as u2.z_2).i
                    options.inTargetDensity = context.resources.displayMetrics.densityDpi
                }

                // use closes the source after the full decode. Earlier passes only peeked at it.
                val decoded = source.use { BitmapFactory.decodeStream(it.inputStream(), null, options) }
                val decodeException = safeSource.b as Exception?
                if (decodeException != null) {
                    throw decodeException
                }
                var bitmap: Bitmap = checkNotNull(decoded) {
                    "BitmapFactory returned a null bitmap. Often this means BitmapFactory could not decode the image data read from the input source (e.g. network, disk, or memory) as it's not encoded as a valid image format."
                }
                // This matches the bitmap density to the display, so BitmapDrawable does not
                // rescale it again.
                bitmap.density = context.resources.displayMetrics.densityDpi

                // Apply the EXIF flip and rotation to a new bitmap.
                if (isFlipped || rotationDegrees > 0) {
                    val matrix = Matrix()
                    val centerX = bitmap.width / 2.0f
                    val centerY = bitmap.height / 2.0f
                    if (isFlipped) {
                        matrix.postScale(-1.0f, 1.0f, centerX, centerY)
                    }
                    if (rotationDegrees > 0) {
                        matrix.postRotate(rotationDegrees.toFloat(), centerX, centerY)
                    }
                    val rect = RectF(0.0f, 0.0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                    matrix.mapRect(rect)
                    val left = rect.left
                    if (left != 0.0f || rect.top != 0.0f) {
                        matrix.postTranslate(-left, -rect.top)
                    }
                    val output = if (rotationDegrees != 90 && rotationDegrees != 270) {
                        Bitmap.createBitmap(bitmap.width, bitmap.height,
                                bitmap.config ?: Bitmap.Config.ARGB_8888)
                    } else {
                        Bitmap.createBitmap(bitmap.height, bitmap.width,
                                bitmap.config ?: Bitmap.Config.ARGB_8888)
                    }
                    Canvas(output).drawBitmap(bitmap, matrix, u2.m_2.a)
                    // The untransformed bitmap is recycled once copied, so only the output is
                    // returned.
                    bitmap.recycle()
                    bitmap = output
                }
                val drawable = BitmapDrawable(context.resources, bitmap)
                // The flag is true when the result was sampled or density-scaled.
                u2.g_2(drawable, options.inSampleSize > 1 || options.inScaled)
            }
            21 -> {
                val decoder = target as u2.s_2
                val imageSource = decoder.a
                // When c is set, the source is wrapped before buffering. Otherwise it is read as
                // is.
                val source = if (decoder.c) {
                    u2.p_2(imageSource.h()).buffer()
                } else {
                    imageSource.h()
                }
                val movie: Movie? = source.use { Movie.decodeStream(it.inputStream()) }
                // A null or zero-sized movie fails here with IllegalStateException.
                check(movie != null && movie.width() > 0 && movie.height() > 0) { "Failed to decode GIF." }
                val requestOptions = decoder.b
                // An opaque GIF uses RGB_565 when g is set. Otherwise ARGB_8888 replaces the
                // requested config when the B check holds.
                val config = if (movie.isOpaque && requestOptions.g) {
                    Bitmap.Config.RGB_565
                } else if (v4.d_2.B(requestOptions.b)) {
                    Bitmap.Config.ARGB_8888
                } else {
                    requestOptions.b
                }
                val drawable = w2.b_2(movie, config, requestOptions.e)
                val parameters = requestOptions.l
                V9.b_2.q(parameters.a["coil#repeat_count"])
                drawable.q = -1
                val entries = parameters.a
                V9.b_2.q(entries["coil#animation_start_callback"])
                V9.b_2.q(entries["coil#animation_end_callback"])
                V9.b_2.q(entries["coil#animated_transformation"])
                drawable.r = null
                drawable.s = G2.a_2.UNCHANGED
                drawable.t = false
                // The drawable is invalidated after its fields are reset, so the next draw uses
                // them.
                drawable.invalidateSelf()
                // GIF frames are never sampled, so the flag is always false.
                u2.g_2(drawable, false)
            }
            else -> {
                (target as VoIPAmbientListeningView).ambientAction?.invoke()
                Unit
            }
        }
    }
}
