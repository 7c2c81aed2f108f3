/*
 * Concrete holder for rows that need only the plain item view.
 */
package viewholders;

import android.view.View;

public final class SimpleViewHolder extends BaseViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
