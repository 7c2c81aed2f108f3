package com.dormeren.smartms.schedulingcore.data.remote

import app.scheduling.work.ResultStatus
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response
import java.io.IOException

/**
 * The scheduling server's calls go through BaseDataSource: a body is a success, an HTTP error or a
 * thrown exception becomes an error result with its reason, and a missing body is an error for
 * getResult but an empty string for getNullableStringResult.
 */
class BaseDataSourceTest {

    private val source = object : BaseDataSource() {}

    @Test
    fun bodyIsSuccessAndMissingBodyIsError() = runBlocking {
        val ok = source.getResult { Response.success("token") }
        assertEquals(ResultStatus.SUCCESS, ok.status)
        assertEquals("token", ok.data)

        val empty = source.getResult { Response.success<String>(null) }
        assertEquals(ResultStatus.ERROR, empty.status)
        assertNull(empty.data)
    }

    @Test
    fun httpErrorAndExceptionGiveTheirReason() = runBlocking {
        val notFound = source.getResult<String> { Response.error(404, "".toResponseBody(null)) }
        assertEquals(ResultStatus.ERROR, notFound.status)
        assertTrue(notFound.message!!.contains("404"))

        val failed = source.getResult<String> { throw IOException("unreachable") }
        assertEquals(ResultStatus.ERROR, failed.status)
        assertTrue(failed.message!!.endsWith("unreachable"))
    }

    @Test
    fun nullableStringResultTakesAMissingBodyAsEmpty() = runBlocking {
        val empty = source.getNullableStringResult { Response.success<String>(null) }
        assertEquals(ResultStatus.SUCCESS, empty.status)
        assertEquals("", empty.data)

        val refused = source.getNullableStringResult { Response.error<String>(401, "".toResponseBody(null)) }
        assertEquals(ResultStatus.ERROR, refused.status)
    }
}
