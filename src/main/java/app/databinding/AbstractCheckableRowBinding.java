/*
 * Holds a checkable row's icon, selection check box and action icon views for subclasses to bind.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractCheckableRowBinding extends ViewDataBinding {
	public final AppCompatImageView actionView;

	public final AppCompatImageView iconView;

	public final CheckBox selectionCheckBox;

	public AbstractCheckableRowBinding(Object _bindingComponent, View aView,
	                                   AppCompatImageView aIcon, CheckBox aSelection,
	                                   AppCompatImageView aAction) {
		// The 0 is the count of observable local fields, so this base class watches nothing and
		// has no onFieldChange ids of its own.
		super(_bindingComponent, aView, 0);
		iconView = aIcon;
		selectionCheckBox = aSelection;
		actionView = aAction;
	}
}
