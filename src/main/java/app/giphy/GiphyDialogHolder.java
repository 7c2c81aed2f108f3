/*
 * Wraps one Giphy dialog module in a final field so it can be passed around as a single value.
 */
package app.giphy;

import com.giphyreactnativesdk.GiphyReactNativeDialogModule;

public final class GiphyDialogHolder {
    public final GiphyReactNativeDialogModule giphyDialog;

    public GiphyDialogHolder(GiphyReactNativeDialogModule gphReactNativeDialogHolder) {
        super();
        this.giphyDialog = gphReactNativeDialogHolder;
    }
}
