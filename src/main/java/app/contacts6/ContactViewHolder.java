/*
 * RecyclerView holder that keeps a ContactRowBinding4 and passes that binding's root view to
 * ViewHolder; viewType is the constant 0.
 */
package app.contacts6;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ContactRowBinding4;

public final class ContactViewHolder extends RecyclerView.ViewHolder {
    public static final int viewType;
    public final ContactRowBinding4 binding;

    static {
        viewType = 0;
    }

    public ContactViewHolder(ContactRowBinding4 binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
