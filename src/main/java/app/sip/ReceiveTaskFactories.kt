package app.sip

import android.content.Context
import app.messaging.tasks.MessagingTaskFactory
import com.facebook.imagepipeline.nativecode.b_2
import requests.RequestFactory
import app.task.BaseTask

/**
 * Picks the task factory of an incoming SIP request from its MessageType (and ServiceMessageType):
 * a DISPLAY message goes to the messaging factory in its decrypt mode (the message is decrypted,
 * then handled by the message facade task); a SERVICE message goes to the request family that
 * knows its ServiceMessageType. Any other message type has no factory and is dropped.
 */
internal object ReceiveTaskFactories {

    fun forRequest(serviceMessageType: String?, messageType: String?): b_2? = when {
        "DISPLAY".equals(messageType, ignoreCase = true) ->
            MessagingTaskFactory().apply { webChatMode = true }
        "SERVICE".equals(messageType, ignoreCase = true) && serviceMessageType != null ->
            ServiceTaskFactory
        else -> null
    }

    /**
     * The service request families, asked in turn; their names do not overlap, so the first task
     * built is the one for the name: messaging requests, then RequestFactory's configuration (1),
     * voip session (2), message batch (3), contacts (4), geolocation (5), device (6), my-rules
     * packages (0) and processes (any other type) families.
     */
    private object ServiceTaskFactory : b_2() {
        private val families: List<b_2> = listOf(
            MessagingTaskFactory(),
            RequestFactory(1), RequestFactory(2), RequestFactory(3), RequestFactory(4),
            RequestFactory(5), RequestFactory(6), RequestFactory(0), RequestFactory(7)
        )

        override fun buildTask(context: Context?, requestType: String?): BaseTask? =
            families.firstNotNullOfOrNull { it.buildTask(context, requestType) }

        override fun buildTask(
            context: Context?, requestType: String?,
            serviceMessageParams: MutableMap<String?, Any?>?
        ): BaseTask? = families.firstNotNullOfOrNull { it.buildTask(context, requestType, serviceMessageParams) }
    }
}
