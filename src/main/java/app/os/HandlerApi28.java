package app.os;

import android.os.Handler;
import android.os.Looper;

/** Android 9 (API 28) entry point of asynchronous handlers, kept apart so older devices never load it. */
public final class HandlerApi28 {
    private HandlerApi28() {
    }

    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
