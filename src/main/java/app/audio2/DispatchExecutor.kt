/*
 * Executor whose behaviour depends on i. With 0 it treats helper as a NewApiAudioHelper and does
 * not run the passed command. Instead it detects the current output on the IO dispatcher and hands
 * the result to CallEventCoroutine on the main thread. With any other value it casts helper to a
 * Handler and posts the command there.
 */
package app.audio2

import android.os.Handler
import android.util.Pair
import app.receiver2.CallEventCoroutine
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import core.SdkEnvironment
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DispatchExecutor(private val i: Int, private val helper: Any) : Executor {

    override fun execute(command: Runnable) {
        when (this.i) {
            0 -> (helper as NewApiAudioHelper).apply {
                SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO)
                {
                    val currentAudioOutput = detectCurrentOutputType()
                    STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "init"), "VOIP_AUDIO", " getCurrentAudioOutput: $currentAudioOutput")
                    // The switch to Main follows detection, so CallEventCoroutine always receives
                    // the finished result.
                    withContext(Dispatchers.Main)
                    {
                        CallEventCoroutine(currentAudioOutput, this@apply)
                    }
                }
            }
            else -> (helper as Handler).post(command)
        }
    }

}
