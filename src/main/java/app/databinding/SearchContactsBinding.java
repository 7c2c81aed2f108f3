/*
 * Gives typed access to the views of one inflated layout: a RelativeLayout root plus 26
 * descendants, each kept in a final field. inflate inflates the layout, attaches it when asked and
 * a parent exists, and passes the root to bind; bind resolves every descendant by id through find
 * and hands them to the constructor in parameter order. No data is bound here; callers set
 * listeners and contents on the fields themselves. Any missing id stops construction with an
 * exception, so a binding that exists always has all 27 fields filled.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class SearchContactsBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final BaseSearchViewDark searchView;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final CustomFontButton saveButton;
    @NonNull
    public final LinearLayout headerLayout;
    @NonNull
    public final AppCompatImageView backButton;
    @NonNull
    public final LinearLayout filterLayout;
    @NonNull
    public final CustomFontTextView filterLabel;
    @NonNull
    public final LinearLayout sortLayout;
    @NonNull
    public final CustomFontTextView sortLabel;
    @NonNull
    public final CustomFontTextView countLabel;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final LinearLayout allLayout;
    @NonNull
    public final LinearLayout recentLayout;
    @NonNull
    public final RadioButton allRadio;
    @NonNull
    public final RadioButton recentRadio;
    @NonNull
    public final RadioButton favoriteRadio;
    @NonNull
    public final LinearLayout clearLayout;
    @NonNull
    public final AppCompatImageView clearIcon;
    @NonNull
    public final LinearLayout emptyLayout;
    @NonNull
    public final CustomFontTextView emptyText;
    @NonNull
    public final AppCompatEditText searchInput;
    @NonNull
    public final RecyclerView contactList;
    @NonNull
    public final RecyclerView resultList;
    @NonNull
    public final RadioButton selectAllRadio;
    @NonNull
    public final AppCompatImageView closeIcon;
    @NonNull
    public final CustomFontTextView footerText;

    /**
     * Several parameters share a type (LinearLayout, RadioButton, CustomFontTextView,
     * RecyclerView), so an argument swapped in bind still compiles and silently wires the wrong
     * view; the order here and in bind must stay aligned.
     */
    public SearchContactsBinding(
        @NonNull RelativeLayout rootLayout,
        @NonNull BaseSearchViewDark searchView,
        @NonNull NestedScrollView scrollView,
        @NonNull CustomFontButton saveButton,
        @NonNull LinearLayout headerLayout,
        @NonNull AppCompatImageView backButton,
        @NonNull LinearLayout filterLayout,
        @NonNull CustomFontTextView filterLabel,
        @NonNull LinearLayout sortLayout,
        @NonNull CustomFontTextView sortLabel,
        @NonNull CustomFontTextView countLabel,
        @NonNull Toolbar toolbar,
        @NonNull LinearLayout allLayout,
        @NonNull LinearLayout recentLayout,
        @NonNull RadioButton allRadio,
        @NonNull RadioButton recentRadio,
        @NonNull RadioButton favoriteRadio,
        @NonNull LinearLayout clearLayout,
        @NonNull AppCompatImageView clearIcon,
        @NonNull LinearLayout emptyLayout,
        @NonNull CustomFontTextView emptyText,
        @NonNull AppCompatEditText searchInput,
        @NonNull RecyclerView contactList,
        @NonNull RecyclerView resultList,
        @NonNull RadioButton selectAllRadio,
        @NonNull AppCompatImageView closeIcon,
        @NonNull CustomFontTextView footerText
    ) {
        // Stored as given: the @NonNull annotations are not checked at runtime, so a direct caller
        // passing null gets a field holding null.
        this.rootLayout = rootLayout;
        this.searchView = searchView;
        this.scrollView = scrollView;
        this.saveButton = saveButton;
        this.headerLayout = headerLayout;
        this.backButton = backButton;
        this.filterLayout = filterLayout;
        this.filterLabel = filterLabel;
        this.sortLayout = sortLayout;
        this.sortLabel = sortLabel;
        this.countLabel = countLabel;
        this.toolbar = toolbar;
        this.allLayout = allLayout;
        this.recentLayout = recentLayout;
        this.allRadio = allRadio;
        this.recentRadio = recentRadio;
        this.favoriteRadio = favoriteRadio;
        this.clearLayout = clearLayout;
        this.clearIcon = clearIcon;
        this.emptyLayout = emptyLayout;
        this.emptyText = emptyText;
        this.searchInput = searchInput;
        this.contactList = contactList;
        this.resultList = resultList;
        this.selectAllRadio = selectAllRadio;
        this.closeIcon = closeIcon;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public final View getRoot() {
        // Returns the RelativeLayout that inflate produced or bind received.
        return rootLayout;
    }

    @NonNull
    public static SearchContactsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false still takes layout params from parent, while
        // returning the inflated root itself rather than the parent, which is what bind needs.
        View root = inflater.inflate(R.layout.fragment_create_meeting_room, parent, false);
        // With attachToParent true but parent null, the view stays detached and no error is
        // raised.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchContactsBinding bind(@NonNull View rootView) {
        // The root cast throws ClassCastException for any root that is not a RelativeLayout; each
        // find call infers its view type from the matching constructor parameter.
        return new SearchContactsBinding((RelativeLayout) rootView,
                find(rootView, R.id.search_view),
                find(rootView, R.id.scroll_view),
                find(rootView, R.id.save_button),
                find(rootView, R.id.header_layout),
                find(rootView, R.id.back_button),
                find(rootView, R.id.filter_layout),
                find(rootView, R.id.filter_label),
                find(rootView, R.id.sort_layout),
                find(rootView, R.id.sort_label),
                find(rootView, R.id.count_label),
                find(rootView, R.id.toolbar),
                find(rootView, R.id.all_layout),
                find(rootView, R.id.recent_layout),
                find(rootView, R.id.all_radio),
                find(rootView, R.id.recent_radio),
                find(rootView, R.id.favorite_radio),
                find(rootView, R.id.clear_layout),
                find(rootView, R.id.clear_icon),
                find(rootView, R.id.empty_layout),
                find(rootView, R.id.empty_text),
                find(rootView, R.id.search_input),
                find(rootView, R.id.contact_list),
                find(rootView, R.id.result_list),
                find(rootView, R.id.select_all_radio),
                find(rootView, R.id.close_icon),
                find(rootView, R.id.footer_text));
    }

    /**
     * T is inferred at each call site, so the cast happens there: a view found under the right id
     * but of another type throws ClassCastException rather than this method's exception.
     * findViewById also matches rootView itself.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            // Fails at bind time rather than at first use, naming the missing id by its resource
            // name.
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
