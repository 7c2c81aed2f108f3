/*
 * Duplicates the process held by a ProcessStackImpl through STWProcessApi and returns the
 * resulting ApiResult. The steps run in order: first the stack must be alive, then its template
 * must load by UUID, and only then is the duplicate requested. Each failed step returns an
 * ApiResult.Error carrying a MyBusinessError code.
 */
package app.business.process

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate

internal suspend fun duplicateProcessCoroutine(processStack: ProcessStackImpl,context:Context) : ApiResult<*> {
    // Code 5 marks a dead stack, and the forward and load functions use the same code and message.
    if (!processStack.isAlive()) {
        return ApiResult.Error<Any>(MyBusinessError(
            5,
            "The ProcessStack is no longer alive",
            null
        ))
    }

    // A null template ends the call with error code 8 before any duplicate is requested.
    val template: STWTemplate = STWTemplatesApi.getTemplateByUUID(context, processStack.templateUUID)
        ?: return ApiResult.Error<Any>(MyBusinessError(8, "Could not retrieve template json from file", null))

    // A non-null result from duplicateProcess is returned unchanged, and only a null result
    // reaches the Error after the elvis.
    STWProcessApi.duplicateProcess(context,processStack.processUUID)?.let {
        return it
    }?: return ApiResult.Error<Any>(MyBusinessError(8, "Could not retrieve template json from file", null))

}
