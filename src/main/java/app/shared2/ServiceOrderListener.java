package app.shared2;

import android.content.Context;

/**
 * The connector the scheduling SDK is configured with: it deletes the process that a service
 * order hands over.
 */
public interface ServiceOrderListener {
    void deleteProcess(Context context, String processUUID);
}
