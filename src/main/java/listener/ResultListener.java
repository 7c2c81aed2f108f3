/*
 * Callback that receives one string result through onResult.
 */
package listener;

public interface ResultListener {
    void onResult(String data);
}
