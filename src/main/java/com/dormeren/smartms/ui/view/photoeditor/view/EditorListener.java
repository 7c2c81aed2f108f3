/*
 * Empty interface; it declares no methods, so implementing it adds no obligations.
 */
package com.dormeren.smartms.ui.view.photoeditor.view;

public interface EditorListener {
}
