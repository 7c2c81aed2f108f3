/*
 * Plain ViewModel holding two Uris, a title and a subtitle; it has no logic.
 */
package app.process3;

import android.net.Uri;

import androidx.lifecycle.ViewModel;

public final class FormPickerViewModel extends ViewModel {
    public Uri firstUri;
    public Uri secondUri;
    public String title;
    public String subtitle;
}
