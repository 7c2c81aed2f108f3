/*
 * Suspending wrapper that forwards a process by email via ProcessUtil, passing along the given
 * URI.
 */
package app.process3

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.context.ProcessUtil
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

public suspend inline fun processUriCoroutine(context: FragmentActivity, process: STWProcess, uri: Uri) {
    ProcessUtil.forwardProcessByEmail(context, process, uri)
}
