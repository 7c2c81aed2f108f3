/*
 * Three callbacks that report an operation's start, failure and finish.
 */
package app.recipients;

public interface ProgressListener {

    void onStart();

    void onFailed();

    void onFinish();
}
