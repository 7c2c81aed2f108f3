/*
 * Receives a process forward's start, its failure, or its success with a Uri.
 */
package app.mybusiness;

import android.net.Uri;

public interface ForwardCallback {

    void onSuccess(Uri path);

    void onFailed();

    void onStart();

}
