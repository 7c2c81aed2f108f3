/*
 * An alert dialog that holds a container view, a label string, an output list adapter and a file
 * storage service in public fields, and writes a debug log entry under the VOIP tag each time it
 * is dismissed.
 */
package app.audio.output;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.service.FileStorageService;

public final class AudioOutputOptionDialog extends AlertDialog {

    public final String label;
    public final int themeRes = 2131100098;
    public final ViewGroup container;
    public AudioOutputListAdapter outputOptions;
    public FileStorageService storageService;

    /**
     * The adapter and storage service are left null here; callers assign them after construction.
     */
    public AudioOutputOptionDialog(Context context, ViewGroup container, String s) {
        super(context);
        this.container = container;
        this.label = s;
    }

    @Override
    public final void dismiss() {
        STWLoggerHelper.LOGGER.d(Pair.create("AudioOutputOptionView", "dismiss"), "VOIP","audio dialog dismissed");
        super.dismiss();
    }

}
