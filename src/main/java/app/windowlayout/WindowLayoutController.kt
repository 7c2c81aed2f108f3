/*
 * Holds the layout tracker and executor, plus a job and a data provider that start null until
 * assigned.
 */
package app.windowlayout

import androidx.window.layout.A_2
import androidx.window.layout.v_2
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import coroutines.BackPressJob
import java.util.concurrent.Executor

class WindowLayoutController(tracker: v_2, executor: Executor) {

    val tracker: A_2 = tracker

    val executor: Executor = executor

    var job: BackPressJob? = null

    var provider: DataProvider? = null
}
