/*
 * Provides a Runnable whose run does one of two jobs, chosen by the constructor used. The
 * BottomAppBar constructor sets mode 0, and run then sets the menu view's translationX from the
 * bar's E result. The other constructor sets mode 1, and run reads an id from the k_2 token. It
 * then takes a runner from processor.b under a lock on processor.k and passes it with startId to
 * d2.f_2.d.
 */
package l8

import androidx.appcompat.widget.ActionMenuView
import c2.r_2
import com.google.android.material.bottomappbar.BottomAppBar
import app.workdb.k_2
import app.workdb.s_2

class f_2 : Runnable {

    // 0: positions the menu view of a bottom app bar, otherwise stops a work item
    val mode: Int
    /**
     * owner and payload hold different types in each mode, and run casts them back, so they must
     * match the mode that their constructor set.
     */
    val owner: Any
    val payload: Any
    val startId: Int
    val forced: Boolean

    constructor(processor: d2.f_2, token: k_2, forced: Boolean, startId: Int) {
        this.mode = 1
        this.owner = processor
        this.payload = token
        this.forced = forced
        this.startId = startId
    }

    /**
     * The argument order differs from the other constructor: startId comes before forced here.
     */
    constructor(bottomAppBar: BottomAppBar, menuView: ActionMenuView, startId: Int, forced: Boolean) {
        this.mode = 0
        this.owner = menuView
        this.payload = bottomAppBar
        this.startId = startId
        this.forced = forced
    }

    override fun run() {
        when (mode) {
            0 -> {
                (owner as ActionMenuView).translationX =
                    (payload as BottomAppBar).E(owner, startId, forced).toFloat()
            }
            else -> {
                val id = (payload as k_2).a.a

                // With forced set, whatever b(id) returns is passed on without any further check.
                if (forced) {
                    val processor = owner as d2.f_2
                    val runner: s_2? = synchronized(processor.k) {
                        processor.b(id)
                    }
                    d2.f_2.d(runner, startId)
                } else {
                    val processor = owner as d2.f_2
                    val token = payload as k_2
                    var runnable: s_2? = null
                    var found = false
                    // Without forced, a runner is taken only when processor.f has no entry for id
                    // and the set in processor.h under id contains this exact token.
                    synchronized(processor.k) {
                        if (processor.f[id] != null) {
                            r_2.a()
                        } else {
                            val workTokenSet = processor.h[id] as Set<k_2>?
                            if (workTokenSet != null && workTokenSet.contains(token)) {
                                runnable = processor.b(id)
                                found = true
                            }
                        }
                    }

                    // only a work item that is not running in the foreground and owns this token is stopped
                    if (found) {
                        // When no match is found, d is not called at all, unlike the forced path.
                        d2.f_2.d(runnable, startId)
                    }
                }

                // Both calls run after either branch in mode 1.
                r_2.a()
                r_2.b("StopWorkRunnable")
            }
        }
    }
}
