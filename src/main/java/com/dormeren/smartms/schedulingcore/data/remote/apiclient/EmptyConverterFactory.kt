package com.dormeren.smartms.schedulingcore.data.remote.apiclient

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class EmptyConverterFactory : Converter.Factory() {
    /**
     * A body of at most one byte gives null and is closed; a body of unknown length (-1) is peeked
     * for a second byte first, so a longer one still reaches the delegate.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        val delegate: Converter<ResponseBody, Any?> = retrofit.nextResponseBodyConverter(this, type, annotations)
        // An empty (or single-byte) body is converted to null instead of being parsed
        return Converter<ResponseBody, Any?> { body: ResponseBody ->
            val length = body.contentLength()
            if (length in 0L..1L || (length == -1L && !body.source().request(2L))) body.use { null } else delegate.convert(body)
        }
    }
}
