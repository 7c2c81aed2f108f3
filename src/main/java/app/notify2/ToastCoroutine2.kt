/*
 * Shows the string held in the reference at call time as a long toast on the application context.
 */
package app.notify2

import android.widget.Toast
import com.dormeren.smartms.MainApplication
import kotlin.jvm.internal.Ref

fun ToastCoroutine2(message: Ref.ObjectRef<String>) {
    Toast.makeText(MainApplication.context, message.element, Toast.LENGTH_LONG).show()
}
