package app.sip.request2

import android.content.Context
import android.util.Pair
import app.data.AttachmentRepository
import app.messaging2.MsgSipRequestModel
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.core.network.sip.multipart.MultipartParseException
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONObject
import gov.nist.javax.sip.header.ContentType

/**
 * This sip request is used to send messages.
 */
class MessageSipRequest(context: Context, val model: MsgSipRequestModel) : BaseRequest(context) {

    /**
     * Fill body params into body json
     */
    override fun fillBodyParam(body: JSONObject) {
        // Every key of the model body is copied; a key already in body is overwritten by the
        // model's value.
        for (key in model.body.keys()) {
            body.put(key, model.body[key])
        }
    }

    /**
     * Adds the attachment server id, when known and not set yet, then the model's headers
     */
    override fun fillHeaderParam(header: MutableMap<String, String>) {
        model.attachmentId?.let {
            // An AttachmentId already present in the header is kept, and the repository is not
            // queried.
            if (!header.containsKey(ATTACHMENT_ID)) {
                AttachmentRepository.getAttachment(it, context)?.run {
                    serverId?.let {
                        // An empty server id is skipped, so no blank AttachmentId header is sent.
                        if (it.isNotEmpty()) {
                            header[ATTACHMENT_ID] = it
                            Logger.d(Pair.create(TAG, METHOD_FILL_HEADER_PARAM), "MESSAGING-SIP",
                                    "fill ATTACHMENT_ID field with attachmentNetId = $it")
                        }
                    }
                }
            }
        }
        // Model headers are copied last, so a model entry named AttachmentId replaces the one set
        // above; null values are skipped.
        for (key in model.header.keys) {
            model.header[key]?.let {
                header[key] = it
            }
        }
    }

    // The multipart content is composed once, for the body and its content type; null without
    // multipart content or when composing throws.
    private val multipartBytes: ByteArray? by lazy {
        model.multipartContent?.run {
            try {
                composeBytes(context)
            } catch (e: MultipartParseException) {
                Logger.e(Pair.create(TAG, METHOD_GET_BODY), e, "MESSAGING-SIP", "invalid multipart content")
                null
            }
        }
    }

    override fun getBody(): Any? {
        // Multipart content is sent as composed bytes; without it, or when composing throws, the
        // base body is used.
        return multipartBytes ?: super.getBody()
    }

    override fun getRequestCode() = 41

    override fun getContentType(): ContentType? {
        // Same rule as getBody: multipart content that cannot be composed goes out as the base body.
        if (model.multipartContent != null && multipartBytes == null) return super.getContentType()
        return model.contentTypeHeader ?: super.getContentType()
    }

    override fun getChannel() = "MESSAGE"

    /**
     * The model's request type is used as the expires value.
     */
    override fun getProtocolVersion() = model.requestType

    companion object {
        private const val TAG = "MessageSipRequest"
        private const val METHOD_FILL_HEADER_PARAM = "fillHeaderParam"
        private const val METHOD_GET_BODY = "getBody"
        private const val ATTACHMENT_ID = "AttachmentId"
    }
}
