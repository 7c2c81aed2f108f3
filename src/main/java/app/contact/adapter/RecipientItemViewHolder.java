/*
 * RecyclerView holder that wraps a RecipientItemViewKt row and keeps a typed reference to it, so
 * binding code needs no cast.
 */
package app.contact.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.contact.view.RecipientItemViewKt;

public final class RecipientItemViewHolder extends RecyclerView.ViewHolder {
    public final RecipientItemViewKt recipientView;

    public RecipientItemViewHolder(RecipientItemViewKt itemView) {
        super(itemView);
        this.recipientView = itemView;
    }

}
