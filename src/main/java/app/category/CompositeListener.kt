/*
 * Like CompositeCallback, keeps constructor-specific values in three untyped slots that each
 * method casts back, so a method works only on an instance built for it. remove unlinks a node
 * from a doubly linked list whose head is second and whose tail is third. The capture-sink
 * callbacks wrap audio events for the call in second into STWAudioSinkCapture objects passed to
 * the function in first.
 */
package app.category

import adapters.InsertAdapter
import com.dormeren.smartms.lib.core.data.db.room.dao.UpdateAdapter
import android.media.AudioFormat
import android.util.Pair
import android.util.SparseArray
import android.view.View
import android.widget.RelativeLayout
import com.dormeren.smartms.lib.core.api_ktx.call.sink.STWAudioSinkCapture
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.audio.Sink
import linkedlist.Node
import androidx.room.RoomDatabase
import androidx.viewbinding.ViewBinding
import app.message.db.SqlStatement

/**
 * Shared holder whose three slots are used differently depending on the constructor:
 * network monitoring, surface processing, linked node removal and audio sink capture.
 */
class CompositeListener : Sink.Callback, ViewBinding {
    /**
     * first is fixed by the constructor. second and third are vars because remove reassigns them.
     */
    val first: Any?
    var second: Any? = null
    var third: Any? = null

    constructor(o1: Any?, o2: Any?, o3: Any?) {
        first = o1
        second = o2
        third = o3
    }

    /**
     * Synchronized on this, so removals cannot interleave. Removing the only node sets both head
     * and tail to null, because it matches both checks below.
     */
    @Synchronized
    fun remove(node: Node) {
        val previous = node.previous
        val next = node.next
        if (previous != null) {
            previous.next = next
        }
        if (next != null) {
            next.previous = previous
        }
        node.previous = null
        node.next = null
        if (node === second as Node?) {
            second = next
        }
        if (node === third as Node?) {
            third = previous
        }
    }

    override fun getRoot(): View = first as RelativeLayout

    /**
     * Capture data uses code 2, where the play sink uses 1, and all samples are reported as
     * consumed.
     */
    override fun onData(data: ShortArray?, sizeInSamples: Int): Int {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP",
            "onData (capture sink)  :sizeInSamples = " + sizeInSamples + "  ,data size = " +
                (if (data != null) data.size else null).toString())
        val audioFormat: AudioFormat = (third as Sink).audioFormat
        val call = second as STWVCall
        val capture = STWAudioSinkCapture(call, 2, data, audioFormat)
        (first as (Any?) -> Any?).invoke(capture)
        return sizeInSamples
    }

    override fun onEnd() {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "Capture sink  END")
        val capture = STWAudioSinkCapture(second as STWVCall, 3)
        (first as (Any?) -> Any?).invoke(capture)
    }

    override fun onReady() {
        Logger.i(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "Capture sink READY")
        val audioFormat: AudioFormat = (third as Sink).audioFormat
        val call = second as STWVCall
        val capture = STWAudioSinkCapture(call, 0, audioFormat = audioFormat)
        (first as (Any?) -> Any?).invoke(capture)
    }

    /**
     * first holds an empty SparseArray, and second and third stay null.
     */
    constructor() {
        first = SparseArray<Any?>()
    }

    constructor(db: RoomDatabase) {
        first = db
        second = InsertAdapter(db, 21)
        UpdateAdapter(db, 19)
        third = UpdateAdapter(db, 20)
        SqlStatement(db, 7)
    }
}
