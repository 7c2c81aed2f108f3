/*
 * Runs several unrelated jobs from one class, and every job reads the shared target field cast to
 * the type it needs. The singleton's target is a map of template UUID to queued version.
 * retryDownloadTemplates selects templates whose downloaded_version differs from version, caches
 * them, and then either waits for the network or hands each one to downloadTemplate.
 * downloadTemplate records the version in the map and starts a binary download.
 * updateDownloadedTemplate writes the version that arrived back to the database. Other instances
 * hold a GaloisField for Reed-Solomon correction in decode, or an ArrayList, latch, Event,
 * DrawerLayout, date picker, Timer, SyncTask, Class or cue list for the matching member.
 */
package app.template.download

import androidx.core.view.accessibility.AccessibilityViewCommand
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.Subtitle
import com.facebook.react.uimanager.events.Event.EventAnimationDriverMatchSpec
import com.facebook.react.uimanager.events.Event
import math.galois.GaloisPoly
import com.google.zxing.common.reedsolomon.ReedSolomonException
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.data.item.TemplateItem
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.internal_ktx.attachement.reciever.AttachmentAutoDeletionReceiver
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.map.ISearchLocation
import com.dormeren.smartms.ui.view.mybusiness.CustomDatePiker
import app.db2.DatabaseManager
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.google.android.exoplayer2.util.Assertions
import dialogs.DialogHelper
import math.galois.GaloisField
import app.storage.SecureFileStorage
import java.io.FileNotFoundException
import java.net.MalformedURLException
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Timer
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import net.gotev.uploadservice.BinaryDownloadRequest
import handlers.TemplateUrlProvider
import device2.NetworkComponent
import device2.NetworkManager
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import core.SdkEnvironment
import app.contacts.LocalDao
import app.mybusiness.helper.MyBusinessFileStorage
import com.dormeren.smartms.lib.core.data.provider.AudioOutputItemBinding
import app.mybusiness.widgets.DateRangeListener
import app.mybusiness.widgets.SwitchListener
import app.contact.tasks.SyncTask
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import app.media.FileUtils
import app.util.StringUtils

/**
 * An instance works only for the members whose cast matches what its constructor stored. Any other
 * member fails on its cast, or on a !! when the cast is nullable and target is null.
 */
class TaskExecutor : OnCompleteListener<Any?>,
    ObjectConstructor<Any?>, Subtitle, EventAnimationDriverMatchSpec, AccessibilityViewCommand,
    SwitchListener {

    companion object {
        @JvmField
        var instance: TaskExecutor? = null

        /**
         * Lazily creates the shared instance with kind 0, so its target is the LinkedHashMap that
         * downloadTemplate uses. The null check and the assignment sit inside the class lock, so
         * concurrent first callers do not each build an instance.
         */
        @JvmStatic
        fun getInstance(): TaskExecutor {
            synchronized(TaskExecutor::class.java) {
                if (instance == null) {
                    instance = TaskExecutor(0, false)
                }
            }
            return instance!!
        }

        /**
         * Writes the given version into the template's downloaded_version column.
         * retryDownloadTemplates selects rows where downloaded_version <> version, so a template
         * written here with its current version drops out of that query.
         */
        @JvmStatic
        fun updateDownloadedTemplate(context: Context?, version: Int, templateUUID: String?) {
            Logger.d(
                Pair.create("TemplateDownloadManager", "updateTemplate"),
                "MY_BUSINESS|TEMPLATE",
                "template file [templateUUID:$templateUUID,version: $version] successfully downloaded, start update database"
            )

            val template = DataProvider.getInstance().getTemplateByUuid(templateUUID)
            // An unknown UUID leaves the database untouched and only logs a warning. Otherwise the
            // ContentValues carry just downloaded_version, so no other column is passed to
            // updateTemplate.
            if (template != null) {
                val cv = ContentValues()
                cv.put("downloaded_version", version)
                DataProvider.getInstance().updateTemplate(context, template, cv)
            } else {
                Logger.w(
                    Pair.create("TemplateDownloadManager", "updateTemplate"),
                    "MY_BUSINESS|TEMPLATE",
                    "could not find template with UUID : $templateUUID"
                )
            }
        }
    }

    /**
     * Shared state for every member; its type is set by the constructor that ran, and each method
     * casts it back.
     */
    @JvmField
    var target: Any? = null

    /**
     * Stores any object as target, for the types the other constructors never build. Examples are
     * a GaloisField for decode, a CountDownLatch for onComplete, a Timer for cancelAutoDeletion,
     * or a SyncTask for the sync finishers.
     */
    constructor(target: Any?) {
        this.target = target
    }

    // Kind 2 holds a thread pool, any other kind a map of queued template versions.
    constructor(kind: Int, flag: Boolean) {
        when (kind) {
            // Kind 2 sizes the pool at twice the processor count, e.g. 8 threads on 4 cores;
            // getInstance passes kind 0 and so gets the map.
            2 -> target = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2)
            else -> target = LinkedHashMap<Any?, Any?>()
        }
    }

    /**
     * Backing list for add and addSpread; the capacity only presizes it, and the list still grows
     * past it.
     */
    constructor(capacity: Int) {
        target = ArrayList<Any?>(capacity)
    }

    /**
     * Leaves target null, so a member works only after target is assigned through the public
     * field.
     */
    constructor()

    /**
     * Corrects the received codewords in place, using the held field and the given
     * number of error correction codewords.
     */
    @Throws(ReedSolomonException::class)
    fun decode(twoS: Int, received: IntArray) {
        // coefficients starts as the caller's array and is replaced by a copy only when leading
        // zeros are stripped. received itself is the array corrected at the end.
        var coefficients = received
        if (received.size == 0) {
            throw IllegalArgumentException()
        }
        val length = received.size
        // Drops leading zeros before evaluation, e.g. [0, 0, 5, 7] becomes [5, 7] and an all-zero
        // array becomes [0]. Error positions are later counted from received.size, so stripping
        // does not shift them.
        if (length > 1 && received[0] == 0) {
            var firstNonZero = 1
            while (firstNonZero < length && received[firstNonZero] == 0) {
                firstNonZero++
            }
            if (firstNonZero == length) {
                coefficients = intArrayOf(0)
            } else {
                val newLength = length - firstNonZero
                coefficients = IntArray(newLength)
                System.arraycopy(received, firstNonZero, coefficients, 0, newLength)
            }
        }
        // Syndromes: the received polynomial evaluated at successive powers of the generator.
        val syndromeCoefficients = IntArray(twoS)
        var noError = true
        var index = 0
        var galoisField: GaloisField
        do {
            // The loop leaves only through the break, so galoisField is always assigned before the
            // code after the loop uses it.
            galoisField = target as GaloisField
            if (index >= twoS) {
                break
            }
            // The evaluation point for each index is expTable[generatorBase + index]; with
            // generatorBase 1 and twoS 4 the points are expTable[1] through expTable[4].
            val point = galoisField.expTable[galoisField.generatorBase + index]
            var evaluation: Int
            // Point 0 yields the last coefficient. Point 1 yields the XOR of all coefficients,
            // since every power of 1 is 1 and addition in this field is XOR. Any other point uses
            // Horner's rule: multiply by the point, then XOR in the next coefficient.
            if (point == 0) {
                evaluation = coefficients[coefficients.size - 1]
            } else if (point == 1) {
                evaluation = 0
                for (coefficient in coefficients) {
                    evaluation = evaluation xor coefficient
                }
            } else {
                evaluation = coefficients[0]
                for (j in 1 until coefficients.size) {
                    evaluation = galoisField.multiply(point, evaluation) xor coefficients[j]
                }
            }
            // Stored in reverse, so index 0 fills the last slot; e.g. with twoS 4, index 1 goes to
            // slot 2.
            syndromeCoefficients[twoS - 1 - index] = evaluation
            if (evaluation != 0) {
                noError = false
            }
            index++
        } while (true)
        // All syndromes zero means nothing needs correcting, and received is returned unchanged.
        if (noError) {
            return
        }
        var rLast = GaloisPoly(galoisField, syndromeCoefficients)
        if (twoS < 0) {
            throw IllegalArgumentException()
        }
        // Builds an array of twoS + 1 entries with only the first set to 1, e.g. [1, 0, 0, 0, 0]
        // for twoS 4. It and the syndromes start the Euclidean pair and are swapped when r.o() is
        // not below rLast.o().
        val monomialCoefficients = IntArray(twoS + 1)
        monomialCoefficients[0] = 1
        var r = GaloisPoly(galoisField, monomialCoefficients)
        if (r.o() >= rLast.o()) {
            val swap = r
            r = rLast
            rLast = swap
        }
        val zero = galoisField.zeroPoly
        var t = galoisField.onePoly
        var tLast = zero
        // Euclidean algorithm until the remainder degree drops below half of twoS.
        while (true) {
            // Each round swaps r and rLast, so the older polynomial is reduced by the newer one.
            // After the division, r holds what is left, and the next swap makes it the divisor.
            val previous = r
            r = rLast
            rLast = previous
            if (rLast.o() * 2 < twoS) {
                break
            }
            // Once rLast.p() holds, no division is possible, and decoding stops with
            // ReedSolomonException.
            if (rLast.p()) {
                throw ReedSolomonException("r_{i-1} was zero")
            }
            val denominatorLeadingTermInverse = galoisField.inverse(rLast.m(rLast.o()))
            var quotient = zero
            // Long division step. scale combines r.m(r.o()) with the precomputed inverse, and a
            // polynomial is built with scale first among degreeDiff + 1 entries, e.g. [s, 0, 0]
            // for degreeDiff 2. It is joined into quotient, and r is joined with rLast's
            // coefficients times scale.
            while (r.o() >= rLast.o() && !r.p()) {
                val degreeDiff = r.o() - rLast.o()
                val scale = galoisField.multiply(r.m(r.o()), denominatorLeadingTermInverse)
                if (degreeDiff < 0) {
                    throw IllegalArgumentException()
                }
                val monomial: GaloisPoly
                if (scale == 0) {
                    monomial = zero
                } else {
                    val monomialTerm = IntArray(degreeDiff + 1)
                    monomialTerm[0] = scale
                    monomial = GaloisPoly(galoisField, monomialTerm)
                }
                quotient = quotient.j(monomial)
                if (degreeDiff < 0) {
                    throw IllegalArgumentException()
                }
                val lastField = rLast.b as GaloisField
                val term: GaloisPoly
                if (scale == 0) {
                    term = lastField.zeroPoly
                } else {
                    val lastCoefficients = rLast.c as IntArray
                    val lastSize = lastCoefficients.size
                    // The product array is degreeDiff entries longer than rLast and its tail stays
                    // zero, e.g. rLast [a, b] with degreeDiff 1 gives [a·s, b·s, 0].
                    val product = IntArray(degreeDiff + lastSize)
                    for (j in 0 until lastSize) {
                        product[j] = lastField.multiply(lastCoefficients[j], scale)
                    }
                    term = GaloisPoly(lastField, product)
                }
                r = r.j(term)
            }
            val tField = t.b as GaloisField
            val quotientField = quotient.b as GaloisField
            // t and quotient must share one field object, otherwise IllegalArgumentException.
            // Their product is a schoolbook convolution: each coefficient product is XORed into
            // slot i + j, e.g. lengths 2 and 3 give 4 coefficients. If either side is p(),
            // zeroPoly is used instead.
            if (quotientField != tField) {
                throw IllegalArgumentException("GenericGFPolys do not have same GenericGF field")
            }
            val product: GaloisPoly
            if (!quotient.p() && !t.p()) {
                val quotientCoefficients = quotient.c as IntArray
                val quotientLength = quotientCoefficients.size
                val tCoefficients = t.c as IntArray
                val tLength = tCoefficients.size
                val productCoefficients = IntArray(quotientLength + tLength - 1)
                for (i in 0 until quotientLength) {
                    val quotientCoefficient = quotientCoefficients[i]
                    for (j in 0 until tLength) {
                        productCoefficients[i + j] =
                            productCoefficients[i + j] xor quotientField.multiply(quotientCoefficient, tCoefficients[j])
                    }
                }
                product = GaloisPoly(quotientField, productCoefficients)
            } else {
                product = quotientField.zeroPoly
            }
            // next joins the product with the older tLast. tLast and t then shift one step, in
            // step with r and rLast.
            val next = product.j(tLast)
            // Division must leave r.o() below rLast.o(); otherwise the loop would not advance, so
            // it throws IllegalStateException.
            if (r.o() >= rLast.o()) {
                throw IllegalStateException(
                    "Division algorithm failed to reduce polynomial? r: " + r + ", rLast: " + rLast
                )
            }
            tLast = t
            t = next
        }
        // t.m(0) must be nonzero because its inverse is passed through q to both t and rLast,
        // giving errorLocator and errorEvaluator. Zero raises ReedSolomonException.
        val sigmaTildeAtZero = t.m(0)
        if (sigmaTildeAtZero == 0) {
            throw ReedSolomonException("sigmaTilde(0) was zero")
        }
        val inverse = galoisField.inverse(sigmaTildeAtZero)
        val sigmaOmega = arrayOf(t.q(inverse), rLast.q(inverse))
        val errorLocator = sigmaOmega[0]
        val errorEvaluator = sigmaOmega[1]
        val numErrors = errorLocator.o()
        val errorLocations: IntArray
        // With exactly one error, the location is read directly from errorLocator.m(1), skipping
        // the search.
        if (numErrors == 1) {
            errorLocations = intArrayOf(errorLocator.m(1))
        } else {
            // Tries every nonzero field element from 1 to size − 1. Each candidate where
            // errorLocator.k returns 0 adds its inverse as a location. The search stops once
            // numErrors are found, and finding fewer throws.
            errorLocations = IntArray(numErrors)
            var found = 0
            var candidate = 1
            while (candidate < galoisField.size && found < numErrors) {
                if (errorLocator.k(candidate) == 0) {
                    errorLocations[found] = galoisField.inverse(candidate)
                    found++
                }
                candidate++
            }
            if (found != numErrors) {
                throw ReedSolomonException("Error locator degree does not match number of roots")
            }
        }
        val errorCount = errorLocations.size
        val errorMagnitudes = IntArray(errorCount)
        for (i in 0 until errorCount) {
            // The magnitude is errorEvaluator.k(Xi⁻¹) divided by the product, over all other
            // errors j, of (1 + Xj·Xi⁻¹); here Xi is errorLocations[i].
            val xiInverse = galoisField.inverse(errorLocations[i])
            var denominator = 1
            for (j in 0 until errorCount) {
                if (i != j) {
                    val term = galoisField.multiply(errorLocations[j], xiInverse)
                    // The conditional equals term XOR 1, which is 1 + term in this field: an even
                    // term gains its low bit and an odd term loses it, e.g. 6 becomes 7 and 7
                    // becomes 6.
                    denominator = galoisField.multiply(
                        denominator,
                        if ((term and 1) == 0) term or 1 else term and 1.inv()
                    )
                }
            }
            val magnitude = galoisField.multiply(errorEvaluator.k(xiInverse), galoisField.inverse(denominator))
            errorMagnitudes[i] = magnitude
            // A nonzero generatorBase adds one more factor of Xi⁻¹ to the magnitude.
            if (galoisField.generatorBase != 0) {
                errorMagnitudes[i] = galoisField.multiply(magnitude, xiInverse)
            }
        }
        for (i in errorLocations.indices) {
            val lastIndex = received.size - 1
            val location = errorLocations[i]
            if (location == 0) {
                throw IllegalArgumentException()
            }
            // Positions count back from the last index by the location's log, e.g. received.size
            // 10 and log 3 give index 6. A negative position points before the array and raises
            // ReedSolomonException.
            val position = lastIndex - galoisField.logTable[location]
            if (position < 0) {
                throw ReedSolomonException("Bad error location")
            }
            // Correcting means XOR with the magnitude, the field's addition, written straight into
            // the caller's array.
            received[position] = received[position] xor errorMagnitudes[i]
        }
    }

    /**
     * True only when both the view tag and the event name of the Event in target equal the
     * arguments.
     */
    override fun match(id: Int, query: String): Boolean {
        val dispatcher = target as Event<*>
        return id == dispatcher.viewTag && query == dispatcher.eventName
    }

    /**
     * Sets succeeded on the SyncTask in target, then deletes the sync row. A null target throws at
     * the !! before the delete runs.
     */
    fun finishSyncItem(syncId: Long, syncSuccess: Boolean) {
        Logger.d(
            Pair.create("BaseSyncTask", "startProcessingFile"),
            "SYNC",
            "sync item with id : $syncId finished successfully"
        )
        val counter = target as SyncTask?
        counter!!.succeeded = syncSuccess
        LocalDao.deleteSync(syncId)
    }

    /**
     * Finds every template whose downloaded_version differs from its version, caches each one, and
     * downloads them only while sending is available; otherwise it waits for a network change.
     */
    fun retryDownloadTemplates(context: Context?) {
        var templateDownloadsList: MutableList<TemplateItem>?
        val templateProvider = DataProvider.getInstance()
        val database = DatabaseManager.getDatabase()
        // Adds category_name from the left-joined category table to the template columns, so a
        // template without a category still appears, with that column null.
        val projection = (LocalDao.processTemplateColumns + "category_name") as Array<String?>
        val query = SupportSQLiteQueryBuilder.builder("process_templates LEFT JOIN category ON process_templates.ref_category_uuid = category.category_uuid")
            .columns(projection)
            .selection("downloaded_version <> version", null)
            .create()
        val cursor = database.query(query)
        if (cursor != null) {
            // The list is created only on the first row, so null stands for no pending template,
            // and an empty list never reaches the loops below.
            templateDownloadsList = null
            while (cursor.moveToNext()) {
                if (templateDownloadsList == null) {
                    templateDownloadsList = ArrayList()
                }
                val item = TemplateItem(cursor)
                templateDownloadsList.add(item)
            }
            cursor.close()
        } else {
            templateDownloadsList = null
        }
        if (templateDownloadsList != null) {
            // Caching happens before the network check, so templates are cached even when their
            // downloads are deferred.
            for (templateItem in templateDownloadsList) {
                AudioOutputItemBinding.getInstance().cacheTemplate(templateItem)
            }
        }
        if (templateDownloadsList == null) {
            Logger.d(
                Pair.create("TemplateDownloadManager", "retryDownloadTemplates"),
                "MY_BUSINESS|TEMPLATE",
                "No template to download, all templates are synced"
            )
            return
        }
        // When sending is unavailable, the method registers the ProcessTemplate network receiver
        // and returns without downloading. Otherwise it unregisters that receiver and passes each
        // template and its version to downloadTemplate.
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(
                Pair.create("TemplateDownloadManager", "retryDownloadTemplates"),
                "MY_BUSINESS|TEMPLATE",
                "listen to network until become available then start retry download templates"
            )
            NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.ProcessTemplate)
            return
        }
        NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.ProcessTemplate)

        for (templateItem in templateDownloadsList) {
            val templateUUID: String? = templateItem.getTemplateUUID()
            downloadTemplate(context, templateItem.getVersion(), templateUUID)
        }
    }

    /**
     * Counts the latch in target down on every completion, success or failure, since the task
     * result is never read. A thread waiting on the latch resumes when the count reaches zero.
     */
    override fun onComplete(taskToExecute: Task<Any?>) {
        val target = target as CountDownLatch
        target.countDown()
    }

    /**
     * Builds an instance of the Class in target through Gson's UnsafeAllocator, which runs no
     * constructor. Any failure is rethrown as RuntimeException with the cause attached.
     */
    override fun construct(): Any? {
        val type = target as Class<*>?
        try {
            return UnsafeAllocator.INSTANCE.newInstance(type)
        } catch (e: Exception) {
            throw RuntimeException(
                "Unable to create instance of $type. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                e
            )
        }
    }

    /**
     * Needs the map target from getInstance. A UUID already mapped to the same version is skipped;
     * a missing entry or a different version starts a new download and overwrites the entry.
     */
    fun downloadTemplate(context: Context?, downloadedVersion: Int, templateUUID: String?) {
        val templateDownloadsList = target as LinkedHashMap<String?, Int>
        val templateVersion = templateDownloadsList[templateUUID]
        val zipFilePath: String

        // Example: with the map {A=3}, a call for A with version 3 only logs, while a call with
        // version 4 downloads and stores A=4.
        if (templateVersion != null && templateVersion == downloadedVersion) {
            Logger.d(
                Pair.create("TemplateDownloadManager", "downloadTemplate"),
                "MY_BUSINESS|TEMPLATE",
                "Template already in the queue"
            )
        } else {
            Logger.d(
                Pair.create("TemplateDownloadManager", "downloadTemplate"),
                "MY_BUSINESS|TEMPLATE",
                "Start downloading template file with [templateUUID: $templateUUID, version: $downloadedVersion]"
            )
            Logger.d(
                Pair.create("MyBusinessFileStorage", "generateTemplateZipFilePath"),
                "MY_BUSINESS",
                "MyBusinessFileStorage::generateTemplateZipFilePath $templateUUID"
            )
            zipFilePath = MyBusinessFileStorage.getTemplatesFolderPath(templateUUID) + ".zip"
            if (StringUtils.isEmpty(zipFilePath)) {
                Logger.e(
                    Pair.create("TemplateDownloadManager", "downloadTemplate"),
                    "MY_BUSINESS|TEMPLATE",
                    "Error occurred when creation of template zip file"
                )
            }
            FileUtils.prepareFile(zipFilePath)
            // The entry is recorded before the request starts, so repeat calls for the same
            // version are skipped while this one runs.
            templateDownloadsList[templateUUID] = downloadedVersion
            try {
                val core = SdkEnvironment.sdkState
                // A GET download into zipFilePath, retried up to 3 times and kept on disk after
                // completion. A TemplateDownloadCallback receives this executor, the UUID, the
                // version, the context and the path.
                BinaryDownloadRequest(
                    core.context,
                    UUID.randomUUID().toString(),
                    SecureFileStorage(),
                    TemplateUrlProvider(templateUUID, downloadedVersion)
                ).addHeader("Content-Type", FileUtils.getMimeType(zipFilePath))
                    .setMethod("GET")
                    .setFileToDownload(core.context, zipFilePath)
                    .setAutoDeleteSuccessfullyCompletedFiles(false)
                    .setUsesFixedLengthStreamingMode(true)
                    .setMaxRetries(3)
                    .setDelegate(TemplateDownloadCallback(this, templateUUID, downloadedVersion, context, zipFilePath)).startOperation()
            } catch (e: MalformedURLException) {
                // Each caught failure removes the map entry, so a later call for the same version
                // is not taken as already queued. Exceptions of other types propagate and leave
                // the entry in place.
                Logger.e(
                    Pair.create("TemplateDownloadManager", "downloadTemplate"),
                    e,
                    "MY_BUSINESS|TEMPLATE",
                    "Error!"
                )
                templateDownloadsList.remove(templateUUID)
            } catch (e: FileNotFoundException) {
                Logger.e(
                    Pair.create("TemplateDownloadManager", "downloadTemplate"),
                    e,
                    "MY_BUSINESS|TEMPLATE",
                    "Error!"
                )
                templateDownloadsList.remove(templateUUID)
            } catch (e: SecurityException) {
                Logger.e(
                    Pair.create("TemplateDownloadManager", "startUploading"),
                    e,
                    "MY_BUSINESS|TEMPLATE",
                    " Security exception"
                )
                templateDownloadsList.remove(templateUUID)
            }
        }
    }

    /**
     * Single-event subtitle at time 0: any time before 0 returns index 0, and any later time
     * returns -1 because no further event follows.
     */
    override fun getNextEventTimeIndex(timeUs: Long): Int {
        return if (timeUs < 0L) 0 else -1
    }

    /**
     * Closes the drawer view with animation only if it is open and its lock mode is not 2,
     * LOCK_MODE_LOCKED_OPEN. True reports that the action was handled; false means nothing
     * changed.
     */
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val drawerLayout = target as DrawerLayout
        if (drawerLayout.isDrawerOpen(view) && drawerLayout.getDrawerLockMode(view) != 2) {
            drawerLayout.closeDrawer(view, true)
            return true
        }
        return false
    }

    /**
     * For a required picker, switching off turns the header toggle back on and shows a dialog,
     * while switching on does nothing. Otherwise it updates date visibility and notifies the
     * listener with the calendar time when isManual is true, or null when false.
     */
    override fun onSwitch(isManual: Boolean) {
        val defaultView = target as CustomDatePiker?
        if(defaultView!!.required)
        {
            if(!isManual)
            {
                defaultView.headerView.setToggelCheked(true)
                DialogHelper.showDialog(defaultView.context, defaultView.context.getString(R.string.customer_turn_off_dialog_title), defaultView.context.getString(R.string.customer_turn_off_dialog_msg), R.string.yes, 0, 0, true, null, null)
            }
        }
        else {
            defaultView.updateDateVisibility(isManual)
            val onSwitch: DateRangeListener? = defaultView.enableDateListener
            if (onSwitch != null) {
                if(isManual)
                    onSwitch.onRangeChanged(isManual, defaultView.calendar.timeInMillis)
                else
                    onSwitch.onRangeChanged(isManual, null)
            }
        }
    }

    /**
     * Only index 0 exists, matching getEventTimeCount; any other index fails the checkArgument
     * assertion.
     */
    override fun getEventTime(index: Int): Long {
        Assertions.checkArgument(index == 0)
        return 0L
    }

    /**
     * On Android S and later, cancels and purges the Timer in target and clears the field; a null
     * target skips both calls. Older versions cancel through AttachmentAutoDeletionReceiver with
     * the SDK context instead.
     */
    fun cancelAutoDeletion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Logger.i(
                Pair.create("AttachmentAutoDeletionHelper", "cancelAlarmOrTimer"),
                "TIMER",
                "Cancel Timer "
            )
            (target as Timer?)?.cancel()
            (target as Timer?)?.purge()
            target = null
            return
        }
        Logger.i(
            Pair.create("AttachmentAutoDeletionHelper", "cancelAlarmOrTimer"),
            "TIMER",
            "Cancel AlarmManager "
        )
        AttachmentAutoDeletionReceiver.cancel(SdkEnvironment.sdkState.context)
    }

    /**
     * The cue list in target applies from time 0 onward; earlier times get an empty list.
     */
    override fun getCues(timeUs: Long): List<Cue> {
        return if (timeUs >= 0L) target as List<Cue> else Collections.emptyList()
    }

    override fun getEventTimeCount(): Int = 1

    fun add(element: Any?) {
        (target as ArrayList<Any?>).add(element)
    }

    /**
     * Appends a container's elements to the ArrayList target; null is ignored. Arrays are presized
     * and bulk-added, e.g. [0] plus arrayOf(1, 2) gives [0, 1, 2], and an empty array is skipped.
     * Collection is checked before Iterable so it takes addAll. An Iterator is drained, and any
     * other type throws UnsupportedOperationException.
     */
    fun addSpread(container: Any?) {
        if (container == null) {
            return
        }
        val isArray = container is Array<*>
        val list = target as ArrayList<Any?>
        if (isArray) {
            val array = container as Array<*>
            if (array.size > 0) {
                list.ensureCapacity(list.size + array.size)
                Collections.addAll(list, *array)
            }
        } else if (container is Collection<*>) {
            list.addAll(container)
        } else if (container is Iterable<*>) {
            for (element in container) {
                list.add(element)
            }
        } else {
            if (container !is Iterator<*>) {
                throw UnsupportedOperationException("Don't know how to spread " + container.javaClass.toString())
            }
            val iterator = container
            while (iterator.hasNext()) {
                list.add(iterator.next())
            }
        }
    }

    /**
     * Deletes the sync row only when isDeleteDB is true, and does so before calling handleFailure
     * on the SyncTask in target. A null target throws at the !! after any delete.
     */
    fun finishSyncItemWithError(syncId: Long, isDeleteDB: Boolean) {
        Logger.w(
            Pair.create("BaseSyncTask", "startProcessingFile"),
            "SYNC",
            "sync item with (syncId : $syncId, deleteFromDB : $isDeleteDB) finished with error"
        )
        if (isDeleteDB)
            LocalDao.deleteSync(syncId)
        val counter = target as SyncTask?
        counter!!.handleFailure()
    }
}
