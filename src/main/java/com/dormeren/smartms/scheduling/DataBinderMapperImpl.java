package com.dormeren.smartms.scheduling;

import com.dormeren.smartms.R;

import binding.ActivityNotificationCenterBindingImpl;
import binding.ActivitySearchBindingImpl;
import binding.BindingSparseKeys;
import binding.FragmentSchedulingBindingImpl;
import binding.ItemServiceOrderBindingImpl;
import binding.ItemServiceOrderCompletedBindingImpl;
import binding.ItemServiceOrderNotificationBindingImpl;
import binding.LayoutIdMap;
import binding.SearchBarBindingImpl;
import binding.ViewSchedulingDailyBindingImpl;

import logging.LogHelper;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dormeren.smartms.scheduling.ui.view.CustomTextView;
import com.dormeren.smartms.scheduling.ui.view.EdgeToEdgeAppBarLayout;
import com.dormeren.smartms.scheduling.ui.view.SchedulingDailyView;
import com.dormeren.smartms.scheduling.ui.view.SearchBarView;
import com.dormeren.smartms.scheduling.ui.view.SwitchDateView;
import com.dormeren.smartms.scheduling.ui.view.actionmenu.ActionMenuBar;
import com.dormeren.smartms.scheduling.ui.view.infobar.TopInfoBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the eight scheduling layouts into bindings, checking each inflated view's tag against the
 * name expected for that layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The codes start at 1 because SparseIntArray.get returns 0 for a missing key, and getDataBinder
   * treats 0 as "not handled here"; a code of 0 could never be reached.
   */
  private static final int LAYOUT_ACTIVITYNOTIFICATIONCENTER = 1;

  private static final int LAYOUT_ACTIVITYSEARCH = 2;

  private static final int LAYOUT_FRAGMENTSCHEDULING = 3;

  private static final int LAYOUT_ITEMSERVICEORDER = 4;

  private static final int LAYOUT_ITEMSERVICEORDERCOMPLETED = 5;

  private static final int LAYOUT_ITEMSERVICEORDERNOTIFICATION = 6;

  private static final int LAYOUT_VIEWSCHEDULINGDAILY = 7;

  private static final int LAYOUT_VIEWSEARCHBAR = 8;

  /**
   * Initial capacity 8 equals the number of put calls below.
   */
  public static final SparseIntArray layoutCodes = new SparseIntArray(8);

  static {
    layoutCodes.put(R.layout.activity_notification_center, LAYOUT_ACTIVITYNOTIFICATIONCENTER);
    layoutCodes.put(R.layout.activity_search, LAYOUT_ACTIVITYSEARCH);
    layoutCodes.put(R.layout.fragment_scheduling, LAYOUT_FRAGMENTSCHEDULING);
    layoutCodes.put(R.layout.item_service_order, LAYOUT_ITEMSERVICEORDER);
    layoutCodes.put(R.layout.item_service_order_completed, LAYOUT_ITEMSERVICEORDERCOMPLETED);
    layoutCodes.put(R.layout.item_service_order_notification, LAYOUT_ITEMSERVICEORDERNOTIFICATION);
    layoutCodes.put(R.layout.view_scheduling_daily, LAYOUT_VIEWSCHEDULINGDAILY);
    layoutCodes.put(R.layout.view_search_bar, LAYOUT_VIEWSEARCHBAR);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two mappers added; the base adapters mapper and the schedulingcore
    // mapper resolve layouts this class does not list.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.dormeren.smartms.schedulingcore.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = layoutCodes.get(layoutId);
    // Layouts not in layoutCodes fall through to return null, so another mapper can handle them.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view from a handled layout must carry its layout tag; a missing tag is an error, not a
      // null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYNOTIFICATIONCENTER: {
          // Only the "_0" tag form is accepted; any other tag for a known layout throws instead of
          // falling back.
          if ("layout/activity_notification_center_0".equals(tag)) {
            // The count of 5 sizes the bindings array, so indices 0 to 4 are read below; it has to
            // match the views collected through sViewsWithIds or a cast or index fails.
            Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 5, null,
                ActivityNotificationCenterBindingImpl.viewIds);
            RecyclerView recyclerView = (RecyclerView) bindings[4];
            TextView textView3 = (TextView) bindings[3];
            Toolbar toolbar = (Toolbar) bindings[1];
            TextView textView2 = (TextView) bindings[2];
            LinearLayout rootLayout = (LinearLayout) bindings[0];
            ActivityNotificationCenterBindingImpl binding = new ActivityNotificationCenterBindingImpl(
                bindingComponent, view, recyclerView, textView3, toolbar, textView2, rootLayout);
            // All bits set (-1L) marks every binding expression dirty, so the first
            // executePendingBindings runs them all.
            binding.dirtyFlags = -1L;
            // Clears the layout tag on the root once it has been matched, so the view is not seen
            // again as an unbound layout root.
            binding.rootLayout.setTag(null);
            // Must come before invalidateAll so the root view is linked back to this binding.
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException(LogHelper.concat(tag, "The tag for activity_notification_center is invalid. Received: "));
        }
        case  LAYOUT_ACTIVITYSEARCH: {
          if ("layout/activity_search_0".equals(tag)) {
            Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 5, null,
                ActivitySearchBindingImpl.viewIds);
            SearchBarView searchBarView = (SearchBarView) bindings[2];
            CustomTextView textView3 = (CustomTextView) bindings[3];
            RecyclerView recyclerView = (RecyclerView) bindings[4];
            // appBarLayout is cast here but not passed to the constructor, so the binding keeps no
            // field for it.
            EdgeToEdgeAppBarLayout appBarLayout = (EdgeToEdgeAppBarLayout) bindings[1];
            RelativeLayout rootLayout = (RelativeLayout) bindings[0];
            ActivitySearchBindingImpl binding = new ActivitySearchBindingImpl(bindingComponent, view,
                searchBarView, textView3, recyclerView, rootLayout);
            binding.dirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException(LogHelper.concat(tag, "The tag for activity_search is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTSCHEDULING: {
          if ("layout/fragment_scheduling_0".equals(tag)) {
            // The array is sized 1 and has no sViewsWithIds, so only index 0, the root
            // SchedulingDailyView, is used.
            SchedulingDailyView schedulingDailyView = (SchedulingDailyView) ViewDataBinding.mapBindings(
                bindingComponent, view, 1, null, null)[0];
            FragmentSchedulingBindingImpl binding = new FragmentSchedulingBindingImpl(bindingComponent,
                view, schedulingDailyView);
            binding.dirtyFlags = -1L;
            binding.schedulingDailyView.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException(LogHelper.concat(tag, "The tag for fragment_scheduling is invalid. Received: "));
        }
        case  LAYOUT_ITEMSERVICEORDER: {
          if ("layout/item_service_order_0".equals(tag)) {
            // Fifteen slots: index 0 is the CardView root, whose tag is cleared below, and indices
            // 1 to 14 go to the constructor.
            Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 15, null,
                ItemServiceOrderBindingImpl.viewIds);
            ImageView imageView1 = (ImageView) bindings[1];
            CustomTextView textView9 = (CustomTextView) bindings[9];
            CustomTextView textView11 = (CustomTextView) bindings[11];
            // layout10 is cast but not passed on to the binding.
            LinearLayout layout10 = (LinearLayout) bindings[10];
            CustomTextView textView2 = (CustomTextView) bindings[2];
            CustomTextView textView3 = (CustomTextView) bindings[3];
            View childView7 = (View) bindings[7];
            ImageView imageView8 = (ImageView) bindings[8];
            CustomTextView textView13 = (CustomTextView) bindings[13];
            CustomTextView textView12 = (CustomTextView) bindings[12];
            CustomTextView textView14 = (CustomTextView) bindings[14];
            CustomTextView textView4 = (CustomTextView) bindings[4];
            CustomTextView textView6 = (CustomTextView) bindings[6];
            CustomTextView textView5 = (CustomTextView) bindings[5];
            ItemServiceOrderBindingImpl binding = new ItemServiceOrderBindingImpl(bindingComponent, view,
                imageView1, textView9, textView11, textView2, textView3, childView7, imageView8,
                textView13, textView12, textView14, textView4, textView6, textView5);
            binding.dirtyFlags = -1L;
            ((CardView) bindings[0]).setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException(LogHelper.concat(tag, "The tag for item_service_order is invalid. Received: "));
        }
        case  LAYOUT_ITEMSERVICEORDERCOMPLETED: {
          if ("layout/item_service_order_completed_0".equals(tag)) {
            // Nine slots: index 0 is the CardView root, 1 to 8 are passed to the constructor.
            Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 9, null,
                ItemServiceOrderCompletedBindingImpl.viewIds);
            ImageView imageView1 = (ImageView) bindings[1];
            CustomTextView textView8 = (CustomTextView) bindings[8];
            CustomTextView textView2 = (CustomTextView) bindings[2];
            CustomTextView textView3 = (CustomTextView) bindings[3];
            View childView7 = (View) bindings[7];
            CustomTextView textView4 = (CustomTextView) bindings[4];
            CustomTextView textView6 = (CustomTextView) bindings[6];
            CustomTextView textView5 = (CustomTextView) bindings[5];
            ItemServiceOrderCompletedBindingImpl binding = new ItemServiceOrderCompletedBindingImpl(
                bindingComponent, view, imageView1, textView8, textView2, textView3, childView7,
                textView4, textView6, textView5);
            binding.dirtyFlags = -1L;
            ((CardView) bindings[0]).setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException(LogHelper.concat(tag, "The tag for item_service_order_completed is invalid. Received: "));
        }
        case  LAYOUT_ITEMSERVICEORDERNOTIFICATION: {
          if ("layout/item_service_order_notification_0".equals(tag)) {
            // Eight slots: index 0 is the LinearLayout root, 1 to 7 are passed to the constructor.
            Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 8, null,
                ItemServiceOrderNotificationBindingImpl.viewIds);
            LinearLayout layout2 = (LinearLayout) bindings[2];
            CustomTextView textView6 = (CustomTextView) bindings[6];
            CustomTextView textView7 = (CustomTextView) bindings[7];
            CustomTextView textView1 = (CustomTextView) bindings[1];
            ImageView imageView3 = (ImageView) bindings[3];
            CustomTextView textView5 = (CustomTextView) bindings[5];
            View childView4 = (View) bindings[4];
            ItemServiceOrderNotificationBindingImpl binding = new ItemServiceOrderNotificationBindingImpl(
                bindingComponent, view, layout2, textView6, textView7, textView1, imageView3, textView5,
                childView4);
            binding.dirtyFlags = -1L;
            ((LinearLayout) bindings[0]).setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException(LogHelper.concat(tag, "The tag for item_service_order_notification is invalid. Received: "));
        }
        case  LAYOUT_VIEWSCHEDULINGDAILY: {
          if ("layout/view_scheduling_daily_0".equals(tag)) {
            // Eight slots: index 0 is both the root and the rootLayout field, so clearing
            // binding.rootLayout's tag clears the root tag.
            Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 8, null,
                null);
            RelativeLayout rootLayout = (RelativeLayout) bindings[0];
            ActionMenuBar actionMenuBar = (ActionMenuBar) bindings[6];
            CustomTextView textView3 = (CustomTextView) bindings[3];
            ProgressBar progressBar = (ProgressBar) bindings[7];
            RecyclerView recyclerView = (RecyclerView) bindings[5];
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) bindings[4];
            SwitchDateView switchDateView = (SwitchDateView) bindings[2];
            TopInfoBar topInfoBar = (TopInfoBar) bindings[1];
            ViewSchedulingDailyBindingImpl binding = new ViewSchedulingDailyBindingImpl(bindingComponent,
                view, rootLayout, actionMenuBar, textView3, progressBar, recyclerView,
                swipeRefreshLayout, switchDateView, topInfoBar);
            binding.dirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException(LogHelper.concat(tag, "The tag for view_scheduling_daily is invalid. Received: "));
        }
        case  LAYOUT_VIEWSEARCHBAR: {
          if ("layout/view_search_bar_0".equals(tag)) {
            // Four slots; the constructor order (1, 3, then 2) differs from the array order and
            // must match SearchBarBindingImpl's parameters.
            Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 4, null,
                null);
            LinearLayout rootLayout = (LinearLayout) bindings[0];
            ImageButton imageButton1 = (ImageButton) bindings[1];
            ImageButton imageButton3 = (ImageButton) bindings[3];
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) bindings[2];
            SearchBarBindingImpl binding = new SearchBarBindingImpl(bindingComponent, view, rootLayout,
                imageButton1, imageButton3, autoCompleteTextView);
            binding.dirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException(LogHelper.concat(tag, "The tag for view_search_bar is invalid. Received: "));
        }
      }
    }
    // Reached only for a code with no case, which cannot happen while every code put in
    // layoutCodes has a case above.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Empty or null input yields null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout here binds to several roots, so every known layout also falls through to null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 means no layout; it is never a valid code, for the same reason the LAYOUT_ constants start
    // at 1.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = (Integer) LayoutIdMap.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for an id with no name, since the lookup result is returned unchanged.
    String tmpVal = (String) BindingSparseKeys.keys.get(localId);
    return tmpVal;
  }
}
