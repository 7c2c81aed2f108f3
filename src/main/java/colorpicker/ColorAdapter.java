/*
 * RecyclerView adapter for a fixed palette of color swatches in which one entry is selected. The
 * constructor resolves 18 color resources in a set order, and that order is the order of the rows.
 * onCreateViewHolder inflates each row into a ColorViewHolder tied to this adapter, and
 * onBindViewHolder paints the swatch and shows the check mark on the row at selectedIndex.
 */
package colorpicker;

import com.dormeren.smartms.R;

import app.resources.ColorResolver;
import app.util.ListUtils;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class ColorAdapter extends RecyclerView.Adapter {
    public final ArrayList colors;
    /**
     * Position of the checked swatch; a change shows only after the rows involved are bound again.
     */
    public int selectedIndex;
    public LayoutInflater inflater;
    public DataProvider listener;

    public ColorAdapter(Context context) {
        super();
        ArrayList<Integer> arrayList = new ArrayList<>();
        // Colors are resolved once here with the given context, so later binds use plain color
        // ints and never read resources.
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_primary_orange_01));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_legacy_primary_red));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_apple_white));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_primary_gray_01));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_apple_black));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_primary_orange_06));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_primary_orange_02));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_primary_orange_03));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_legacy_primary_green));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_primary_orange_08));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_apple_red));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_primary_orange_11));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_primary_orange_10));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_primary_orange_15));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_primary_gray_04));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_primary_orange_13));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_legacy_primary_yellow));
        arrayList.add(ColorResolver.resolveColor(context, R.color.color_primary_green_01));
        this.inflater = LayoutInflater.from(context);
        this.colors = ListUtils.copyList(arrayList);
        // Index 2 is the third entry, color_apple_white, so that swatch starts checked.
        this.selectedIndex = 2;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount() {
        // Equals the palette size, which the constructor sets to 18.
        return this.colors.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        // The swatch background must be a GradientDrawable, or the cast throws ClassCastException;
        // its fill is set to the color at this position.
        final ColorViewHolder colorViewHolder = (ColorViewHolder) viewHolder;
        ((GradientDrawable) colorViewHolder.colorView.getBackground()).setColor(((Integer) this.colors.get(index)).intValue());
        View checkView = colorViewHolder.checkView;
        // Hidden first because holders are reused: otherwise a row that showed the check at an
        // earlier position would keep it.
        checkView.setVisibility(View.INVISIBLE);
        if (index == this.selectedIndex) {
            GradientDrawable background = (GradientDrawable) checkView.getBackground();
            // -16777216 is 0xFF000000, opaque black, used as the fill; setStroke(1, -1) then adds
            // a 1-pixel border in -1, opaque white.
            background.setColor(-16777216);
            background.setStroke(1, -1);
            colorViewHolder.checkView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to parent itself.
        View view = this.inflater.inflate(R.layout.adapter_color, parent, false);
        return new ColorViewHolder(this, view);
    }
}
