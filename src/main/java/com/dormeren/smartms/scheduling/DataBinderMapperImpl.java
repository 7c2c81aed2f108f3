/*
 * Turns an inflated layout's resource id and root view into its typed binding object for the
 * scheduling screens. A static block fills layoutCodes with eight resource ids, each paired with a
 * local code from 1 to 8. getDataBinder(View) looks the id up, requires the root view's tag to
 * equal "layout/<layout name>_0" and constructs the matching binding class, throwing when the tag
 * is missing or different. Ids outside the table give null, and the View[] overload never builds a
 * binding. The remaining methods list two other mappers and translate tags and binding ids through
 * LayoutIdMap and BindingSparseKeys.
 */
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

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because 0 is what layoutCodes.get returns for an unknown id, and
   * getDataBinder treats 0 as not handled here.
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
   * Initial capacity 8 matches the eight put calls below; the table is public and mutable, so any
   * later put also changes what getDataBinder accepts.
   */
  public static final SparseIntArray layoutCodes = new SparseIntArray(8);

  static {
    // Keys are layout resource ids, values the local codes; for example R.layout.activity_search
    // is stored as 2 and later selects case LAYOUT_ACTIVITYSEARCH.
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
    // Capacity 2 matches the two mappers added; this class itself is not in the list.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.dormeren.smartms.schedulingcore.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Example: layoutId R.layout.fragment_scheduling gives 3, so the switch reaches case
    // LAYOUT_FRAGMENTSCHEDULING; an id not in the table gives 0 and skips to return null.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A missing tag fails with a plain RuntimeException before any case runs, while a wrong tag
      // fails with IllegalArgumentException inside its case.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYNOTIFICATIONCENTER: {
          // The tag must be a String equal to this literal; any other value, including a tag from
          // a different layout or with another numeric suffix, reaches the throw below.
          if ("layout/activity_notification_center_0".equals(tag)) {
            // The binding maps its own views (generated constructor).
            return new ActivityNotificationCenterBindingImpl(bindingComponent, view);
          }
          // The received tag is passed to LogHelper.withPrefix together with the message text, so
          // the exception message is built from both.
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_notification_center is invalid. Received: "));
        }
        case  LAYOUT_ACTIVITYSEARCH: {
          if ("layout/activity_search_0".equals(tag)) {
            // The binding maps its own views (generated constructor).
            return new ActivitySearchBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_search is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTSCHEDULING: {
          if ("layout/fragment_scheduling_0".equals(tag)) {
            // The binding maps its own views (generated constructor).
            return new FragmentSchedulingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_scheduling is invalid. Received: "));
        }
        case  LAYOUT_ITEMSERVICEORDER: {
          if ("layout/item_service_order_0".equals(tag)) {
            // The binding maps its own views (generated constructor).
            return new ItemServiceOrderBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for item_service_order is invalid. Received: "));
        }
        case  LAYOUT_ITEMSERVICEORDERCOMPLETED: {
          if ("layout/item_service_order_completed_0".equals(tag)) {
            // The binding maps its own views (generated constructor).
            return new ItemServiceOrderCompletedBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for item_service_order_completed is invalid. Received: "));
        }
        case  LAYOUT_ITEMSERVICEORDERNOTIFICATION: {
          if ("layout/item_service_order_notification_0".equals(tag)) {
            // The binding maps its own views (generated constructor).
            return new ItemServiceOrderNotificationBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for item_service_order_notification is invalid. Received: "));
        }
        case  LAYOUT_VIEWSCHEDULINGDAILY: {
          if ("layout/view_scheduling_daily_0".equals(tag)) {
            // The binding maps its own views (generated constructor).
            return new ViewSchedulingDailyBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for view_scheduling_daily is invalid. Received: "));
        }
        // The view_search_bar layout is paired with SearchBarBindingImpl, so a change to either
        // name must keep this case and the put for R.layout.view_search_bar in step.
        case  LAYOUT_VIEWSEARCHBAR: {
          if ("layout/view_search_bar_0".equals(tag)) {
            // The binding maps its own views (generated constructor).
            return new SearchBarBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for view_search_bar is invalid. Received: "));
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Returns null for a null or empty array before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No cases exist here, so a known layout with a tagged first view still ends at return null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag maps to 0, matching the null-tag result above.
    Integer tmpVal = (Integer) LayoutIdMap.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The lookup result is returned unchanged, with no default like the 0 used by getLayoutId.
    String tmpVal = (String) BindingSparseKeys.keys.get(localId);
    return tmpVal;
  }
}
