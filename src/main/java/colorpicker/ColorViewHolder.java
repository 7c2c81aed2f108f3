package colorpicker;

import com.dormeren.smartms.R;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.contact.listeners.ColorPickClickListener;

/**
 * Holds the swatch and check-mark views of one palette row for ColorAdapter.
 */
public final class ColorViewHolder extends RecyclerView.ViewHolder {
    public final ColorAdapter adapter;
    public final View colorView;
    public final View checkView;

    public ColorViewHolder(final ColorAdapter colorAdapter, final View view) {
        super(view);
        this.adapter = colorAdapter;
        this.colorView = view.findViewById(R.id.color_view);
        this.checkView = view.findViewById(R.id.check_view);
        // The whole row, not only the swatch, takes the click, routed through ColorPickClickListener
        // with this holder.
        view.setOnClickListener(new ColorPickClickListener(this));
    }
}
