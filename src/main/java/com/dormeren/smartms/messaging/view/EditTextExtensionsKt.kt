/*
 * Shows and hides the soft keyboard for an EditText through the InputMethodManager. Each request
 * is posted to the view's queue as an EditTextRunnable carrying a case code, 0 for show and 1 for
 * hide, and the matching task function runs it later. focusAndShowKeyboard requests focus first
 * and, if the window has no focus yet, waits for the window to gain it before showing the
 * keyboard.
 */
@file:JvmName("EditTextExtensionsKt")

package com.dormeren.smartms.messaging.view

import android.content.Context
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun EditText.hideKeyboard() {
    // An unfocused field posts nothing, so calling this on it has no effect.
    if (isFocused) {
        post(EditTextRunnable(this, 1))
    }
}

/** The hide posted by hideKeyboard (EditTextRunnable case 1). */
fun hideKeyboardTask(editText: EditText) {
    val imm = editText.context
        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(editText.windowToken, 0)
}

fun EditText.showKeyboardIfFocused() {
    if (isFocused) {
        post(EditTextRunnable(this, 0))
    }
}

/** The show posted by showKeyboardIfFocused (EditTextRunnable case 0). */
fun showKeyboardTask(editText: EditText) {
    val inputMethodManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}

fun EditText.focusAndShowKeyboard() {
    requestFocus()
    if (hasWindowFocus()) {
        showKeyboardIfFocused()
    }
    else {
        // wait until the window gains focus before showing the keyboard
        viewTreeObserver.addOnWindowFocusChangeListener(object : ViewTreeObserver.OnWindowFocusChangeListener {
            override fun onWindowFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    showKeyboardIfFocused()
                    // Removed after the first focus gain, so the keyboard is not shown again on
                    // later focus changes.
                    viewTreeObserver.removeOnWindowFocusChangeListener(this)
                }
            }
        })
    }
}
