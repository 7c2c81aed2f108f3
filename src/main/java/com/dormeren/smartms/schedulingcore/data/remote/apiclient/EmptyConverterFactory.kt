package com.dormeren.smartms.schedulingcore.data.remote.apiclient

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class EmptyConverterFactory : Converter.Factory() {
    /**
     * An unknown length (-1) also satisfies <= 1, so such bodies give null without being read.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        val delegate: Converter<ResponseBody, Any?> = retrofit.nextResponseBodyConverter(this, type, annotations)
        // An empty (or single-byte) body is converted to null instead of being parsed
        return Converter<ResponseBody, Any?> { body: ResponseBody ->
            if (body.contentLength() <= 1L) null else delegate.convert(body)
        }
    }
}
