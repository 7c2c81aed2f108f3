/*
 * Adapts three callback interfaces to two optional lambdas: successes call onDone, a loaded
 * attachment goes to onResult, and errors are turned, by type, into a MyBusinessError from the
 * api_ktx package that is passed to onResult. The secondary constructor takes the lambdas in the
 * opposite order and fixes the type to TYPE_CHAT.
 */
package app.mybusiness.process

import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemCallback
import com.dormeren.smartms.lib.core.data.item.BaseAttachment

class ImageAttachmentJob(
    private val onDone: (() -> Unit)?,
    private val onResult: ((Any) -> Unit)?,
    private val type: Int,
) : STWOperationCallback, STWExternalSystemCallback, IAttachmentLoaderCallback {

    constructor(
        onResult: ((Any) -> Unit)?,
        onDone: (() -> Unit)?
    ) : this(onDone, onResult, TYPE_CHAT)

    /**
     * TYPE_DONE builds the error with a null third argument, TYPE_CHAT without it; both expect a
     * MyBusinessError. Any other type expects a MessagingError, drops it and calls onDone, which
     * must then be non-null.
     */
    override fun onError(error: com.dormeren.smartms.lib.core.api.Error) {
        when (type) {
            TYPE_DONE -> {
                onResult?.invoke(
                    com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError(
                        (error as MyBusinessError).code,
                        error.message,
                        null
                    )
                )
            }

            TYPE_CHAT -> {
                onResult?.invoke(
                    com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError(
                        (error as MyBusinessError).code,
                        error.message
                    )
                )
            }

            else -> {
                error as MessagingError
                onDone!!.invoke()
            }
        }
    }

    override fun onSuccess(message: String?) {
        onDone?.invoke()
    }

    override fun onSuccess() {
        onDone?.invoke()
    }

    override fun onComplete(baseAttachment: BaseAttachment) {
        // onResult must be set whenever an attachment load can complete.
        onResult!!.invoke(baseAttachment)
    }

    companion object {
        private const val TYPE_DONE = 0
        private const val TYPE_CHAT = 1
    }
}
