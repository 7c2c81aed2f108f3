/*
 * Search bar that passes typed text to a SearchBarListener as plain strings and reports taps on
 * the back button. Each edit reports the full current text, or an empty string when the field is
 * empty, and toggles the clear button. The clear button empties the field, which in turn reports
 * "". The IME search action only hides the keyboard and sends no event of its own. Focus is
 * requested at construction, and side padding for the system bars is reapplied on each
 * configuration change.
 */
package com.dormeren.smartms.scheduling.ui.view

import binding.SearchBarBinding
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.R
import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil

class SearchBarView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /*
        * Local attributes
        */
    private val mBinding: SearchBarBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_search_bar, this, true)
    /**
     * Null until setListener is called; events before that are dropped by the safe calls.
     */
    private var mListener: SearchBarListener? = null

    /*
     * Init block
     */
    init {
        mBinding.searchInput.requestFocus()

        initEvent()

        applyEdgePadding()
    }

    private fun applyEdgePadding() = b_2.applySystemBarSidePadding(mBinding.container)

    /*
     * Inner methods
     */
    private fun hideKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /*
     * Inner methods
     */
    private fun initEvent() {
        mBinding.backButton.setOnClickListener {
            mListener?.onBackClicked()
        }
        mBinding.clearButton.setOnClickListener {
            // Clearing passes through the text watcher, so the listener receives "" and the clear
            // button hides.
            mBinding.searchInput.editableText.clear()
        }

        mBinding.searchInput.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // Null text and empty text both take the else branch. INVISIBLE keeps the button's
                // space in the layout rather than removing it.
                if (s != null && s.toString().isNotEmpty()) {
                    mListener?.onTextChanged(s.toString())
                    mBinding.clearButton.visibility = View.VISIBLE
                } else {
                    mBinding.clearButton.visibility = View.INVISIBLE
                    mListener?.onTextChanged("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Returns true only for IME_ACTION_SEARCH, which consumes the action; any other action
        // returns false so default handling runs.
        mBinding.searchInput.setOnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(context, textView)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        applyEdgePadding()
    }

    fun setListener(listener: SearchBarListener) {
        mListener = listener
    }

    interface SearchBarListener {
        fun onTextChanged(newText: String)
        fun onBackClicked()
    }
}
