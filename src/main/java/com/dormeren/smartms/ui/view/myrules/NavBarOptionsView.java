/*
 * Builds a checkbox list for choosing navigation bar tabs and preselects the tabs saved in the
 * comma-separated "navigation_bar_tabs" preference. The constructor assembles the fixed option
 * labels and turns the stored tokens into the same keys the adapter uses. Those keys are labels
 * for fixed options and raw UUIDs for rules packages. OptionsAdapter shows the options, then one
 * row per package, then a final "none" row. It caps the selection at two and passes each row
 * click, with its key, to VoipActionClickListener.
 */
package com.dormeren.smartms.ui.view.myrules;

import app.voip.click.VoipActionClickListener;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessSettingsManager;
import com.dormeren.smartms.lib.core.api.myrules.STWMyRulesManager;
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem;
import com.teamontherun.R;

import app.navbar.NavBarRepository;
import app.voip4.PreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavBarOptionsView extends LinearLayout {

    public RecyclerView optionsList;
    public OptionsAdapter adapter;

    public NavBarOptionsView(@NonNull Context context) {
        this(context, null);
    }

    public NavBarOptionsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavBarOptionsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.view_nav_bar_options, this);
        optionsList = view.findViewById(R.id.view_nav_bar_options_list);
        optionsList.setLayoutManager(new LinearLayoutManager(context));
        boolean myBusinessIsAllowed = STWMyBusinessSettingsManager.getInstance().isMyBusinessAllowed(getContext());

        // Option order is fixed: contacts, then my business if allowed, then my rules, added after
        // the packages are checked.
        List<String> options = new ArrayList<>();
        options.add(getContext().getString(R.string.setting_action_default_page_contacts_label));
        if (STWMyBusinessSettingsManager.getInstance().isMyBusinessAllowed(getContext())) {
            options.add(getContext().getString(R.string.setting_action_default_page_my_business_label));
        }
        // Stays null when no usable token remains, and the adapter then treats nothing as selected
        // and checks the "none" row.
        List<String> items = null;
        String navBarItems = PreferencesHelper.getPreferences(getContext()).getString("navigation_bar_tabs", NavBarRepository.INSTANCE.getDefaultTabs());
        // The split result is copied into an ArrayList because Arrays.asList is fixed-size and
        // does not support remove.
        List<String> strings = new ArrayList<>(Arrays.asList(navBarItems.split(",")));
        if (!myBusinessIsAllowed) {
            strings.remove("MY_BUSINESS");
        }
        // remove(Object) drops only the first match, so a duplicated token would survive once.
        strings.remove("THREAD");
        strings.remove("CHANNEL");
        if (!strings.isEmpty()) {
            items = new ArrayList<>();
            // Each tab token is replaced by the localized label the adapter uses as its key for
            // that option.
            if (strings.contains("CONTACT")) {
                items.add(getContext().getString(R.string.setting_action_default_page_contacts_label));
                strings.remove("CONTACT");
            }
            if (strings.contains("MY_BUSINESS")) {
                items.add(getContext().getString(R.string.setting_action_default_page_my_business_label));
                strings.remove("MY_BUSINESS");
            }

            // My rules tokens, including per-package ones, are honoured only when packages exist;
            // otherwise they are dropped.
            if (STWMyRulesManager.getInstance().hasMyRulesPackages(getContext())) {
                if (strings.contains("MY_RULES")) {
                    items.add(getContext().getString(R.string.my_rules));
                    strings.remove("MY_RULES");
                }
                if (!strings.isEmpty()) {
                    for (String string : strings) {
                        // Tokens that match no known pattern are ignored.
                        if (string.startsWith("MY_RULES_PACKAGE:")) {
                            // For example "MY_RULES_PACKAGE:abc" yields "abc", which is kept only
                            // if a package with that UUID still exists.
                            String packageUUID = string.replace("MY_RULES_PACKAGE:", "");
                            if (STWMyRulesManager.getInstance().getMyRulesPackageByUUID(getContext(), packageUUID) != null) {
                                items.add(packageUUID);
                            }
                        }
                    }
                }
            }
        }

        // The package list is passed on even when hasMyRulesPackages is false; that check gates
        // only the "My rules" option.
        List<MyRulesPackageItem> myRulesPackageList = STWMyRulesManager.getInstance().getMyRulesPackageList(getContext());
        if (STWMyRulesManager.getInstance().hasMyRulesPackages(getContext())) {
            options.add(getContext().getString(R.string.my_rules));
        }
        adapter = new OptionsAdapter(getContext(), options, myRulesPackageList, items);
        optionsList.setAdapter(adapter);
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public CheckBox checkBox;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.view_item_nav_bar_option_title);
            checkBox = itemView.findViewById(R.id.view_item_nav_bar_option_check_box);
        }
    }

    /**
     * Row layout by position: options first, then packageItems, then one trailing "none" row.
     */
    public static class OptionsAdapter extends RecyclerView.Adapter {

        public Context context;
        public List<String> options;
        public List<String> selectedItems = new ArrayList<>();
        public List<MyRulesPackageItem> packageItems = new ArrayList<>();
        /**
         * Set only in the constructor, from whether any preselected key arrived.
         */
        public boolean noneSelected = false;

        public OptionsAdapter(@NonNull Context context, @NonNull List<String> options, @Nullable List<MyRulesPackageItem> packageItems, @Nullable List<String> selectedItems) {
            this.context = context;
            this.options = options;
            if (packageItems != null) {
                this.packageItems = packageItems;
            }
            if (selectedItems != null) {
                this.selectedItems = selectedItems;
            }
            if (this.selectedItems.isEmpty()) {
                noneSelected = true;
            }
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the "none" row; for example, 2 options and 3 packages give 6 rows, at
            // positions 0–1, 2–4 and 5.
            int count = 1;
            if (options != null) {
                count += options.size();
            }
            count += packageItems.size();
            return count;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_nav_bar_option, parent, false);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            OptionViewHolder h = (OptionViewHolder) holder;
            Pair<String, String> data;
            if (options != null && position < options.size()) {
                // Fixed options use their label as both key and display text, which matches the
                // labels the view put in selectedItems.
                data = Pair.create(options.get(position), options.get(position));
            } else {
                int index = position;
                if (options != null) {
                    // Shifts the position past the option rows to index into packageItems.
                    index = position - options.size();
                }
                if (index < packageItems.size()) {
                    String subTitle = packageItems.get(index).getLocalizedLabel(context);
                    // Package rows are keyed by UUID but display the localized label.
                    data = Pair.create(packageItems.get(index).getPackageUuid(), subTitle);
                } else {
                    String subTitle = context.getString(R.string.customize_app_select_navigation_bar_tab_none);
                    data = Pair.create(subTitle, subTitle);
                }
            }
            String key = data.first;
            String value = data.second;

            h.title.setText(value);
            h.checkBox.setChecked(selectedItems.contains(key));
            // Once two keys are selected, every other unselected row except the last is disabled,
            // which caps the selection at two.
            if (selectedItems.size() == 2 && !selectedItems.contains(key) && position != getItemCount() - 1) {
                h.checkBox.setEnabled(false);
            } else {
                h.checkBox.setEnabled(true);
                // The "none" row never takes the disabled branch, and its checked state comes from
                // noneSelected, overriding the contains check above.
                if (position == getItemCount() - 1) {
                    h.checkBox.setChecked(noneSelected);
                }
            }

            // Each click passes the holder, this adapter, action code 17 and the row's key, the
            // same key checked against selectedItems.
            h.itemView.setOnClickListener(new VoipActionClickListener(h, this, 17, key));
        }
    }
}
