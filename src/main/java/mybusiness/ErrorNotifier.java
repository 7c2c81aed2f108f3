/*
 * Runnable that, when run, reports a fixed retrieval failure, code 3 with a generic message, to
 * the external DB callback. A null callback makes it do nothing.
 */
package mybusiness;

import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessExternalDBCallback;

public final class ErrorNotifier implements Runnable {

    public final STWMyBusinessExternalDBCallback callback;

    public ErrorNotifier( STWMyBusinessExternalDBCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null)
            callback.onError(new MyBusinessError(3,
                    "An error occurred when trying to retrieve data"));
    }
}
