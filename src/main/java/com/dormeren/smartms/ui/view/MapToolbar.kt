/*
 * Map-screen top bar that switches the same child views among four layouts: default (back button
 * only), title, search box, and place with address. setToolbarMode is the single switch; it
 * remembers the prior mode so that refreshToolbarMode can return to it, and it informs
 * modeListener first. Search input goes through the IME action to performSearch, which hands the
 * trimmed query to searchListener. The constructor wires listeners onto views that initView
 * assigns, so initView must already have run through the base class.
 */
package com.dormeren.smartms.ui.view

import com.dormeren.smartms.R

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView.OnEditorActionListener
import androidx.appcompat.widget.AppCompatImageView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.customfont.CustomFontAutoCompleteTextView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import app.res.DrawableLoader
import app.util.FontUtil
import app.util.StringUtils
import ui.text.widget.WidgetTextWatcher
import java.util.function.Function

open class MapToolbar : BaseTopBar {

    private lateinit var titleView: CustomFontTextView
    private lateinit var backButton: ImageView
    private lateinit var clearButton: AppCompatImageView
    private lateinit var searchEdit: CustomFontAutoCompleteTextView
    private lateinit var toolbarView: View
    private lateinit var placeView : CustomFontTextView
    private lateinit var addressView: CustomFontTextView

    /**
     * Receives every query that performSearch produces, including an empty one.
     */
    var searchListener: callbacks.SearchListener? = null

    /**
     * Applied with the new mode number before any view visibility changes.
     */
    var modeListener: Function<Int, out Any?>? = null

    /**
     * Mode that was active before the last setToolbarMode call; it starts at TOOLBAR_MODE_DEFAULT.
     */
    var previousToolbarMode = 0

    @JvmField
    var toolbarMode = 0

    constructor(context: Context?) : this(context, null)
    /**
     * clearButton, backButton and searchEdit are lateinit fields set in initView, so they must be
     * assigned before this body runs or access throws.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val clickListener = MapToolbarClickListener(this)
        val textWatcher = WidgetTextWatcher(this, 6)
        FontUtil.applyCustomFonts(context, this)
        clearButton.setOnClickListener(clickListener)
        backButton.setOnClickListener(clickListener)
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE)
        searchEdit.setOnClickListener {
            val imm =
                this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(searchEdit, 1)
        }
        searchEdit.addTextChangedListener(textWatcher)
        // On the GO action with non-empty text, the typed text becomes the place name in address
        // mode, together with a fixed address string.
        searchEdit.setOnEditorActionListener(OnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                if (searchEdit.text.isNotEmpty()) {
                    hideKeyboard()
                    setAddress(searchEdit.text.toString(), "addres")
                }
                return@OnEditorActionListener true
            }
            false
        })
    }

    private fun setToolbarMode(mode: Int) {
        // Saving the current mode before overwriting it lets refreshToolbarMode step back one
        // mode.
        previousToolbarMode = toolbarMode
        toolbarMode = mode

        // notify the listener about mode change
        modeListener?.apply(mode)

        when (toolbarMode) {
            TOOLBAR_MODE_DEFAULT -> {
                backButton.visibility = View.VISIBLE
                titleView.visibility = View.GONE
                searchEdit.visibility = View.GONE
                // Default mode discards any search text.
                searchEdit.setText("")
                clearButton.visibility = View.GONE
                placeView.visibility = View.GONE
                addressView.visibility = View.GONE
                hideKeyboard()
            }
            TOOLBAR_MODE_TITLE -> {
                backButton.visibility = View.VISIBLE
                titleView.visibility = View.VISIBLE
                searchEdit.visibility = View.GONE
                clearButton.visibility = View.GONE
                placeView.visibility = View.GONE
                addressView.visibility = View.GONE
                hideKeyboard()
            }
            TOOLBAR_MODE_SEARCH -> {
                backButton.visibility = View.GONE
                titleView.visibility = View.GONE
                searchEdit.visibility = View.VISIBLE
                placeView.visibility = View.GONE
                addressView.visibility = View.GONE
                // The clear button appears only when there is text to clear.
                if (searchEdit.text.length < 1) {
                    clearButton.visibility = View.GONE
                } else {
                    clearButton.visibility = View.VISIBLE
                }
                searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH)
                // This listener replaces the one set in the constructor, so GO is no longer
                // handled after the first switch to search mode.
                searchEdit.setOnEditorActionListener(OnEditorActionListener { textView, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        hideKeyboard()
                        performSearch()
                        return@OnEditorActionListener true
                    }
                    false
                })
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                searchEdit.requestFocus()
                imm?.showSoftInput(searchEdit, 1)
            }
            TOOLBAR_MODE_ADDRESS -> {
                placeView.visibility= View.VISIBLE
                addressView.visibility=View.VISIBLE
                backButton.visibility = View.VISIBLE
                titleView.visibility = View.GONE
                searchEdit.visibility = View.GONE
                clearButton.visibility=View.GONE
                hideKeyboard()
            }
        }
    }

    val place : CustomFontTextView
        get() = placeView

    val address : CustomFontTextView
        get() = addressView

    fun getSearchEdit(): CustomFontAutoCompleteTextView {
        return searchEdit
    }

    /**
     * setToolbarMode saves the current mode, so calls in a row toggle. For example, going from
     * title (1) to search (2), one refresh returns to 1 and a second goes back to 2.
     */
    fun refreshToolbarMode() {
        setToolbarMode(previousToolbarMode)
    }

    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(searchEdit.windowToken, 0)
    }

    fun resetToolbar() {
        placeView.text=""
        addressView.text=""
        setToolbarMode(TOOLBAR_MODE_DEFAULT)
    }

    fun getToolbarMode(): Int {
        return toolbarMode
    }

    /**
     * Clears the search text, focus and keyboard before the base class hides the bar.
     */
    override fun hidden() {
        toolbarView.visibility = View.GONE
        searchEdit.setText("")
        searchEdit.clearFocus()
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH)
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(searchEdit.windowToken, 0)
        super.hidden()
    }

    override fun initView(context: Context) {
        // With this view as root, inflate attaches the layout and returns this view, so
        // toolbarView is the toolbar itself.
        toolbarView = inflate(context, R.layout.map_toolbar_view, this)
        FontUtil.applyCustomFonts(this.context, toolbarView)
        backButton = findViewById(R.id.iv_back)!!
        titleView = findViewById(R.id.tv_title)!!
        searchEdit = findViewById(R.id.edit_search)!!
        searchEdit.setCompoundDrawablesRelative(
            DrawableLoader.loadDrawable(
                this.context,
                R.drawable.ic_search_24px
            ), null, null, null
        )
        clearButton = findViewById(R.id.ic_clear)!!
        placeView=findViewById(R.id.place_name)!!
        addressView=findViewById(R.id.address)!!
        // Puts the child views into the default layout from the start.
        setToolbarMode(TOOLBAR_MODE_DEFAULT)
    }

    fun performSearch() {
        val query = searchEdit.text.toString().trim()
        // Trimming means a query made only of spaces counts as empty and hides the clear button.
        if (StringUtils.isEmpty(query)) {
            clearButton.visibility = View.GONE
        } else {
            if (clearButton.visibility == View.GONE) {
                clearButton.visibility = View.VISIBLE
                // bringToFront keeps the clear button drawn above overlapping children once it
                // appears.
                clearButton.bringToFront()
            }
        }
        searchListener?.onTextSearchChanged(query)
    }

    fun setAddress(title: String?, address: String?) {
        STWLoggerHelper.LOGGER.d(Pair.create("MapToolbar", "setAddress"), "APPLICATION", "setAddress")
        // The mode is set first because address mode makes addressView visible; the branch below
        // hides it again when no address is given.
        setToolbarMode(TOOLBAR_MODE_ADDRESS)
        this.placeView.setText(title)
        if (!StringUtils.isEmpty(address)) {
            this.addressView.setText(address)
            this.addressView.visibility=View.VISIBLE
        }
        else {
            this.addressView.text=""
            this.addressView.visibility=View.GONE
        }
    }

    fun setClearButtonVisibility(visible: Boolean) {
        if (visible) {
            clearButton.visibility = View.VISIBLE
        } else {
            clearButton.visibility = View.GONE
        }
    }

    fun setSearch(search: String?) {
        STWLoggerHelper.LOGGER.d(Pair.create("MapToolbar", "setSearch"), "APPLICATION", "setSearch")
        searchEdit.setText(search)
        // The text is set before the mode switch so that the search branch sees it and shows the
        // clear button when it is non-empty.
        setToolbarMode(TOOLBAR_MODE_SEARCH)
    }

    fun setTitle(title: String?) {
        STWLoggerHelper.LOGGER.d(Pair.create("MapToolbar", "setTitle"), "APPLICATION", "setTitle")
        // The text is set after the switch; the title branch only changes visibility, so this
        // order has no effect on the result.
        setToolbarMode(TOOLBAR_MODE_TITLE)
        titleView.text = title
    }

    /**
     * Mode values compared in setToolbarMode; any other value leaves every view as it was.
     */
    companion object {
        const val TOOLBAR_MODE_DEFAULT = 0
        const val TOOLBAR_MODE_TITLE = 1
        const val TOOLBAR_MODE_SEARCH = 2
        const val TOOLBAR_MODE_ADDRESS=3
    }
}
