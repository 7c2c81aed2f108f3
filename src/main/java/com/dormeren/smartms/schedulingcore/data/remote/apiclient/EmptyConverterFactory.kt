package com.dormeren.smartms.schedulingcore.data.remote.apiclient

import okhttp3.ResponseBody
import zo.T_2
import zo.k_2
import zo.l
import java.lang.reflect.Type

class EmptyConverterFactory : k_2() {
    /**
     * An unknown length (-1) also satisfies <= 1, so such bodies give null without being read.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: T_2
    ): l? {
        val delegate: l = retrofit.d(this, type, annotations)
        // An empty (or single-byte) body is converted to null instead of being parsed
        return l { body: ResponseBody ->
            if (body.contentLength() <= 1L) null else delegate.f(body)
        }
    }
}
