/*
 * Abstract RecyclerView holder base that only hands its row view to ViewHolder.
 */
package app.contacts6;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ContactBaseViewHolder extends RecyclerView.ViewHolder {

    public ContactBaseViewHolder(View itemView) {
        super(itemView);
    }
}
