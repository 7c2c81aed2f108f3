/*
 * Builds a preview form for one template by reading its stored data and parsing it as JSON. A
 * successful parse gives a ProcessForm in display mode 3, tagged with the template id. A template
 * that is missing or cannot be parsed gives the same code 6 error.
 */
package app.mybusiness.process

import android.util.Pair
import app.util6.readTemplateData
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessForm
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import org.json.JSONObject

class ProcessPreviewLoader(private val templateId: String) {
    suspend fun CoroutineScope.load(): ApiResult<ProcessForm> {
        val templateJson = try {
            templateId.readTemplateData()?.let { JSONObject(it) }
        } catch (ignored: JSONException) {
            Logger.w(Pair.create("ProcessManager", "loadProcessPreview"), "MY_BUSINESS_PROCESS", "Bad preview template format")
            return ApiResult.Error(MyBusinessError(6, "Cannot load the template for preview"))
        }
        return if (templateJson != null) {
            Logger.d(Pair.create("ProcessManager", "loadProcessPreview"), "MY_BUSINESS_PROCESS", "load process preview form")
            ApiResult.Success(ProcessForm(json = templateJson, displayMode = 3, templateUUid = templateId))
        } else {
            Logger.w(Pair.create("ProcessManager", "loadProcessPreview"), "MY_BUSINESS_PROCESS", "templateJson is null")
            ApiResult.Error(MyBusinessError(6, "Cannot load the template for preview"))
        }
    }
}
