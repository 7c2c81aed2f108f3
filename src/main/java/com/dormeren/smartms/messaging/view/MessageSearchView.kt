/*
 * A search bar that combines a text field with two optional chips, a category filter chip and a
 * suggestion chip. Typing, changing either chip or clearing reports the trimmed query plus the
 * current filter and suggestion to two listeners: the continuous one is called at once, and the
 * debounced one is started through inputDebouncer. The disableListeners flag stops these reports
 * while the view changes its own text. The IME search action calls searchStartedListener, the back
 * icon calls searchBackClicked, and Delete on an empty field first selects a chip and then removes
 * it.
 */
package com.dormeren.smartms.messaging.view

import androidx.appcompat.content.res.AppCompatResources
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.addTextChangedListener
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.google.android.material.chip.Chip
import com.dormeren.smartms.R
import com.dormeren.smartms.messaging.model.ChipCardModel
import com.dormeren.smartms.messaging.model.ChipCardModel.ChipCardFilter
import com.dormeren.smartms.messaging.model.ChipCardModel.ChipCardSuggestion
import com.dormeren.smartms.messaging.model.Filter
import app.databinding.ChipInputBinding2
import app.jobs.ScopedJobRunner
import kotlinx.coroutines.cancel

/**
 * Used to display search view layout
 */
class MessageSearchView : FrameLayout {

    /**
     * Passing this as the parent attaches the inflated layout to this view. The initializer runs
     * before any constructor body, so binding is ready when init() runs.
     */
    private val binding =  ChipInputBinding2.inflate(LayoutInflater.from(context), this)

    /**
     * The getter returns the raw text with its spaces, while the setter trims. Because setText
     * fires the text watcher, setting this notifies the listeners unless they are suppressed.
     */
    var queryText: String
        get() = binding.inputText.text.toString()
        set(value) {
            binding.inputText.setText(value.trim())
        }

    var searchStartedListener: SearchStartedListener? = null
    var searchBackClicked: SearchBackClicked? = null

    private companion object {
        const val TYPING_DEBOUNCE_MS = 600L
        const val FADE_DURATION = 300L
    }

    /**
     * Every debounced callback goes through this runner, and onDetachedFromWindow cancels its
     * scope.
     */
    private val inputDebouncer = ScopedJobRunner()
    /**
     * While true, the text watcher, updateFilter and updateSuggestion skip their listener calls;
     * the clear button still updates.
     */
    private var disableListeners = false
    var continuousInputChangedListener: InputChangedListener? = null
    var debouncedInputChangedListener: InputChangedListener? = null
    /**
     * Current chip state, sent with every notification. Assigning these directly does not change
     * the chips; updateFilter and updateSuggestion do both.
     */
    var mSearchFilter: ChipCardFilter? = null
    var mSearchSuggestion: ChipCardSuggestion? = null

    private val keyListener = View.OnKeyListener { v, keyCode, event -> handleKeyEvent(v, keyCode, event) }

    /**
     * Every listener call uses this trimmed text, so "  cats " is reported as "cats".
     */
    private val query: String
        get() {
            val trimmedQuery = binding.inputText.text.trim()
            return  trimmedQuery.toString()
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() = with(binding) {
        rootView.setOnClickListener {
            onSearchIconClick(it)
        }

        // Takes the raw editable for the clear button, so text of only spaces still shows it.
        inputText.addTextChangedListener(
            afterTextChanged = { editable ->
                updateClearButtonVisibility(editable)
                if (!disableListeners) {
                    continuousInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
                    inputDebouncer.launch {
                        debouncedInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
                    }
                }
            }
        )

        inputText.setOnKeyListener(keyListener)
        inputText.setOnEditorActionListener { view, actionId, event ->
            onEditorAction(view, actionId, event)
        }
        iconView.setOnClickListener {
            onSearchBackClick(it)
        }
        closeIcon.setOnClickListener {
            onClearClick(it)
        }

        // Sets the clear button's starting state from the initial text and chips.
        updateClearButtonVisibility()
        // Closing the suggestion chip calls updateSuggestion with no argument, which hides and
        // forgets it.
        sendChip.setOnCloseIconClickListener { updateSuggestion() }
        // A chip shows its close icon only while checked, so it must be selected before it can be
        // closed.
        sendChip.setOnCheckedChangeListener { _, isChecked ->
            sendChip.isCloseIconVisible = isChecked
        }
        categoryChip.setOnCloseIconClickListener { updateFilter(null) }
        categoryChip.setOnCheckedChangeListener { _, isChecked ->
            categoryChip.isCloseIconVisible = isChecked
        }
    }

    /**
     * Afterwards the flag is set to false, whatever it was before.
     */
    private inline fun withoutListenerNotifications(actions: () -> Unit) {
        disableListeners = true
        actions()
        disableListeners = false
    }

    private fun handleKeyEvent(
        v: View?,
        keyCode: Int,
        event: KeyEvent,
    ): Boolean = when {
        // Acts only on key-down, so a single press is handled once and not again on key-up.
        keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN -> {
            handleKeyDelEvent()
        }
        else -> false
    }

    /**
     * Returns false to let the EditText delete normally when no chip is shown, or when there is
     * text and the cursor or selection is past position 0. Otherwise removal takes two steps, with
     * the suggestion chip first. For example, with an empty field and an unchecked visible
     * suggestion chip, the first Delete checks it and the second reaches the sendChip.isChecked
     * branch and removes it.
     */
    private fun handleKeyDelEvent(): Boolean = with(binding) {
        if (categoryChip.visibility == View.GONE && sendChip.visibility == View.GONE) {
            return false
        } else if (inputText.text != null && inputText.text.isNotEmpty() && (inputText.selectionStart > 0 || inputText.selectionEnd > 0)) {
            return false
        } else if (sendChip.isChecked) {
            updateSuggestion()
            return true
        } else if (categoryChip.isChecked) {
            updateFilter(null)
            return true
        } else if (sendChip.visibility == View.VISIBLE) {
            if (!sendChip.isChecked) {
                sendChip.isChecked = true
            } else {
                updateSuggestion()
            }
            return true
        } else if (categoryChip.visibility == View.VISIBLE) {
            if (!categoryChip.isChecked) {
                categoryChip.isChecked = true
            } else {
                updateFilter()
            }
            return true
        }
        return false
    }

    private fun onSearchIconClick(view: View) {
        binding.inputText.focusAndShowKeyboard()
    }

    /**
     * Only the search action is consumed; returning false for other actions leaves them to the
     * default handling.
     */
    private fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchStartedListener?.onSearchStarted(query)
            binding.inputText.hideKeyboard()
            return true
        }
        return false
    }

    private fun onSearchBackClick(view: View) {
        searchBackClicked?.onSearchBackPressed()
    }

    private fun onClearClick(view: View) {
        clear()
    }

    /**
     * The flag is raised so the setText below does not also notify through the watcher. Both
     * listeners are then called directly, the debounced one included, with the emptied query. The
     * later updateSuggestion and updateFilter calls run with listeners enabled, so each one
     * notifies again.
     */
    fun clear() {
        disableListeners = true
        if (query.isNotEmpty()) {
            binding.inputText.setText(context.getString(R.string.empty_string))
            continuousInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
            debouncedInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
        }
        disableListeners = false
        updateSuggestion()
        updateFilter()
        binding.inputText.hideKeyboard()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops pending debounced callbacks from running once the view has left the window.
        inputDebouncer.scope.cancel()
    }

    /**
     * The defaults read the live state. The button fades in only when it goes from INVISIBLE to
     * VISIBLE, and it hides at once.
     */
    private fun updateClearButtonVisibility(
        text: CharSequence? = query,
        searchFilterChip: Chip = binding.categoryChip,
        searchSuggestionChip: Chip = binding.sendChip
    ): Unit = with(binding){
        if (!text.isNullOrEmpty() || searchFilterChip.isVisible || searchSuggestionChip.isVisible) {
            if (closeIcon.visibility == View.INVISIBLE) {
                TransitionManager.beginDelayedTransition(rootView, Fade().apply { duration = FADE_DURATION })
            }
            closeIcon.visibility = View.VISIBLE
        } else {
            closeIcon.visibility = View.INVISIBLE
        }
    }

    /**
     * Called with no argument, this removes the filter. The chip is always left unchecked, so a
     * later Delete has to select it again.
     */
    fun updateFilter(filter: ChipCardFilter? = null) {
        mSearchFilter = filter
        with(binding) {
            categoryChip.isVisible = filter != null
            // Runs after the chip's visibility is set, so the button sees the new state.
            updateClearButtonVisibility()

            categoryChip.isChecked = false
        }

        if (filter == null) {
            binding.categoryChip.chipIcon = null
            binding.categoryChip.text = context.getString(R.string.empty_string)
            if (!disableListeners) {
                continuousInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
                inputDebouncer.launch {
                    debouncedInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
                }
            }
        } else {
            // A tag not listed here leaves the chip visible but with no icon and empty text.
            val (icon, text) = when (mSearchFilter?.tag) {
                Filter.Photos -> Pair(AppCompatResources.getDrawable(context, R.drawable.ic_photo_filter_dialog), resources.getText(R.string.photos))
                Filter.Videos -> Pair(AppCompatResources.getDrawable(context, R.drawable.ic_video_filter_dialog), resources.getText(R.string.videos))
                Filter.Audios -> Pair(AppCompatResources.getDrawable(context, R.drawable.ic_audio_filter_dialog), resources.getText(R.string.audios))
                Filter.Documents -> Pair(AppCompatResources.getDrawable(context, R.drawable.ic_document_filter_dialog), resources.getText(R.string.documents))
                Filter.Links -> Pair(AppCompatResources.getDrawable(context, R.drawable.ic_link_filter_dialog), resources.getText(R.string.links))
                Filter.Unread -> Pair(AppCompatResources.getDrawable(context, R.drawable.ic_unread_filter_dialog), resources.getText(R.string.unread_messages))
                else -> Pair(null, "")
            }

            binding.categoryChip.chipIcon = icon
            binding.categoryChip.text = text

            if (!disableListeners) {
                continuousInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
                inputDebouncer.launch {
                    debouncedInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
                }
            }
        }
    }

    /**
     * Null hides and unchecks the chip and forgets the suggestion before notifying.
     */
    fun updateSuggestion(suggestion: ChipCardSuggestion? = null) = with(binding) {
        sendChip.text = suggestion?.suggest
        sendChip.isVisible = suggestion != null

        if (suggestion == null) {
            sendChip.isChecked = false

            mSearchSuggestion = null
            if (!disableListeners) {
                continuousInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
                inputDebouncer.launch {
                    debouncedInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
                }
            }
        } else {
            mSearchSuggestion = suggestion
            // When the suggestion starts with the typed query, ignoring case, the chip replaces
            // the text. For example, query "jo" with suggestion "John" empties the field, and both
            // listeners get ("", filter, suggestion) at once, with the debounced one called
            // directly.
            if (suggestion.suggest.isNotEmpty() &&
                query.isNotEmpty() &&
                suggestion.suggest.startsWith(query, true)
            ) {
                withoutListenerNotifications {
                    binding.inputText.setText(context.getString(R.string.empty_string))
                    continuousInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
                    debouncedInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
                }
            } else if (!disableListeners) {
                continuousInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
                inputDebouncer.launch {
                    debouncedInputChangedListener?.onInputChanged(query, mSearchFilter, mSearchSuggestion)
                }
            }
        }
        // Runs last so the button reflects the chip and text after every change above.
        updateClearButtonVisibility()
    }

    interface InputChangedListener {
        /**
         * The defaults let callers pass only the arguments they need.
         */
        fun onInputChanged(query: String = "", filter: ChipCardModel? = null, suggestion: ChipCardModel? = null)
    }

    interface InputChangedListenerBis {
        fun onInputChanged(query: String = "", filter: ChipCardModel? = null, suggestion: ChipCardModel? = null)
    }

    /**
     * A fun interface, so callers can assign a lambda.
     */
    fun interface SearchStartedListener {
        fun onSearchStarted(query: String)
    }

    fun interface SearchBackClicked {
        fun onSearchBackPressed()
    }
}
