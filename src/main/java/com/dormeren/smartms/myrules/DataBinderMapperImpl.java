/*
 * Resolves data-binding requests for layout ids, but its own layoutCodes table starts empty and
 * both getDataBinder switches have no cases, so it never returns a binding itself; at most it
 * throws when a known layout's view lacks a tag. collectDependencies supplies three other mappers,
 * and the two lookup methods read tag and id tables held in SharedMaps and ScopeLabels.
 */
package com.dormeren.smartms.myrules;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import lookup.ScopeLabels;
import lookup.SharedMaps;

public class DataBinderMapperImpl extends DataBinderMapper {
  public static final SparseIntArray layoutCodes = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.dormeren.smartms.scheduling.DataBinderMapperImpl());
    result.add(new com.dormeren.smartms.schedulingcore.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // SparseIntArray.get yields 0 for absent keys, so only ids that were put into layoutCodes pass
    // the > 0 test.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Checked first so views[0] is never read from a null or empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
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
    // A tag with no entry maps to 0, the same result as a null tag.
    Integer tmpVal = (Integer) SharedMaps.entries.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = (String) ScopeLabels.labels.get(localId);
    return tmpVal;
  }
}
