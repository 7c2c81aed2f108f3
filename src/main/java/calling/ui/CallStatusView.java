/*
 * Base callbacks plus reporting the network quality level as an integer.
 */
package calling.ui;

public interface CallStatusView extends BaseCallback {

    void onNetworkQualityLevel(int networkQuality);
}
