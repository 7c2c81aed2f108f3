package com.dormeren.smartms.schedulingcore.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.scheduling.work.ActionResult;
import app.scheduling.work.ResultStatus;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.Response;

/**
 * The scheduling server's calls go through BaseDataSource: a body is a success, an HTTP error or a
 * thrown exception becomes an error result with its reason, and a missing body is an error for
 * getResult but an empty string for getNullableStringResult.
 */
public class BaseDataSourceTest {

    private final BaseDataSource source = new BaseDataSource() {};

    private static <T> ActionResult<? extends T> result(BaseDataSource source, Function1<Continuation<? super Response<T>>, Object> call) throws InterruptedException {
        return BuildersKt.<ActionResult<? extends T>>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> source.getResult(call, continuation));
    }

    private static ActionResult<? extends String> stringResult(BaseDataSource source, Function1<Continuation<? super Response<?>>, Object> call) throws InterruptedException {
        return BuildersKt.<ActionResult<? extends String>>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> source.getNullableStringResult(call, continuation));
    }

    @Test
    public void bodyIsSuccessAndMissingBodyIsError() throws Exception {
        ActionResult<? extends String> ok = result(source, c -> Response.success("token"));
        assertEquals(ResultStatus.SUCCESS, ok.getStatus());
        assertEquals("token", ok.getData());

        ActionResult<? extends String> empty = result(source, c -> Response.success(null));
        assertEquals(ResultStatus.ERROR, empty.getStatus());
        assertNull(empty.getData());
    }

    @Test
    public void httpErrorAndExceptionGiveTheirReason() throws Exception {
        ActionResult<? extends String> notFound = result(source, c -> Response.error(404, ResponseBody.create("", null)));
        assertEquals(ResultStatus.ERROR, notFound.getStatus());
        assertTrue(notFound.getMessage().contains("404"));

        ActionResult<? extends String> failed = result(source, c -> {
            throw new IllegalStateException("unreachable");
        });
        assertEquals(ResultStatus.ERROR, failed.getStatus());
        assertTrue(failed.getMessage().endsWith("unreachable"));
    }

    @Test
    public void nullableStringResultTakesAMissingBodyAsEmpty() throws Exception {
        ActionResult<? extends String> empty = stringResult(source, c -> Response.success(null));
        assertEquals(ResultStatus.SUCCESS, empty.getStatus());
        assertEquals("", empty.getData());

        ActionResult<? extends String> refused = stringResult(source, c -> Response.error(401, ResponseBody.create("", null)));
        assertEquals(ResultStatus.ERROR, refused.getStatus());
    }
}
