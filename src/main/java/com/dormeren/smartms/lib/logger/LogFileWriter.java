/*
 * Coroutine body that copies one local file into storage. It opens the file as a stream, hands the
 * stream to the storage service's primary IOFileStrategy under the given name, closes the stream,
 * and only then runs the callback. invoke builds a fresh copy through create and runs it at once,
 * so each call does one whole copy and returns Unit.
 */
package com.dormeren.smartms.lib.logger;

import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.service.FileStorageService;
import com.dormeren.smartms.lib.template.file.IOFileStrategy;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.dispatch5.DispatchingCallable;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.location.filter.LocationFilter;

import java.io.File;
import java.io.FileInputStream;

public final class LogFileWriter extends SuspendLambda implements Function2<Object, Object, Object> {

    public final File file;
    /**
     * Runs only after a successful write; a failed write skips it.
     */
    public final Function0 callback;
    public final FileStorageService service;
    public final String fileName;

    /**
     * Arity 2 matches the two arguments taken by invoke.
     */
    public LogFileWriter(File file, DispatchingCallable dispatchingCallable, FileStorageService fileStorageService, String fileName, Continuation continuation) {
        super(2, continuation);
        this.file = file;
        this.callback = dispatchingCallable;
        this.service = fileStorageService;
        this.fileName = fileName;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        DispatchingCallable dispatchingCallable = (DispatchingCallable) this.callback;
        return new LogFileWriter(this.file, dispatchingCallable, this.service, this.fileName, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        LogFileWriter logFileWriter = (LogFileWriter) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        logFileWriter.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            // A failed resume result is rethrown here, before the file is opened.
            ResultKt.throwOnFailure(result);
            FileInputStream fileInputStream = new FileInputStream(this.file);
            FileStorageService fileStorageService = this.service;
            String fileName = this.fileName;
            Unit unit;
            try {
                ((IOFileStrategy) fileStorageService.primary).write(fileInputStream, fileName, false);
                unit = Unit.INSTANCE;
            } catch (Throwable error) {
                // On a write failure the stream is closed with the error attached, then the error
                // propagates and the callback never runs.
                try {
                    throw error;
                } finally {
                    LocationFilter.closeWithSuppressed(fileInputStream, error);
                }
            }
            // Success path: close with no pending error, then notify.
            LocationFilter.closeWithSuppressed(fileInputStream, null);
            this.callback.invoke();
            return unit;
        } catch (Throwable undeclared) {
            // Checked exceptions, such as FileNotFoundException from opening the stream, escape
            // undeclared through sneakyThrow.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
