package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.mybusiness.view.MBRecyclerView;

/** View binding of the fragment_my_business_process_list layout. */
public final class FragmentMyBusinessProcessListBinding implements ViewBinding {
    public final View rootView;
    public final MBRecyclerView fragmentMyBusinessProcessRecyclerView;

    private FragmentMyBusinessProcessListBinding(View rootView) {
        this.rootView = rootView;
        this.fragmentMyBusinessProcessRecyclerView = rootView.findViewById(R.id.fragment_my_business_process_recycler_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentMyBusinessProcessListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentMyBusinessProcessListBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_my_business_process_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentMyBusinessProcessListBinding bind(View rootView) {
        return new FragmentMyBusinessProcessListBinding(rootView);
    }
}
