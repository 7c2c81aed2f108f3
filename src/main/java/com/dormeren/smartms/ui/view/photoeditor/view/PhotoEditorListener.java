/*
 * Declares no methods; ViewTouchListener still casts an instance of it to PhotoEditorFragment.
 */
package com.dormeren.smartms.ui.view.photoeditor.view;

public interface PhotoEditorListener {
}
