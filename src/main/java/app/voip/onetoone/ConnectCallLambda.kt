/*
 * A suspend function object that takes a CoroutineScope; invoking it runs the repository's
 * connectCall with the stored context and call label.
 */
package app.voip.onetoone

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import app.callstate.CallLabel

internal class ConnectCallLambda(private val repository: CallStateRepository, private val context: Context, private val callInfo: CallLabel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        repository.connectCall(context, callInfo)
    }

}
