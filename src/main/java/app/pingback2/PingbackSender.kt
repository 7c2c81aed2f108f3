/*
 * One class serves several unrelated roles through six untyped fields (context, subject, pending,
 * target, index, extra), and each method casts them to the types it expects. An instance must
 * therefore be filled with one role's objects before that role's methods are called. The roles are
 * the sort-dialog callbacks, an audio encoder config builder, a view removal step, a vCard
 * property builder and a pingback session sender. For vCard, startProperty puts a fresh property
 * in subject, onParamValue files parameters under the name held in pending, and onPropertyValues
 * decodes values with the charset name in extra.
 */
package app.pingback2

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity as N
import androidx.lifecycle.viewModelScope
import app.mybusiness2.MyBusinessCallback
import app.mybusiness2.SortOptionsDialog
import app.process3.LoadSortOptionsTask
import app.process3.SaveSortTypeTask
import callbacks.PingbackResponseCallback
import charsets.CharsetConstants
import client.PingbackClient
import codec.Base64Context
import codec.Codecs
import codec.ParamValues
import codec.QuotedPrintableCodec
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.l
import com.giphy.sdk.analytics.models.Session
import com.giphy.sdk.analytics.models.SessionsRequestData
import com.giphy.sdk.analytics.network.response.PingbackResponse
import com.dormeren.smartms.lib.vcard.QuotedPrintableException
import com.dormeren.smartms.mybusiness.activity.ProcessByTabActivity
import com.dormeren.smartms.ui.view.mybusiness.ProcessSortOptionsView
import config.Constants
import core.NamedValue
import kotlinx.coroutines.launch
import encoder.AudioEncoderConfig
import ids.IdHolder
import info.BuildInfo
import logging.Logger
import maps.MapUtils
import network.DefaultNetworkSession
import network.NetworkSession
import app.mybusiness2.ProcessListFragment
import process.SortOptionsUpdater
import sdk.PingbackConfig
import strings.StringHelpers
import text.Concat
import vcard.VCardProperty
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Objects
import kotlinx.coroutines.CoroutineScope

class PingbackSender : MyBusinessCallback {

    var context: Any? = null
    var subject: Any? = null
    var pending: Any? = null
    var target: Any? = null
    var index: Int = 0
    var extra: Any? = null

    /**
     * Prepares the vCard role: extra becomes the charset name that onPropertyValues reads as
     * charsetName, so values are treated as UTF-8 unless a caller replaces it.
     */
    constructor() {
        target = ArrayList<Any>()
        index = 0
        extra = "UTF-8"
    }

    /**
     * Leaves every field null or zero, so callers must assign the fields before any method casts
     * them.
     */
    constructor(i: Int)

    /**
     * Expects pending to hold the dialog, subject the options view, target the fragment, context
     * the activity, index the tab id and extra the tab name.
     */
    override fun onApply() {
        (pending as SortOptionsDialog).dismiss()
        val select = (subject as ProcessSortOptionsView).getSelectedSortType()
        val processFragment = target as ProcessListFragment
        val viewModel = processFragment.mProcessViewModel
        val activity = context as N
        val tabId = index
        // launch returns at once, so the save runs concurrently with the activity start below and
        // is not guaranteed to finish first.
        viewModel.viewModelScope.launch(block = SaveSortTypeTask(activity, tabId, select, null) as suspend CoroutineScope.() -> Unit)
        // The tab id and name travel as extras so ProcessByTabActivity opens on the same tab and
        // shows its results.
        val intent = Intent(activity, ProcessByTabActivity::class.java)
        intent.putExtra("extra_tab_id", tabId)
        intent.putExtra("extra_tab_name", extra as String)
        intent.putExtra("extra_show_result", true)
        processFragment.startActivity(intent)
    }

    /**
     * Resets the tab's sort type to 0 and then reloads the options into the view; unlike onApply,
     * it leaves the dialog open.
     */
    override fun onReset() {
        val processFragment = target as ProcessListFragment
        val viewModel = processFragment.mProcessViewModel
        val activity = context as N
        val tabId = index
        val viewModel2 = processFragment.mProcessViewModel
        val updater = SortOptionsUpdater(subject as ProcessSortOptionsView, 1)
        // The save block is invoked directly inside this coroutine, so the load is launched only
        // after the save block returns.
        viewModel.viewModelScope.launch {
            (SaveSortTypeTask(activity, tabId, 0, null) as suspend CoroutineScope.() -> Unit)(this)
            viewModel2.viewModelScope.launch(block = LoadSortOptionsTask(tabId, activity, null, updater) as suspend CoroutineScope.() -> Unit)
        }
    }

    override fun onCancel() {
        (pending as SortOptionsDialog).dismiss()
    }

    /**
     * Builder role: target holds mimeType, context the profile, index inputTimebase, subject
     * bitrate, pending sampleRate and extra channelCount.
     */
    fun build(): AudioEncoderConfig {
        // Collects the name of each missing property. For example, with no mimeType and no
        // bitrate, the message becomes "Missing required properties: mimeType bitrate".
        var str = ""
        if (target as String? == null) {
            str = " mimeType"
        }
        if (context as Int? == null) {
            str = "$str profile"
        }
        // A time base of zero counts as missing, so index must be set to a non-zero value.
        if (index == 0) {
            str = StringHelpers.concat(
                str, " inputTimebase"
            )
        }
        if (subject as Int? == null) {
            str = StringHelpers.concat(str, " bitrate")
        }
        if (pending as Int? == null) {
            str = StringHelpers.concat(str, " sampleRate")
        }
        if (extra as Int? == null) {
            str = StringHelpers.concat(str, " channelCount")
        }
        if (str.isEmpty()) {
            val mimeType = target as String
            val profile = context as Int
            val config =
                AudioEncoderConfig(
                    profile,
                    index,
                    subject as Int,
                    pending as Int,
                    extra as Int,
                    mimeType
                )
            // An AAC mime type with profile -1 is rejected, while any other mime type is accepted
            // with any profile.
            if (!Objects.equals(mimeType, "audio/mp4a-latm") || profile != -1) {
                return config
            }
            throw IllegalArgumentException("Encoder mime set to AAC, but no AAC profile was provided.")
        }
        throw IllegalStateException("Missing required properties:$str")
    }

    /**
     * Must run on the UI thread. Expects target to hold the manager, context the parent, subject
     * the child, pending the set of ids and extra the registry.
     */
    fun removeChild() {
        UiThreadUtil.assertOnUiThread()
        val manager = target as ViewGroupManager<ViewGroup>
        val parentView = context as ViewGroup
        val view = subject as View
        manager.removeView(parentView, view)
        val registry = extra as l
        registry.f(view)
        val viewId = view.id
        val set = pending as MutableSet<Int>
        set.remove(viewId)
        // When the last id leaves the set, the entry keyed by index is removed from k.
        if (set.isEmpty()) {
            registry.k.remove(index)
        }
    }

    /**
     * pending holds the parameter name set just before this value. A null name or TYPE sends the
     * value to the property's types set, and any other name maps to it in params.
     */
    fun onParamValue(str: String) {
        val name = pending as String?
        if (name != null && !name.equals("TYPE", ignoreCase = true)) {
            (subject as VCardProperty).params.map.put(pending as String, str)
        } else {
            val hashSet: HashSet<String>? = (subject as VCardProperty).types
            hashSet!!.add(str)
        }
        // Clearing the name means a later value that arrives without a new name is added to types.
        pending = null
    }

    /**
     * A null or empty list resets the property to a single empty value; otherwise each item is
     * decoded and appended, and value becomes the items joined by semicolons.
     */
    fun onPropertyValues(list: ArrayList<String>?) {
        var s = ""
        if (list != null && !list.isEmpty()) {
            val params = (subject as VCardProperty).params.map
            val encoding: String?
            if (params["ENCODING"] != null) {
                encoding = params["ENCODING"].toString()
            } else {
                encoding = null
            }
            val values = Codecs.asList((subject as VCardProperty).values)
            for (item in list) {
                var value = item
                val charsetName = extra as String
                // Decodes the value by its ENCODING parameter, otherwise re-reads it from the builder's charset.
                run decode@{
                    if (encoding != null) {
                        if (encoding == "BASE64" || encoding == "B") {
                            val property = subject as VCardProperty
                            // For base64, the raw text is decoded into property.bytes, but the
                            // undecoded text is still appended to values after the block exits.
                            var bytes: ByteArray? = value.toByteArray(Charset.defaultCharset())
                            val separator = Codecs.LINE_SEPARATOR
                            // The line separator must not contain any base64 character.
                            var i = 0
                            // Checks the first two bytes of the separator. A byte passes if it is
                            // negative, at least 123, or mapped to -1 in the table, and the value
                            // 61 always fails.
                            while (i < 2) {
                                val b = separator[i]
                                if (61 != b.toInt()) {
                                    if (b < 0) {
                                        i++
                                        continue
                                    }
                                    val table = Codecs.DECODE_TABLE
                                    if (b >= 123 || table[b.toInt()].toInt() == -1) {
                                        i++
                                        continue
                                    }
                                }
                                val separatorText = String(separator, CharsetConstants.DEFAULT)
                                throw IllegalArgumentException(
                                    Concat.join(
                                        "lineSeparator must not contain base64 characters: [",
                                        separatorText, "]"
                                    )
                                )
                            }
                            // An empty input keeps its empty array, so property.bytes becomes an
                            // empty copy rather than null.
                            if (bytes != null && bytes.size != 0) {
                                val decodeContext = Base64Context(0)
                                Codecs.decodeBase64(bytes, bytes.size, decodeContext)
                                // After the full-length call and the -1 call, decodeContext.pos
                                // holds the number of decoded bytes, which sizes the output array.
                                Codecs.decodeBase64(bytes, -1, decodeContext)
                                val available = decodeContext.pos
                                bytes = ByteArray(available)
                                if (decodeContext.buffer as ByteArray? != null) {
                                    // Copies the bytes between readPos and pos into the new array,
                                    // then drops the buffer once everything has been read.
                                    val min = Math.min(available - decodeContext.readPos, available)
                                    System.arraycopy(
                                        decodeContext.buffer as ByteArray,
                                        decodeContext.readPos,
                                        bytes,
                                        0,
                                        min
                                    )
                                    decodeContext.readPos += min
                                    if (decodeContext.readPos >= decodeContext.pos) {
                                        decodeContext.buffer = null
                                    }
                                }
                            }
                            val decoded: ByteArray?
                            if (bytes != null) {
                                decoded = bytes.clone()
                            } else {
                                decoded = null
                            }
                            property.bytes = decoded
                            return@decode
                        }
                        if (encoding == "QUOTED-PRINTABLE") {
                            // The replacements delete an "=" that comes before a space or tab.
                            val text = value.replace("= ", " ").replace("=\t", "\t")
                            var builder = StringBuilder()
                            val length = text.length
                            val lines = ArrayList<String>()
                            var i = 0
                            // Splits on LF, CR or CRLF; a CR followed by LF skips the LF, so
                            // "a\r\nb" gives ["a", "b"] and not an extra empty line.
                            while (i < length) {
                                val c = text[i]
                                if (c == '\n') {
                                    lines.add(builder.toString())
                                    builder = StringBuilder()
                                } else if (c == '\r') {
                                    lines.add(builder.toString())
                                    builder = StringBuilder()
                                    if (i < length - 1) {
                                        val next = i + 1
                                        if (text[next] == '\n') {
                                            i = next
                                        }
                                    }
                                } else {
                                    builder.append(c)
                                }
                                i++
                            }
                            val last = builder.toString()
                            // A trailing empty line is not kept, so input ending in a line break
                            // adds no empty part.
                            if (last.length > 0) {
                                lines.add(last)
                            }
                            val parts = lines.toTypedArray()
                            val joined = StringBuilder()
                            for (part in parts) {
                                var line = part
                                // A line ending in "=" is passed through dropTrailing, and all
                                // lines are joined with no separator, so the soft line breaks
                                // disappear from the text.
                                if (line.endsWith("=")) {
                                    line = StringHelpers.dropTrailing(1, 0, line)
                                }
                                joined.append(line)
                            }
                            // charset() throws IllegalArgumentException subclasses for bad or
                            // unsupported names, and in that case the platform default charset is
                            // used instead.
                            val bytes: ByteArray = try {
                                joined.toString().toByteArray(charset(charsetName))
                            } catch (e: IllegalArgumentException) {
                                Logger.log("VDATABuilder", "Failed to encode: charset=" + charsetName)
                                joined.toString().toByteArray(Charset.defaultCharset())
                            }
                            val decoded: ByteArray
                            try {
                                decoded = QuotedPrintableCodec.decode(bytes)
                            } catch (e: QuotedPrintableException) {
                                Logger.log("VDATABuilder", "Failed to decode quoted-printable: " + e)
                                value = ""
                                return@decode
                            }
                            try {
                                // The decoded bytes are always read as UTF-8, whatever charsetName
                                // says.
                                value = String(decoded, charset("UTF-8"))
                                return@decode
                            } catch (e: UnsupportedEncodingException) {
                                Logger.log("VDATABuilder", "Failed to encode: charset=UTF-8")
                                value = String(decoded, Charset.defaultCharset())
                                return@decode
                            }
                        }
                    }
                    // Non-UTF-8 charsets re-encode the text and read it back as UTF-8. For
                    // example, with ISO-8859-1, UTF-8 bytes that had been read as one char per
                    // byte are restored to their real characters.
                    if (!charsetName.equals("UTF-8", ignoreCase = true)) {
                        val byteBuffer = Charset.forName(charsetName).encode(value)
                        val bArr = ByteArray(byteBuffer.remaining())
                        byteBuffer.get(bArr)
                        try {
                            value = String(bArr, charset("UTF-8"))
                        } catch (e: UnsupportedEncodingException) {
                            Logger.log("VDATABuilder", "Failed to encode: charset=UTF-8")
                            value = String(bArr, Charset.defaultCharset())
                        }
                    }
                }
                values.add(value)
            }
            val property = subject as VCardProperty
            property.values = Codecs.asList(values)
            val result = subject as VCardProperty
            val size = values.size
            // Multiple values are joined with ";" and the trailing separator is removed, so ["a",
            // "b"] gives "a;b", while one value is used as is.
            if (size > 1) {
                val builder = StringBuilder()
                for (part in values as List<String>) {
                    builder.append(part)
                    builder.append(";")
                }
                val length = builder.length
                if (length > 0) {
                    val i = length - 1
                    if (builder[i] == ';') {
                        s = builder.substring(0, i)
                    } else {
                        s = builder.toString()
                    }
                } else {
                    s = builder.toString()
                }
            } else if (size == 1) {
                s = values[0] as String
            }
            result.value = s
            return
        }
        // A null or empty list clears the bytes and leaves values holding exactly one empty
        // string.
        val property = subject as VCardProperty
        property.bytes = null
        Codecs.asList(property.values).clear()
        Codecs.asList((subject as VCardProperty).values).add("")
        (subject as VCardProperty).value = ""
    }

    /**
     * Must be called before onParamValue or onPropertyValues, which cast subject to this property.
     * Every collection starts empty and the name and value start as empty strings.
     */
    fun startProperty() {
        val property = VCardProperty()
        property.name = ""
        property.value = ""
        property.values = ArrayList()
        property.params = ParamValues()
        property.types = HashSet()
        property.groups = HashSet()
        subject = property
    }

    // Sends every queued session to the pingback endpoint.
    fun flushSessions() {
        // pending is read again on each pass, and the loop ends only when the queue is empty; a
        // null entry is simply skipped.
        while (true) {
            val queue = pending as LinkedList<*>
            if (queue.isEmpty()) {
                return
            }
            val session = queue.pollFirst() as Session?
            if (session != null) {
                val callback = PingbackResponseCallback(this, session)
                // The query carries the client's API key and the pingback id taken from
                // PingbackConfig's id provider.
                val queryPairs = arrayOfNulls<NamedValue>(2)
                val client = subject as PingbackClient
                queryPairs[0] = NamedValue(Constants.API_KEY, client.apiKey as String)
                queryPairs[1] = NamedValue(
                    Constants.PINGBACK_ID,
                    (PingbackConfig.instance().idProvider as IdHolder).value as String
                )
                val query = MapUtils.of(queryPairs)
                val headerPairs = arrayOfNulls<NamedValue>(1)
                headerPairs[0] = NamedValue(Constants.CONTENT_TYPE, "application/json")
                val baseHeaders = MapUtils.of(headerPairs)
                val additionalHeaders = PingbackConfig.additionalHeaders
                // Additional headers are copied over the JSON content type, so a configured
                // Content-Type would replace it.
                val merged = LinkedHashMap(baseHeaders)
                merged.putAll(additionalHeaders)
                val headers = MapUtils.copyOf(merged)
                // User-Agent is set last, so it overrides any User-Agent from the additional
                // headers.
                headers.put(
                    "User-Agent",
                    "Android Pingback " + BuildInfo.NAME + " v" + BuildInfo.VERSION
                )
                val serverUrl: Uri = Constants.PINGBACK_SERVER_URL
                // Each session is posted alone to v2/pingback, and its PingbackResponseCallback
                // receives both this sender and the session.
                val data = SessionsRequestData(session)
                ((client.networkSession as NetworkSession) as DefaultNetworkSession).request(
                    serverUrl,
                    "v2/pingback",
                    2,
                    PingbackResponse::class.java,
                    query,
                    headers,
                    data
                ).execute(callback)
            }
        }
    }
}
