package viewholders;

import android.view.View;

import androidx.recyclerview.widget.C0_2;

/**
 * Common base type for the holders in this package.
 */
public abstract class BaseViewHolder extends C0_2 {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
