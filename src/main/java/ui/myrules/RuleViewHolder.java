/*
 * Row holder for RulesPackageAdapter; label stays null until onCreateViewHolder assigns it after
 * inflation.
 */
package ui.myrules;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class RuleViewHolder extends RecyclerView.ViewHolder {
    public TextView label;

    public RuleViewHolder(View view) {
        super(view);
    }
}
