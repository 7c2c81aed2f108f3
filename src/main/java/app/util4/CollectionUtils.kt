package app.util4

import D.V_2
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.ImageFormat
import android.graphics.Path
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.Looper
import android.util.Pair
import android.util.Rational
import android.util.Size
import androidx.camera.core.internal.utils.ImageUtil
import com.dormeren.smartms.lib.core.api_ktx.contact.model.PhoneMapper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.service.ServiceEvent
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel
import com.dormeren.smartms.schedulingcore.logger.Logger as SchedulingLogger
import app.contact.InternalContactApi
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import app.data.entity.ContactEntity
import app.data.entity.PhonesEntity
import database.DatabaseProvider
import app.di.PreferenceStore
import app.entity.ServiceOrderEntity
import app.feature.FeatureAvailability
import app.media.StringUtil
import app.network.ServerUrlProvider
import app.scheduling.work.ActionResult
import app.scheduling.work.ResultStatus
import app.session.UserSession
import kotlinx.coroutines.suspendCancellableCoroutine
import utils.EmergencyCallUtils
import java.io.ByteArrayOutputStream
import java.lang.reflect.Method
import java.nio.BufferUnderflowException
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashSet

fun pn.w_2.toJavaClass(): Class<*>? {
    val c = q().l().classFromDescriptor() ?: return null
    if (!pn.a0_2.e(this)) {
        return c
    }

    val descriptor = bn.h_2.f(this) ?: return null
    return if (pn.a0_2.e(descriptor) || wm.h_2.F(descriptor)) {
        null
    } else {
        c
    }
}

fun zm.j_2?.classFromDescriptor(): Class<*>? {
    // Returns null when the descriptor does not qualify. A qualifying descriptor whose class
    // cannot be found throws instead of returning null.
    if (this !is zm.e_2 || !bn.h_2.b(this)) return null
    val descriptor = this

    return tm.w0_2.j(this)
        ?: throw Cn.D_2(
            "Class object for the class " + descriptor.name + " cannot be found (classId=" + fn.e_2.f(
                descriptor as zm.g_2
            ) + ")"
        )
}


fun ensureMainThread() {
    val actual = Looper.myLooper()
    val expected = Looper.getMainLooper()

    // A thread without a looper has a null myLooper(), so it fails this check as well.
    if (expected != actual) {
        throw IllegalStateException("Must be called from the main thread.")
    }
}

/**
 * Convenience method to convert a YUV_420_888 CameraX image to JPEG.
 */
@Throws(ImageUtil.CodecFailedException::class)
fun V_2.convertYuvToJpeg(crop: Rect?, quality: Int, rotation: Int): ByteArray {

    // Anything other than format 35 is rejected before any plane is touched. Planes 0, 1 and 2 are
    // then read as Y, U and V.
    if (Z() != 35) {
        throw java.lang.IllegalArgumentException(
            "Incorrect image format of the input image proxy: " + Z()
        )
    }

    val planes = g()
    val yPlane = planes[0]
    val uPlane = planes[1]
    val vPlane = planes[2]

    var yBuffer = yPlane.i()
    val uBuffer = uPlane.i()
    val vBuffer = vPlane.i()

    // Buffers may already have been read, so reading restarts at byte 0 of each plane.
    yBuffer.rewind()
    uBuffer.rewind()
    vBuffer.rewind()

    val ySize = yBuffer.remaining()

    var position = 0
    // The array holds the whole Y buffer plus w*h/2 chroma bytes. For 640x480 with no row padding
    // that is 307200 + 153600 = 460800 bytes. When rows are padded, ySize exceeds w*h and the tail
    // of the array is left unused.
    val nv21 = ByteArray(ySize + getWidth() * getHeight() / 2)

    // Add the full y buffer to the array. If rowStride > 1, some padding may be skipped.
    for (row in 0 until getHeight()) {
        // Only `width` bytes per row are copied, so any row padding is dropped from the output.
        yBuffer.get(nv21, position, getWidth())
        position += getWidth()
        // Moves to the start of the next row: position - width + rowStride. With width 640 and
        // rowStride 704, 64 padding bytes are skipped. The result is clamped to ySize because the
        // last row may have no trailing padding, and position() past the limit would throw.
        yBuffer.position(
            Math.min(ySize, yBuffer.position() - getWidth() + yPlane.l())
        )
    }

    val chromaHeight = getHeight() / 2
    val chromaWidth = getWidth() / 2
    val vRowStride = vPlane.l()
    val uRowStride = uPlane.l()
    val vPixelStride = vPlane.k()
    val uPixelStride = uPlane.k()

    // Interleave the u and v frames, filling up the rest of the buffer. Use two line buffers to
    // perform faster bulk gets from the byte buffers.
    val vLineBuffer = ByteArray(vRowStride)
    // Each line buffer is sized to its row stride. The bulk get is capped at remaining() because
    // the final chroma row can be shorter than a full stride.
    val uLineBuffer = ByteArray(uRowStride)
    for (row in 0 until chromaHeight) {
        vBuffer.get(vLineBuffer, 0, Math.min(vRowStride, vBuffer.remaining()))
        uBuffer.get(uLineBuffer, 0, Math.min(uRowStride, uBuffer.remaining()))
        var vLineBufferPosition = 0
        var uLineBufferPosition = 0
        // Bytes are written V then U, as NV21 requires. Stepping by pixel stride reads every
        // sample: with stride 2 every other byte is skipped, with stride 1 bytes are adjacent.
        for (col in 0 until chromaWidth) {
            nv21[position++] = vLineBuffer[vLineBufferPosition]
            nv21[position++] = uLineBuffer[uLineBufferPosition]
            vLineBufferPosition += vPixelStride
            uLineBufferPosition += uPixelStride
        }
    }

    val yuvImage =
        YuvImage(nv21, ImageFormat.NV21, getWidth(), getHeight(), null)

    val output = ByteArrayOutputStream()
    // Compress the JPEG and store EXIF data.
    val exif = I.k_2(ByteOrder.BIG_ENDIAN)
    val attributes = exif.a
    exif.c("Orientation", 1.toString(), attributes)
    exif.c("XResolution", "72/1", attributes)
    exif.c("YResolution", "72/1", attributes)
    exif.c("ResolutionUnit", 2.toString(), attributes)
    exif.c("YCbCrPositioning", 1.toString(), attributes)
    exif.c("Make", Build.MANUFACTURER, attributes)
    exif.c("Model", Build.MODEL, attributes)
    H()?.d(exif)
    exif.d(rotation)
    exif.c("ImageWidth", getWidth().toString(), attributes)
    exif.c("ImageLength", getHeight().toString(), attributes)

    val makers = Collections.list(I.j_2(exif))

    if (!makers[1].isEmpty()) {
        // [exposureProgramTag] Default to UNDEFINED(0).
        exif.b("ExposureProgram", 0.toString(), makers)

        // [exifVersionTag] Default to EXIF 2.30 version.
        exif.b("ExifVersion", "0230", makers)
        // [componentsConfigurationTag] Default to (1,2,3,0) that represents (Y,Cb,Cr,-) for
        // the uncompressed data.
        exif.b("ComponentsConfiguration", "1,2,3,0", makers)

        // [meteringModeTag] Default to UNKNOWN(0).
        exif.b("MeteringMode", 0.toString(), makers)

        // [lightSourceTag] Default to UNKNOWN(0).
        exif.b("LightSource", 0.toString(), makers)

        // [flashpixVersionTag] Default to FlashPix version 1.0.
        exif.b("FlashpixVersion", "0100", makers)

        // [focalPlaneResolutionUnitTag] Default to INCHES(2).
        exif.b(
            "FocalPlaneResolutionUnit",
            2.toString(),
            makers
        )

        // [fileSourceTag] Default to DSC(3).
        exif.b("FileSource", 3.toString(), makers)

        // [sceneTypeTag]. Default to DIRECTLY_PHOTOGRAPHED(1).
        exif.b("SceneType", 1.toString(), makers)

        // [customRenderedTag] Default to NORMAL_PROCESS(0).
        exif.b("CustomRendered", 0.toString(), makers)

        // [sceneCaptureTypeTag] Default to STANDARD(0).
        exif.b("SceneCaptureType", 0.toString(), makers)

        // [contrastTag] Default to NORMAL(0).
        exif.b("Contrast", 0.toString(), makers)

        // [saturationTag] Default to NORMAL(0).
        exif.b("Saturation", 0.toString(), makers)

        // [sharpnessTag] Default to NORMAL(0).
        exif.b("Sharpness", 0.toString(), makers)
    }

    if (!makers[2].isEmpty()) {
        // [gpsVersionIDTag] Default to "2.3.0.0".
        exif.b("GPSVersionID", "2300", makers)
        // [gpsSpeedRefTag] Default to "K" that represent the unit - km/h
        exif.b("GPSSpeedRef", "K", makers)
        // [gpsTrackRefTag] [gpsImgDirectionRefTag] [gpsDestBearingRefTag] Default to "T", that
        // represent true direction (as opposed to "M" = magnetic direction)
        exif.b("GPSTrackRef", "T", makers)
        exif.b("GPSImgDirectionRef", "T", makers)
        exif.b("GPSDestBearingRef", "T", makers)
        // [gpsDestDistanceRefTag] Default to "K" that represent the unit - km
        exif.b("GPSDestDistanceRef", "K", makers)
    }


    val exif230Attributes = I.l(exif.b, makers)

    var exifInterface = I.m_2(output, exif230Attributes)

    // A null crop encodes the whole frame.
    val rect = crop ?: Rect(0, 0, getWidth(), getHeight())
    // compressToJpeg reports failure by returning false. That is turned into CodecFailedException,
    // so callers handle one exception type.
    if (!yuvImage.compressToJpeg(rect, quality, exifInterface)) {
        throw ImageUtil.CodecFailedException("YuvImage failed to encode jpeg.")
    }
    return output.toByteArray()
}

/**
 * Valid element indexes are 0 until size. A negative size is only reported when index is
 * non-negative, and then as IllegalArgumentException rather than IndexOutOfBoundsException.
 */
fun checkElementIndex(index: Int, size: Int) {
    if (index < 0 || index >= size) {
        throw IndexOutOfBoundsException(badElementIndex(index, size))
    }
}

private fun badElementIndex(index: Int, size: Int): String {
    return if (index < 0) {
        I.o_2.H("%s (%s) must not be negative", "index", index)
    } else if (size < 0) {
        throw IllegalArgumentException("negative size: $size")
    } else  // index >= size
    {
        I.o_2.H("%s (%s) must be less than size (%s)", "index", index, size)
    }
}

/**
 * A valid range has 0 <= start <= end <= size, so (size, size) is an allowed empty range.
 */
fun checkPositionIndexes(start: Int, end: Int, size: Int) {
    if (start < 0 || end < start || end > size) {
        throw IndexOutOfBoundsException(badPositionIndexes(start, end, size))
    }
}

/**
 * Reported in a fixed order: start out of range first, then end, then end before start.
 */
private fun badPositionIndexes(start: Int, end: Int, size: Int): String {
    if (start < 0 || start > size) {
        return badPositionIndex(start, size, "start index")
    }
    if (end < 0 || end > size) {
        return badPositionIndex(end, size, "end index")
    }
    // end < start
    return I.o_2.H(
        "end index (%s) must not be less than start index (%s)",
        end, start
    )
}

fun badPositionIndex(index: Int, size: Int, desc: String): String {
    return if (index < 0) {
        I.o_2.H("%s (%s) must not be negative", desc, index)
    } else if (size < 0) {
        throw IllegalArgumentException("negative size: $size")
    } else  // index > size
    {
        I.o_2.H(
            "%s (%s) must not be greater than size (%s)",
            desc,
            index,
            size
        )
    }
}

/**
 * An empty b returns a unchanged, even when a is null. A null a returns b itself, not a copy. A
 * LinkedHashSet a is modified in place, so the caller's set changes. Any other a is copied, which
 * drops duplicates and keeps first-seen order.
 */
fun mergeCollections(a: Collection<Any?>?, b: Collection<Any?>): Collection<Any?>? {
    return when {
        b.isEmpty() -> a
        a == null -> b
        a is LinkedHashSet<Any?> -> a.apply { addAll(b) }
        else -> LinkedHashSet(a).apply { addAll(b) }
    }
}


abstract class ServiceEventCallback {

    abstract fun onError(error: Throwable)

    abstract fun onServiceEvent(event: ServiceEvent)

    companion object {
        const val SUCCESS = 0
    }
}


fun mergeLists(list: List<Any?>?, list2: List<Any?>?): ArrayList<Any?>? {
    // Null only when both inputs are null. Duplicates are removed across and within both lists,
    // keeping first occurrence: [a, b, b] + [b, c] gives [a, b, c].
    if (list == null && list2 == null) return null

    val set = LinkedHashSet<Any?>()

    if (list != null) {
        set.addAll(list)
    }
    if (list2 != null) {
        set.addAll(list2)
    }

    val newList = ArrayList(set)

    return newList
}

/**
 * Null stays null. Otherwise a new HashSet is returned, so later changes do not reach the
 * receiver.
 */
fun Set<Any?>?.toHashSet(): HashSet<Any?>? {
    return this?.let { HashSet(it) }
}

fun getCurrentUserPhone(context: Context): STWPhone? {
    val phoneNumber = UserSession.instance.getPhoneNumber(context)


    // No stored number means no phone. This also avoids a lookup or insert keyed on an empty
    // value.
    if (phoneNumber.isNullOrEmpty()) {
        return null
    }


    var phonesEntity =
        DatabaseProvider.getDatabase(context).phoneDaoEntity.getPhoneByInternationalNumber(
            phoneNumber
        )
    if (phonesEntity != null) {
        return PhoneMapper.toSTWPhone(phonesEntity)
    }

    if (phoneNumber.isEmpty()) {
        return null
    }
    phonesEntity =
        DatabaseProvider.getDatabase(context).phoneDaoEntity.getPhoneByInternationalNumber(
            phoneNumber
        )

    if (phonesEntity == null) {
        // If no row exists for the user's own number, one is inserted with fixed defaults before
        // mapping. After this point the entity is never null.
        phonesEntity = PhonesEntity(
            null, 0L, 0, phoneNumber, 1L, null, 0L, 0L, 0L, 0L, null, null, null, null, -1L, null,
            -1L, null, null, null, 0L, null, null, 0L, 0L, 1L, null, null, null, 0L, 0L, 1L
        )
        DatabaseProvider.getDatabase(context).phoneDaoEntity.insert(phonesEntity)
    }

    return PhoneMapper.toSTWPhone(phonesEntity)


}

fun getOrCreatePhone(
    context: Context,
    number: String,
    name: String?,
    isSubscriber: Boolean
): STWPhone? {
    // An empty number never reaches the database.
    if (number.isEmpty()) {
        return null
    }
    val phoneWithContactEntity =
        DatabaseProvider.getDatabase(context).phoneDaoEntity.getPhoneWithContactByInternationalNumber(number)

    if (phoneWithContactEntity != null) {
        val phoneEntity = phoneWithContactEntity.phonesEntity
        var needUpdate = false
        // fqdn is filled only while empty and a non-empty name is given. An existing value is
        // never overwritten.
        if (phoneEntity.fqdn.isNullOrEmpty()) {
            if (!name.isNullOrEmpty()) {
                phoneEntity.fqdn = name
                needUpdate = true
            }
        }
        // mgmType is only ever raised to 1 here. Passing isSubscriber = false never clears it.
        if (phoneEntity.mgmType != 1L) {
            if (isSubscriber) {
                phoneEntity.mgmType = 1L
                needUpdate = true
            }
        }
        val contactEntity = phoneWithContactEntity.contactEntity
        if (contactEntity != null) {
            val contactInfo = InternalContactApi.getContactFromSmartMSContactDB(number)
            if (contactInfo != null) {
                var needContactUpdate = false
                // A non-empty alias replaces fullName on every call, not just the first.
                if (!contactInfo.alias.isNullOrEmpty()) {
                    contactEntity.fullName = contactInfo.alias
                    needContactUpdate = true
                }
                if (phoneEntity.mgmType != 1L) {
                    if (isSubscriber) {
                        phoneEntity.mgmType = 1L
                        contactEntity.subscriberType = 1L
                        DatabaseProvider.getDatabase(context).phoneDaoEntity.update(phoneEntity)
                        needContactUpdate = true
                    }
                }
                if (needContactUpdate) {
                    DatabaseProvider.getDatabase(context).contactDao.updateContact(contactEntity)
                }
            }
        } else {
            val contactInfo = InternalContactApi.getContactFromSmartMSContactDB(
                number
            )

            if (contactInfo != null) {
                // The contact reuses the phone's systemContactId when set. Otherwise the group
                // default id is written back to the phone, and the phone is saved at the end
                // through needUpdate.
                var contactId = phoneEntity.systemContactId
                if (contactId == null) {
                    contactId = ContactDataProviderKt.generateTemporaryContactId(context)
                    phoneEntity.systemContactId = contactId
                    needUpdate = true
                }

                // Create the contact from the subscriber found in the search cache
                val joinedName = listOfNotNull(
                    contactInfo.firstName?.trim(),
                    contactInfo.lastName?.trim()
                ).joinToString(" ")
                val newContact = ContactEntity(
                    id = contactId,
                    displayName = if (joinedName.isEmpty()) number else joinedName,
                    sortName = StringUtil.normalize(joinedName) ?: "",
                    sortKey = contactInfo.sortKey,
                    source = "launch",
                    subscriberType = if (isSubscriber) 1L else 0L,
                    isFavorite = 0L,
                    isVisible = 1L,
                    status = contactInfo.status,
                    email = contactInfo.email,
                    position = contactInfo.position,
                    firstName = contactInfo.firstName,
                    lastName = contactInfo.lastName,
                    userAvailability = contactInfo.userAvailability,
                    userReachability = contactInfo.userReachability,
                    operationalStatusId = contactInfo.operationalStatusId,
                    isGuest = if (contactInfo.isGuest) 1L else 0L,
                    alias = contactInfo.alias
                )
                if (DatabaseProvider.getDatabase(context).contactDao.insertContact(newContact) < 0L) {
                    Logger.w(
                        Pair.create("PhoneDataProviderKt", "getOrCreatePhone"),
                        "PHONE|PHONE_DB_OPERATION",
                        "failed to insert the contact retrieved from search cache related to the existing phone with number $number"
                    )
                } else {
                    // The search cache entry is dropped only after a successful insert, so a
                    // failed insert can be retried on a later call.
                    InternalContactApi.searchCache.remove(number)
                }
            }
        }
        // All phone field changes above are saved with this single update.
        if (needUpdate) {
            DatabaseProvider.getDatabase(context).phoneDaoEntity.update(phoneEntity)
        }
        return PhoneMapper.toSTWPhone(phoneEntity)
    } else {
        val contactInfo = InternalContactApi.getContactFromSmartMSContactDB(number)
        var systemContactID: Long? = null
        if (contactInfo != null) {
            systemContactID = ContactDataProviderKt.generateTemporaryContactId(context)
        }
        val phoneEntity = PhonesEntity(
            systemContactId = systemContactID,
            mgmType = if (isSubscriber) 1L else 0L,
            internationalNumber = number,
            isValid = 1L,
            fqdn = name,
            hidden = 1L,
            userReachability = if (contactInfo != null && contactInfo.userReachability == 0L)
                0L else 1L,
            operationalStatusId = contactInfo?.operationalStatusId ?: 0L,
            userConnectedStatus = if (contactInfo != null && !contactInfo.userConnectedStatus)
                0L else 1L,
        )

        val phoneId =
            DatabaseProvider.getDatabase(context).phoneDaoEntity.insert(
                phoneEntity
            )
        // A failed phone insert returns null and skips contact creation.
        if (phoneId < 0) {
            Logger.w(
                Pair.create("PhoneDataProviderKt", "getOrCreatePhone"),
                "PHONE|PHONE_DB_OPERATION",
                "failed to insert phone with number $number"
            )
            return null
        }
        if (contactInfo != null) {
            val joinedName = listOfNotNull(
                contactInfo.firstName?.trim(),
                contactInfo.lastName?.trim()
            ).joinToString(" ")
            val newContact = ContactEntity(
                id = phoneEntity.systemContactId,
                displayName = if (joinedName.isEmpty()) number else joinedName,
                sortName = StringUtil.normalize(joinedName) ?: "",
                sortKey = contactInfo.sortKey,
                source = "launch",
                subscriberType = if (isSubscriber) 1L else 0L,
                isFavorite = 0L,
                isVisible = 1L,
                status = contactInfo.status,
                email = contactInfo.email,
                position = contactInfo.position,
                firstName = contactInfo.firstName,
                lastName = contactInfo.lastName,
                userAvailability = contactInfo.userAvailability,
                userReachability = contactInfo.userReachability,
                operationalStatusId = contactInfo.operationalStatusId,
                isGuest = if (contactInfo.isGuest) 1L else 0L,
                alias = contactInfo.alias
            )
            if (DatabaseProvider.getDatabase(context).contactDao.insertContact(newContact) < 0L) {
                Logger.w(
                    Pair.create("PhoneDataProviderKt", "getOrCreatePhone"),
                    "PHONE|PHONE_DB_OPERATION",
                    "failed to insert the contact retrieved from search cache related to the number $number"
                )
            } else {
                InternalContactApi.searchCache.remove(number)
            }
        }
        return PhoneMapper.toSTWPhone(phoneEntity)
    }
}


/**
 * Performs the remote/local get operation
 *
 * @param fetchRemoteDataSource Supplier that fetches the created remote data source
 * @param fetchRemoteData Supplier that fetches data from remote data source (FSM).
 * @return the corresponding ServiceOrderEntity object representing the service order otherwise null
 */
suspend fun performGetOperation(
    fetchRemoteDataSource: suspend () -> ActionResult,
    fetchRemoteData: suspend (remoteDataSource: Any) -> ActionResult
): Any? {

    SchedulingLogger.info("DataAccessStrategy",
        "performGetOperation: Get remote data source")
    val remoteDataSourceResult = fetchRemoteDataSource()

    if (remoteDataSourceResult.status == ResultStatus.SUCCESS) {
        SchedulingLogger.info("DataAccessStrategy",
            "performGetOperation: Get service order from FSM")
        // A SUCCESS result must carry data, or !! throws. The same rule applies to the other
        // data-source calls below.
        val result = fetchRemoteData(remoteDataSourceResult.data!!)

        when(result.status){
            ResultStatus.SUCCESS ->{
                SchedulingLogger.info("DataAccessStrategy",
                    "performGetOperation: Add or Update service order in local DB")
                // Returns an entity only for SUCCESS with data, which must be a ServiceOrderModel.
                // ERROR, other statuses and data-source failure all yield null.
                return if (result.data != null) {
                    (result.data as ServiceOrderModel).toEntity()
                } else null
            }
            ResultStatus.ERROR ->{
                SchedulingLogger.info("DataAccessStrategy",
                    "performGetOperation: Get Service Order failed")
                return null
            }
            else -> {}
        }

    }else {
        SchedulingLogger.warning("DataAccessStrategy",
            "performGetOperation: Cannot create data source")
    }
    return null
}


/**
 * Performs the Update remote/local operation
 *
 * @param fetchRemoteData Supplier that fetches data from remote data source .
 * @param updateRemoteDataSource Function that takes the remote data source and updates the service order.
 * @param saveLocally Function that saves data locally.
 * @return the corresponding ServiceOrderEntity object representing the updated service order otherwise null
 */
suspend fun performUpdateOperation(
    fetchRemoteData: suspend () -> ActionResult,
    updateRemoteDataSource: suspend ((remoteData: Any) -> ActionResult),
    saveLocally: suspend (ServiceOrderModel) -> Unit
): ServiceOrderEntity? {

    SchedulingLogger.info("DataAccessStrategy",
        "performUpdateOperation: get remote data source")
    val remoteDataSourceResult = fetchRemoteData()


    if (remoteDataSourceResult.status == ResultStatus.SUCCESS) {
        SchedulingLogger.info("DataAccessStrategy",
            "performUpdateOperation: update service order from FSM")
        val result = updateRemoteDataSource(remoteDataSourceResult.data!!)
        when (result.status) {
            ResultStatus.SUCCESS -> {
                SchedulingLogger.info("DataAccessStrategy",
                    "performUpdateOperation: Update service order in local DB")

                if (result.data != null) {
                    // The local save runs before conversion. If it throws, nothing is returned.
                    // SUCCESS without data falls through to null.
                    saveLocally(result.data as ServiceOrderModel)
                    return (result.data as ServiceOrderModel).toEntity()
                }

            }
            ResultStatus.ERROR -> {
                SchedulingLogger.info("DataAccessStrategy",
                    "performUpdateOperation: Update Service Order failed")
                return null
            }
            else -> {}

        }
    } else {
        SchedulingLogger.warning("DataAccessStrategy",
            "performUpdateOperation: Cannot create data source")
    }
    return null
}


/**
 * Performs the reject remote/local operation
 *
 * @param fetchRemoteData Supplier that fetches data from remote data source .
 * @param rejectRemotely Function that takes the remote data source and rejects the service order.
 * @param deleteLocally Function that deletes data locally.
 * @param onSuccess Action performed after the local deletion.
 * @return the result holding the rejected service order, or an error result
 */
suspend fun performRejectOperation(
        fetchRemoteData: suspend () -> ActionResult,
        rejectRemotely: suspend ((remoteData: Any) -> ActionResult),
        deleteLocally: suspend ((ServiceOrderEntity) -> Unit),
        onSuccess: suspend () -> Unit
):
        ActionResult {
    SchedulingLogger.info("DataAccessStrategy",
            "performRejectOperation: get remote data source")
    val remoteDataSourceResult = fetchRemoteData()
    return if (remoteDataSourceResult.status == ResultStatus.SUCCESS) {
        SchedulingLogger.info("DataAccessStrategy",
                "performRejectOperation: reject service on FSM")
    val result = rejectRemotely(remoteDataSourceResult.data!!)
    when (result.status) {
        ResultStatus.SUCCESS -> {
            SchedulingLogger.info("DataAccessStrategy",
                    "performRejectOperation: Delete the rejected service from local DB")
            // deleteLocally and then onSuccess run only when the reject succeeded and returned
            // data. Otherwise an ERROR result is returned.
            if (result.data != null) {
                val serviceOrder =
                        (result.data as ServiceOrderModel).toEntity()
                deleteLocally(serviceOrder)
                onSuccess()
                ActionResult(ResultStatus.SUCCESS,serviceOrder,null)
            } else ActionResult(ResultStatus.ERROR, null,"error : "+result.message)
        }
        ResultStatus.ERROR -> {
            SchedulingLogger.info("DataAccessStrategy",
                    "performRejectOperation: Reject Service Order failed")
            // An ERROR result must carry a message, or !! throws.
            ActionResult(ResultStatus.ERROR, null,result.message!!)
        }
        else -> ActionResult(ResultStatus.ERROR,null,"Cannot create data source")

    }
}
    else ActionResult(ResultStatus.ERROR,null,"Cannot create data source")
}

/**
 * tries to fetch updated data from an API and if failed
 * fallback data should be returned.
 *
 * @param fallbackDataSupplier Action that fetches the fall back data
 * @param fetchRemoteDataSource Action that fetches the created remote data source
 * @param fetchRemoteData Action that fetches data from the remote data source
 * @param updateValues Action that refreshes data and save it in the database
 * @return the corresponding fallback object
 */
suspend fun performGetFromExternalApi(
    fallbackDataSupplier: () -> Any?,
    fetchRemoteDataSource: suspend () -> ActionResult,
    fetchRemoteData: suspend (remoteDataSource: Any) -> ActionResult,
    updateValues: suspend (Any) -> Unit
): ActionResult {

    val remoteDataSource = fetchRemoteDataSource()

    if (remoteDataSource.status == ResultStatus.SUCCESS) {
        SchedulingLogger.info("DataAccessStrategy",
            "performGetOperation: try to retrieve data from external API")
        val result = fetchRemoteData(remoteDataSource.data!!)
        return if (result.status == ResultStatus.SUCCESS) {
            SchedulingLogger.info("DataAccessStrategy",
                "performGetOperation: new data received from external API")
            // updateValues runs before fallbackDataSupplier, so the SUCCESS result carries the
            // freshly stored values.
            updateValues(result.data!!)
            ActionResult(ResultStatus.SUCCESS,fallbackDataSupplier(),null)
        } else {
            SchedulingLogger.warning("DataAccessStrategy",
                "performGetOperation: Failed o retrieve data from external API  : " + result.message)
            // Failures still return fallback data, but the failing result's message must be
            // non-null.
            ActionResult(ResultStatus.ERROR,fallbackDataSupplier(),result.message!!)
        }
    } else {
        SchedulingLogger.warning("DataAccessStrategy",
            "performGetOperation: Failed to create remote DataSource")
        return ActionResult(ResultStatus.ERROR,fallbackDataSupplier(),remoteDataSource.message!!)
    }

}

fun getDeviceConfigurationUrl(): String? {

    // A null base URL gives a null result.
    val url = ServerUrlProvider.getBaseUrl() ?: return null

    // Spaces are removed so model and build display each form one path segment; RELEASE is not
    // stripped. A model "A B" becomes "AB". The result is base +
    // "/get_device_configuration/<model>/<release>/<display>".
    val model = Build.MODEL.replace(" ", "")
    val deviceVersion = Build.VERSION.RELEASE
    val version = Build.DISPLAY.replace(" ", "")


    url
        .append("/get_device_configuration")
        .append("/")
        .append(model)
        .append("/")
        .append(deviceVersion)
        .append("/")
        .append(version)

    Logger.d(
        Pair.create("GetDeviceConfigurationRequest", "execute"),
        "NETWORK|HTTP",
        "model = $model, os version  = $deviceVersion, firmware = $version"
    )
    return url.toString()
}

fun isOneToOneOrAdhocCallEnabled(): Boolean =
    EmergencyCallUtils.getCallSettings().run {
        // Requires service availability plus at least one of four call options. Both preference
        // flags default to false when unset.
        FeatureAvailability.isServiceAvailable(context) &&
                (PreferenceStore.getInstance(context).getBoolean(
                    "EnabledOneToOneCall",
                    false
                ) || isPrearrangedCallEnabled()
                || PreferenceStore.getInstance(context).getBoolean(
                    "EnabledAdhocCall",
                    false
                ) || isBroadcastCallEnabled())
    }

/**
 * Suspends until the lifecycle reaches at least the STARTED state.
 */
suspend fun androidx.lifecycle.Lifecycle.awaitStarted() {
    // Returns immediately when already at least STARTED, without registering an observer.
    if (b() >= androidx.lifecycle.z_2.STARTED) {
        return
    }
    // Kept outside the suspend block so finally can remove the same observer.
    var observer: androidx.lifecycle.K_2? = null
    try {
        suspendCancellableCoroutine<Unit> { continuation ->
            val startObserver = I2.c_2(continuation)
            observer = startObserver
            a(startObserver)
        }
    } finally {
        // Runs on completion, failure and cancellation, so the observer is always detached.
        observer?.let { c(it) }
    }
}

fun isMessagingEnabled(): Boolean =
    EmergencyCallUtils.getCallSettings().run {
        // Requires service availability plus at least one messaging flag, each defaulting to
        // false.
        FeatureAvailability.isServiceAvailable(context) &&
                (PreferenceStore.getInstance(context).getBoolean(
                    "EnabledOneToOneMessage",
                    false
                ) || PreferenceStore.getInstance(context).getBoolean(
                    "EnabledPrearrangedMessage",
                    false
                ) || PreferenceStore.getInstance(context).getBoolean("EnabledAdhocMessage", false))
    }

/**
 * Computes the centered crop rectangle of the given size that matches the aspect ratio,
 * or null when the aspect ratio is missing or invalid.
 */
fun computeCropRect(size: Size, aspectRatio: Rational?): Rect? {
    // toFloat() <= 0 rejects zero and negative ratios. NaN (0/0) compares false there, so it needs
    // its own check.
    if (aspectRatio == null || aspectRatio.toFloat() <= 0.0f || aspectRatio.isNaN()) {
        Y8.m_2.X("ImageUtil")
        return null
    }
    var width = size.width
    var height = size.height
    val widthF = width.toFloat()
    val heightF = height.toFloat()
    val numerator = aspectRatio.numerator
    val denominator = aspectRatio.denominator
    var left = 0
    val top: Int
    // If the target is wider than the image, the full width is kept and the height is cut. For
    // 4000x3000 at 16/9: newHeight = round(4000/16*9) = 2250, top = 375, giving Rect(0, 375, 4000,
    // 2625).
    if (aspectRatio.toFloat() > widthF / heightF) {
        val newHeight = Math.round(widthF / numerator * denominator)
        top = (height - newHeight) / 2
        height = newHeight
    } else {
        // Otherwise the full height is kept and the width is cut. For 4000x3000 at 1/1: newWidth =
        // 3000, left = 500, giving Rect(500, 0, 3500, 3000).
        val newWidth = Math.round(heightF / denominator * numerator)
        left = (width - newWidth) / 2
        width = newWidth
        top = 0
    }
    return Rect(left, top, width + left, height + top)
}

fun Any?.unboxInlineClass(descriptor: zm.c_2): Any? {
    if (descriptor is app.descriptors.model.I_2 && bn.h_2.d(descriptor as app.descriptors.model.S_2)) {
        return this
    }
    // Returns the value unchanged when no underlying type or class is found. Otherwise
    // "unbox-impl" is invoked reflectively on this, which must then be a non-null instance of that
    // class.
    val unboxMethod = descriptor.getInlineUnderlyingType()?.toJavaClass()?.getUnboxMethod(descriptor)
        ?: return this
    return unboxMethod.invoke(this)
}

fun zm.c_2.getInlineUnderlyingType(): pn.w_2? {
    val getterContinuationMethod = D0()
    val setterValueParameter = y0()
    // D0() takes precedence over y0(). Null is returned only when both are null.
    return when {
        getterContinuationMethod != null -> {
            getterContinuationMethod.type
        }
        setterValueParameter != null -> {
            when (this) {
                is zm.i_2 -> {
                    setterValueParameter.type
                }
                else -> {
                    // Otherwise fall back to the type of the containing class.
                    (l_3() as? zm.e_2)?.n()
                }
            }
        }
        else -> null
    }
}

fun Class<*>.getUnboxMethod(descriptor: zm.c_2): Method =
    try {
        // getDeclaredMethod finds only methods declared on this class itself, not inherited ones.
        // A missing method is rethrown as Cn.D_2 naming both the class and the descriptor.
        getDeclaredMethod("unbox-impl")
    } catch (e: NoSuchMethodException) {
        throw Cn.D_2(
            "No unbox method found in inline class: $this (calling $descriptor)"
        )
    }

fun um.e_2.wrapInlineClassCall(
    descriptor: zm.s_2,
    isDefault: Boolean
): um.e_2 {
    // Any one of these conditions forces wrapping. The last one is skipped when the receiver is
    // um.d_2.
    val needsWrapping = bn.h_2.a(descriptor) ||
            descriptor.n0().any { bn.h_2.c((it as Cm.Z_2).type) } ||
            descriptor.returnType?.let { bn.h_2.c(it) } == true ||
            (this !is um.d_2 && descriptor.getInlineUnderlyingType()?.let { bn.h_2.c(it) } == true)

    return if (needsWrapping) {
        um.u_2(this, descriptor, isDefault)
    } else {
        this
    }
}

fun resizeFloatArray(
    infoArray: FloatArray,
    newSize: Int
): FloatArray {
    // A negative newSize throws. Shrinking truncates and growing pads with 0f: [1, 2, 3] to 2
    // gives [1, 2], and to 5 gives [1, 2, 3, 0, 0].
    if (newSize < 0) {
        throw IllegalArgumentException()
    }
    val oldSize: Int = infoArray.size
    if (oldSize < 0) {
        throw ArrayIndexOutOfBoundsException()
    }
    val arrayTemp = FloatArray(newSize)
    System.arraycopy(
        infoArray, 0, arrayTemp, 0,
        Math.min(newSize, oldSize)
    )
    return arrayTemp
}

fun parsePathNodes(def: String): Array<C0.i_2> {
    val res: MutableList<C0.i_2> = ArrayList()
    var valueStartIndex = 0

    // Starts at 1 so the first command letter is not taken as the end of an empty segment.
    var i = 1
    while (i < def.length) {
        // Advance to the next command letter; 'e' and 'E' belong to exponents.
        while (i < def.length) {
            val c = def[i]
            // 'e' and 'E' are never treated as commands because they appear inside exponents such
            // as 1e-3.
            if ((c in 'A'..'Z' || c in 'a'..'z') && c != 'e' && c != 'E') {
                break
            }
            i++
        }
        // A segment runs from one command letter up to the next. value[0] is always the command
        // letter and its numbers start at index 1.
        val value = def.substring(valueStartIndex, i).trim { it <= ' ' }
        if (value.isNotEmpty()) {
            val array: FloatArray
            if (value[0] != 'z' && value[0] != 'Z') {
                try {
                    val valueSize = value.length
                    // value.length is an upper bound on the count of numbers, since each needs at
                    // least one char. The array is trimmed with resizeFloatArray afterwards.
                    val results = FloatArray(valueSize)
                    var arrayIndex = 0

                    // Parse the float array from the value string
                    var charStartIndex = 1
                    while (charStartIndex < valueSize) {
                        var prevIsExponent = false
                        var seenDot = false
                        var newCharFound = false
                        var endWithNegOrDot = false
                        var charEndIndex = charStartIndex
                        while (charEndIndex < value.length) {
                            val char = value[charEndIndex]
                            when (char) {
                                ' ' -> {
                                    prevIsExponent = false
                                    newCharFound = true
                                }
                                'E', 'e' -> prevIsExponent = true
                                ',' -> {
                                    prevIsExponent = false
                                    newCharFound = true
                                }
                                '-' -> {
                                    // A '-' that is not the first char nor follows an exponent starts a new number.
                                    if (charEndIndex != charStartIndex && !prevIsExponent) {
                                        // The '-' belongs to the next number, so the next number
                                        // starts at it rather than after it. "M10-5.5.5" yields
                                        // 10, -5.5 and .5.
                                        newCharFound = true
                                        endWithNegOrDot = true
                                    }
                                    prevIsExponent = false
                                }
                                '.' -> {
                                    // A second '.' starts a new number, e.g. 9.8.4
                                    if (!seenDot) {
                                        seenDot = true
                                    } else {
                                        // A second '.' also starts a new number, and that '.' is
                                        // kept as its first char.
                                        newCharFound = true
                                        endWithNegOrDot = true
                                    }
                                    prevIsExponent = false
                                }
                                else -> prevIsExponent = false
                            }
                            if (newCharFound) {
                                break
                            }
                            charEndIndex++
                        }
                        // Adjacent separators such as ", " give an empty span, which is skipped.
                        if (charStartIndex < charEndIndex) {
                            results[arrayIndex++] = value.substring(charStartIndex, charEndIndex).toFloat()
                        }
                        charStartIndex = if (endWithNegOrDot) {
                            charEndIndex
                        } else {
                            charEndIndex + 1
                        }
                    }
                    array = resizeFloatArray(results, arrayIndex)
                } catch (e: NumberFormatException) {
                    // Any malformed number fails the whole parse, and the offending segment is
                    // included in the message.
                    throw RuntimeException("error in parsing \"$value\"", e)
                }
            } else {
                // 'z'/'Z' take no arguments, so any text after them in the segment is ignored.
                array = FloatArray(0)
            }
            res.add(C0.i_2(value[0], array))
        }
        valueStartIndex = i
        i++
    }
    // Handles a command letter that is the last char, as in "M0 0z". The main loop exits before
    // building that one-char segment, so it is added here with no arguments.
    if (i - valueStartIndex == 1 && valueStartIndex < def.length) {
        val node = C0.i_2(
            def[valueStartIndex],
            FloatArray(0)
        )
        res.add(node)
    }
    return res.toTypedArray()
}

fun createPath(
    pathData: String
): Path {
    val p = Path()
    val nodes: Array<C0.i_2> = parsePathNodes(pathData)
    // Only failures in C0.i_2.b are rewrapped with pathData. Exceptions from parsePathNodes above
    // propagate unchanged.
    try {
        C0.i_2.b(nodes, p)
    } catch (e: RuntimeException) {
        throw RuntimeException("Error in parsing $pathData", e)
    }
    return p
}

/**
 * @param source The array of PathNodes to be duplicated.
 */
fun copyPathNodes(source: Array<C0.i_2>): Array<C0.i_2> {
    // Builds a new array of the same length, with one C0.i_2 constructed from each source element.
    return Array<C0.i_2>(source.size) { i ->
        C0.i_2(source[i])
    }
}

fun findCameraId(lensFacing: Int): Int {
    val numCameras = Camera.getNumberOfCameras()
    // With no cameras the result is -1.
    if (numCameras == 0) {
        return -1
    }

    var cameraId = 0
    // A negative lensFacing picks the first back-facing camera. If none is found, cameraId stays
    // 0, which is the first camera.
    if (lensFacing < 0) { // Negative implies any lens facing value
        for (i in 0 until numCameras) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(i, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i
                break
            }
        }
    } else {
        // A non-negative value is used directly as a camera index, not compared with a facing
        // constant. Out-of-range values return -1.
        cameraId = lensFacing
    }

    if (cameraId < numCameras) {
        return cameraId
    } else {
        return if (lensFacing < 0) { // Negative implies any lens facing value
            0 // Return the first camera.
        } else {
            -1 // Invalid
        }
    }
}

fun getWrappedDb(refHolder: L1.d_2, sqLiteDatabase: SQLiteDatabase): L1.c_2 {
    // The cached wrapper is reused while its database equals sqLiteDatabase. Otherwise a new
    // wrapper replaces the holder's reference.
    var database = refHolder.a
    // Reuse the wrapper only while it still wraps the same database
    if (database == null || database.a != sqLiteDatabase) {
        database = L1.c_2(sqLiteDatabase)
        refHolder.a = database
    }
    return database
}

fun isFlashAvailable(
    cameraCharacteristics: w.s_2
): Boolean {
    var available: Boolean?
    try {
        // A BufferUnderflowException while reading the key counts as no flash. A missing value
        // (null) also yields false.
        available = cameraCharacteristics.b(
            CameraCharacteristics.FLASH_INFO_AVAILABLE
        )
    } catch (e: BufferUnderflowException) {
        if (z.k_2.a.n(z.p_2::class.java) != null) {
            Y8.m_2.X("FlashAvailability")
            String.format(
                "Device is known to throw an exception while checking flash availability. " +
                    "Flash is not available. [Manufacturer: %s, Model: %s, API Level: %d].",
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.SDK_INT
            )
        } else {
            Y8.m_2.X("FlashAvailability")
            String.format(
                "Exception thrown while checking for flash availability on device not known " +
                    "to throw exceptions during this check. Please file an issue at " +
                    "https://issuetracker.google.com/issues/new?component=618491&template" +
                    "=1257717 with this error message [Manufacturer: %s, Model: %s, API " +
                    "Level: %d].\n" +
                    "Flash is not available.",
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.SDK_INT
            )
        }
        available = false
    }

    if (available == null) {
        Y8.m_2.X("FlashAvailability")
    }

    return available ?: false
}

inline fun filterValidEntries(list: ArrayList<`in`.n_2?>): yn.f_2<`in`.n_2> {

    val res = yn.f_2<`in`.n_2>()

    // Null entries and entries equal to `in`.m_2.b are both dropped; order is otherwise kept.
    for (value in list) {
        if (value != null) {
            if(value != `in`.m_2.b) res.add(value)
        }
    }

    return res
}
