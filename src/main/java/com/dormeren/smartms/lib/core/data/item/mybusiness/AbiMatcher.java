package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.util.Pair;

import java.util.Comparator;

/**
 * Orders the keyed sub-widgets of a composite field (address, contact) by their grid location:
 * row number first, then start column.
 */
final class AbiMatcher implements Comparator<Pair<String, BaseMBWidgetItem>> {

    @Override
    public int compare(Pair<String, BaseMBWidgetItem> first, Pair<String, BaseMBWidgetItem> second) {
        int byRow = Integer.compare(first.second.getRowNumber(), second.second.getRowNumber());
        return byRow != 0 ? byRow : Integer.compare(first.second.getStartColumn(), second.second.getStartColumn());
    }
}
