package app.dialog

import android.view.View

/**
 * The arguments of an ActionDialogFragment, kept by key for its applyArguments: title, icon,
 * action text, custom view and the two button texts.
 */
class ActionDialogArguments {
    @JvmField
    val values = HashMap<String, Any?>()

    var icon: Int?
        get() = values["icon"] as Int?
        set(value) {
            values["icon"] = value
        }

    var aCustomView: View?
        get() = values["custom_view"] as View?
        set(value) {
            values["custom_view"] = value
        }

    fun addTitle(title: String?) {
        values["title"] = title
    }

    fun addAction(action: String?) {
        values["action"] = action
    }

    fun setPositiveButton(text: String?) {
        values["positive_text"] = text
    }

    fun setNegativeButton(text: String?) {
        values["negative_text"] = text
    }
}
