package com.dormeren.smartms.start;

import android.database.CursorWindow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for SQLCipher's native library (libsqlcipher, built for Android devices only): the JNI methods of
 * net.zetetic.database.sqlcipher.SQLiteConnection run on the framework SQLiteConnection's JNI methods, which
 * Robolectric serves from its host SQLite (sqlcipher-android is a fork of the framework class, so the methods
 * match one for one). The host build has no cipher: the key is accepted and the database file on this machine
 * is plain SQLite.
 */
@Implements(className = "net.zetetic.database.sqlcipher.SQLiteConnection", isInAndroidSdk = false)
public class HostSqlCipher {

    private static final Map<String, Method> FRAMEWORK = new ConcurrentHashMap<>();
    private static Field windowPtr;

    /** Calls the framework SQLiteConnection's JNI method of that name and parameter types. */
    private static Object framework(String name, Class<?>[] types, Object... args) {
        try {
            Method method = FRAMEWORK.get(name);
            if (method == null) {
                method = android.database.sqlite.SQLiteConnection.class.getDeclaredMethod(name, types);
                method.setAccessible(true);
                FRAMEWORK.put(name, method);
            }
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the framework SQLiteConnection has no " + name, e);
        }
    }

    private static final Class<?> L = long.class;
    private static final Class<?> I = int.class;
    private static final Class<?> Z = boolean.class;
    private static final Class<?> S = String.class;

    @Implementation
    protected static int nativeKey(long connectionPtr, byte[] key) {
        return 0;
    }

    @Implementation
    protected static int nativeReKey(long connectionPtr, byte[] key) {
        return 0;
    }

    @Implementation
    protected static boolean nativeHasCodec() {
        return false;
    }

    @Implementation
    protected static long nativeOpen(String path, int openFlags, String label, boolean enableTrace, boolean enableProfile) {
        return (long) framework("nativeOpen", new Class<?>[] {S, I, S, Z, Z, I, I}, path, openFlags, label, enableTrace, enableProfile, -1, -1);
    }

    @Implementation
    protected static void nativeClose(long connectionPtr) {
        framework("nativeClose", new Class<?>[] {L}, connectionPtr);
    }

    @Implementation
    protected static void nativeRegisterCustomFunction(long connectionPtr,
            @ClassName("net.zetetic.database.sqlcipher.SQLiteCustomFunction") Object function) {
        throw new UnsupportedOperationException("custom SQL functions are not served by the host SQLite stand-in");
    }

    @Implementation
    protected static void nativeRegisterLocalizedCollators(long connectionPtr, String locale) {
        framework("nativeRegisterLocalizedCollators", new Class<?>[] {L, S}, connectionPtr, locale);
    }

    @Implementation
    protected static long nativePrepareStatement(long connectionPtr, String sql) {
        return (long) framework("nativePrepareStatement", new Class<?>[] {L, S}, connectionPtr, sql);
    }

    @Implementation
    protected static void nativeFinalizeStatement(long connectionPtr, long statementPtr) {
        framework("nativeFinalizeStatement", new Class<?>[] {L, L}, connectionPtr, statementPtr);
    }

    @Implementation
    protected static int nativeGetParameterCount(long connectionPtr, long statementPtr) {
        return (int) framework("nativeGetParameterCount", new Class<?>[] {L, L}, connectionPtr, statementPtr);
    }

    @Implementation
    protected static boolean nativeIsReadOnly(long connectionPtr, long statementPtr) {
        return (boolean) framework("nativeIsReadOnly", new Class<?>[] {L, L}, connectionPtr, statementPtr);
    }

    @Implementation
    protected static int nativeGetColumnCount(long connectionPtr, long statementPtr) {
        return (int) framework("nativeGetColumnCount", new Class<?>[] {L, L}, connectionPtr, statementPtr);
    }

    @Implementation
    protected static String nativeGetColumnName(long connectionPtr, long statementPtr, int index) {
        return (String) framework("nativeGetColumnName", new Class<?>[] {L, L, I}, connectionPtr, statementPtr, index);
    }

    @Implementation
    protected static void nativeBindNull(long connectionPtr, long statementPtr, int index) {
        framework("nativeBindNull", new Class<?>[] {L, L, I}, connectionPtr, statementPtr, index);
    }

    @Implementation
    protected static void nativeBindLong(long connectionPtr, long statementPtr, int index, long value) {
        framework("nativeBindLong", new Class<?>[] {L, L, I, L}, connectionPtr, statementPtr, index, value);
    }

    @Implementation
    protected static void nativeBindDouble(long connectionPtr, long statementPtr, int index, double value) {
        framework("nativeBindDouble", new Class<?>[] {L, L, I, double.class}, connectionPtr, statementPtr, index, value);
    }

    @Implementation
    protected static void nativeBindString(long connectionPtr, long statementPtr, int index, String value) {
        framework("nativeBindString", new Class<?>[] {L, L, I, S}, connectionPtr, statementPtr, index, value);
    }

    @Implementation
    protected static void nativeBindBlob(long connectionPtr, long statementPtr, int index, byte[] value) {
        framework("nativeBindBlob", new Class<?>[] {L, L, I, byte[].class}, connectionPtr, statementPtr, index, value);
    }

    @Implementation
    protected static void nativeResetStatementAndClearBindings(long connectionPtr, long statementPtr) {
        framework("nativeResetStatementAndClearBindings", new Class<?>[] {L, L}, connectionPtr, statementPtr);
    }

    @Implementation
    protected static void nativeExecute(long connectionPtr, long statementPtr) {
        framework("nativeExecute", new Class<?>[] {L, L, Z}, connectionPtr, statementPtr, false);
    }

    @Implementation
    protected static void nativeExecuteRaw(long connectionPtr, long statementPtr) {
        framework("nativeExecute", new Class<?>[] {L, L, Z}, connectionPtr, statementPtr, true);
    }

    @Implementation
    protected static long nativeExecuteForLong(long connectionPtr, long statementPtr) {
        return (long) framework("nativeExecuteForLong", new Class<?>[] {L, L}, connectionPtr, statementPtr);
    }

    @Implementation
    protected static String nativeExecuteForString(long connectionPtr, long statementPtr) {
        return (String) framework("nativeExecuteForString", new Class<?>[] {L, L}, connectionPtr, statementPtr);
    }

    @Implementation
    protected static int nativeExecuteForBlobFileDescriptor(long connectionPtr, long statementPtr) {
        return (int) framework("nativeExecuteForBlobFileDescriptor", new Class<?>[] {L, L}, connectionPtr, statementPtr);
    }

    @Implementation
    protected static int nativeExecuteForChangedRowCount(long connectionPtr, long statementPtr) {
        return (int) framework("nativeExecuteForChangedRowCount", new Class<?>[] {L, L}, connectionPtr, statementPtr);
    }

    @Implementation
    protected static long nativeExecuteForLastInsertedRowId(long connectionPtr, long statementPtr) {
        return (long) framework("nativeExecuteForLastInsertedRowId", new Class<?>[] {L, L}, connectionPtr, statementPtr);
    }

    @Implementation
    protected static long nativeExecuteForCursorWindow(long connectionPtr, long statementPtr, CursorWindow window,
            int startPos, int requiredPos, boolean countAllRows) {
        return (long) framework("nativeExecuteForCursorWindow", new Class<?>[] {L, L, L, I, I, Z}, connectionPtr, statementPtr,
                pointerOf(window), startPos, requiredPos, countAllRows);
    }

    @Implementation
    protected static int nativeGetDbLookaside(long connectionPtr) {
        return (int) framework("nativeGetDbLookaside", new Class<?>[] {L}, connectionPtr);
    }

    @Implementation
    protected static void nativeCancel(long connectionPtr) {
        framework("nativeCancel", new Class<?>[] {L}, connectionPtr);
    }

    @Implementation
    protected static void nativeResetCancel(long connectionPtr, boolean cancelable) {
        framework("nativeResetCancel", new Class<?>[] {L, Z}, connectionPtr, cancelable);
    }

    /** The native window behind a framework CursorWindow (Robolectric's native SQLite mode allocates it). */
    private static long pointerOf(CursorWindow window) {
        try {
            if (windowPtr == null) {
                Field field = CursorWindow.class.getDeclaredField("mWindowPtr");
                field.setAccessible(true);
                windowPtr = field;
            }
            return windowPtr.getLong(window);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("CursorWindow has no native window pointer", e);
        }
    }
}
