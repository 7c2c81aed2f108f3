package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.mybusiness.view.MBRecyclerView;
import com.dormeren.smartms.mybusiness.view.MyBusinessFavoriteProcessViewKt;

/** View binding of the fragment_templates layout. */
public final class FragmentTemplatesBinding implements ViewBinding {
    public final View rootView;
    public final MyBusinessFavoriteProcessViewKt favoriteProcessView;
    public final MBRecyclerView fragmentTemplatesExpandableRecyclerView;

    private FragmentTemplatesBinding(View rootView) {
        this.rootView = rootView;
        this.favoriteProcessView = rootView.findViewById(R.id.favorite_process_view);
        this.fragmentTemplatesExpandableRecyclerView = rootView.findViewById(R.id.fragment_templates_expandable_recycler_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentTemplatesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentTemplatesBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_templates, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentTemplatesBinding bind(View rootView) {
        return new FragmentTemplatesBinding(rootView);
    }
}
