/*
 * Turns an int action code, fixed at construction, into one of four click behaviours, casting the
 * untyped target and payload only when the click arrives, so a mismatched pair fails then with a
 * ClassCastException rather than at construction. Action 0 keeps OperationalStatusAdapter's
 * running selection count in step with a checkbox and reports it to the adapter's listener. Action
 * 1 forwards a StatusViewHolder's position to OperationalStatusAdapter2's callback, and action 2
 * starts an activity. Action 3 opens ExtraMainActivity for one rules package through the fragment
 * held by the adapter's TaskExecutor.
 */
package app.attachment2;

import app.callback.SwitchCallbackAdapter;
import app.settings.MyRulesPackageListFragment;
import app.template.download.TaskExecutor;
import ui.myrules.RulesPackageAdapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem;
import com.dormeren.smartms.ui.activity.ExtraMainActivity;

import java.util.List;

/**
 * Click handler whose action picks how target and payload are cast: 0 status checkbox, 1 status
 * row, 2 launch intent, 3 open rules package; any other action does nothing (the photo editor's
 * remove-view action stands as EditorViewRemoveClickListener).
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final Object payload;

    public ActionClickListener(int action, Object target, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {

            case 0 -> {
                OperationalStatusAdapter adapter = (OperationalStatusAdapter) target;
                adapter.userChanged = false;
                boolean checked = ((CheckableViewHolder) payload).checkBox.isChecked();
                int count = adapter.selectedCount;
                // A CheckBox has already toggled when its click listener runs, so checked is the
                // new state: with a count of 3, unchecking gives 2 and clears allSelected, while
                // checking gives 4.
                if (!checked) {
                    adapter.allSelected = false;
                    count--;
                    adapter.selectedCount = count;
                } else {
                    count++;
                    adapter.selectedCount = count;
                }
                int selected = adapter.selectedCount;
                List statuses = adapter.statuses;
                // A null status list reports a total of 0 to setAllSelected.
                int total = statuses != null ? statuses.size() : 0;
                adapter.listener.setAllSelected(selected, total);
            }
            case 1 -> {
                OperationalStatusAdapter2 adapter = (OperationalStatusAdapter2) target;
                SwitchCallbackAdapter callback = adapter.listener;
                if (callback != null) {
                    // Passes null as the status, unlike StatusClickListener, which passes the
                    // status it was built with.
                    callback.onStatusItemClicked(((StatusViewHolder) payload).getAdapterPosition(), null);
                    adapter.notifyDataSetChanged();
                }
            }
            case 2 -> {
                // If no activity can handle the intent, the exception is caught and the click has
                // no effect.
                try {
                    ((Context) payload).startActivity((Intent) target);
                } catch (ActivityNotFoundException e) {
                }
            }
            case 3 -> {
                RulesPackageAdapter adapter = (RulesPackageAdapter) target;
                TaskExecutor taskExecutor = adapter.executor;
                if (taskExecutor != null) {
                    // The executor's target must be a MyRulesPackageListFragment; both the
                    // intent's context and the launch come from that fragment.
                    MyRulesPackageListFragment fragment = (MyRulesPackageListFragment)
                            taskExecutor.target;
                    Intent intent = new Intent(fragment.getActivity(), ExtraMainActivity.class);
                    intent.putExtra("fragment_type", "my_rules_packages");
                    MyRulesPackageItem item = (MyRulesPackageItem) payload;
                    intent.putExtra("my_rules_package_uuid", item.getPackageUuid());
                    fragment.startActivity(intent);
                }
            }
        }
    }

    /**
     * Shortcut for action 2; its argument order, context first, is the reverse of the general
     * constructor's target-then-payload order.
     */
    public ActionClickListener(Context payload, Intent target) {
        this.action = 2;
        this.payload = payload;
        this.target = target;
    }
}
