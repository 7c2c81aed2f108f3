/*
 * Supplies the data-binding mapper for this module: it builds no bindings itself, answering null
 * to both getDataBinder calls, and answers id and tag lookups from shared tables.
 */
package com.dormeren.smartms.schedulingcore;

import lookup.ScopeLabels;
import lookup.SharedMaps;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    static {
        new SparseIntArray(0);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public final String convertBrIdToString(int localId) {
        // Looks the id up in ScopeLabels.labels and casts the entry to String.
        String localizedString = (String) ScopeLabels.labels.get(localId);
        return localizedString;
    }

    @Override
    public final int getLayoutId(String tag) {
        // A null tag and a tag missing from SharedMaps.entries both give 0, the value for no known
        // layout.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = (Integer) SharedMaps.entries.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public final List collectDependencies() {
        // Names the base adapters mapper as the single dependency, so the data-binding framework
        // also consults it for layouts and ids this mapper does not cover.
        ArrayList result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
