package com.dormeren.smartms.voip.view

import com.dormeren.smartms.R

import app.res.DrawableLoader
import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import databinding.VoipChannelBottomBarBinding
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

private const val CLASS_NAME = "VoipChannelBottomBarKt"
/**
 * Each click is logged and then passed to its optional callback, and a click is ignored when that
 * callback is null.
 */
class VoipChannelBottomBarKt(
    context: Context, attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    private lateinit var mBinding: VoipChannelBottomBarBinding

    var renvaVelRequestButtonClicked: (() -> Unit)? = null
    var directModeButtonClicked: (() -> Unit)? = null
    var favoriteButtonClicked: (() -> Unit)? = null

    var searchButtonClicked: (() -> Unit)? = null

    /**
     * initView must run before initEvent, because initEvent reads mBinding, which is lateinit and
     * set only by the inflate in initView.
     */
    init {
        initView(context)
        initEvent()
    }

    /**
     * Use to show/hide the request renvaVel icon
     *
     * @param visible               visible or gone
     * @param countRenvaVelRequest the count of the renvaVel request in the ongoing group call
     */
    fun handelRenvaVelRequestIconVisibility(visible: Boolean, countRenvaVelRequest: Int) {
        // Only the visibility changes when hidden, so the button's clickability and alpha stay as
        // the last visible call left them.
        if (!visible) {
            mBinding.renvaVelRequestLayout.visibility = GONE
            return
        }
        mBinding.renvaVelRequestLayout.visibility = View.VISIBLE
        // A zero count keeps the icon on screen but dimmed to 0.2 alpha and not clickable, and it
        // hides the badge.
        if (countRenvaVelRequest == 0) {
            mBinding.renvaVelRequestButton.apply {
                isClickable = false
                alpha = 0.2f
            }
            mBinding.renvaVelRequestCount.visibility = GONE
        } else {
            // Opacity and clickability are restored here because an earlier call with a zero count
            // may have dimmed the button and made it unclickable.
            mBinding.renvaVelRequestButton.apply {
                alpha = 1f
                isClickable = true
            }
            mBinding.renvaVelRequestCount.apply {
                visibility = View.VISIBLE
                setCount(countRenvaVelRequest)
            }
        }

    }

    /**
     * Use to show/hide the request direct mode icon
     *
     * @param visible            visible or gone
     * @param isDirectModeActive whether the active or the inactive direct mode icon is shown
     */
    fun handelDirectModeIconVisibility(visible: Boolean, isDirectModeActive: Boolean) {
        if (!visible) {
            mBinding.directModeButton.visibility = GONE
            return
        }
        mBinding.directModeButton.visibility = View.VISIBLE
        // The background and the icon are swapped together, so the active and inactive states
        // never show a mismatched pair.
        if (isDirectModeActive) {
            mBinding.directModeButton.background =
                    DrawableLoader.load(context, R.drawable.local_urgency_background_blue)
            mBinding.directModeButton.setImageResource(R.drawable.ic_direct_mode_active_icon)
        } else {
            mBinding.directModeButton.setBackgroundDrawable(
                    DrawableLoader.load(context, R.drawable.local_department_background_border))
            mBinding.directModeButton.setImageResource(R.drawable.ic_direct_mode_inactive_icon)
        }
    }


    /**
     * Use to show/hide the favorite icon
     *
     * @param visible visible or gone
     */
    fun visibilityFavoriteChannelIcon(visible: Boolean) {
        mBinding.favoriteButton.visibility = if (visible) View.VISIBLE else GONE
    }

    /**
     * Use to show/hide the search icon
     *
     * @param visible visible or gone
     */
    fun visibilitySearchIcon(visible: Boolean) {
        mBinding.searchButton.visibility = if (visible) View.VISIBLE else GONE
    }


    /**
     * Use to enable/disable the favorite icon
     */
    fun enableFavoriteIcon(clickable: Boolean) {
        mBinding.favoriteButton.apply {
            // imageAlpha runs from 0 to 255, so 75 dims only the icon image to about 30% while
            // leaving the background at full opacity.
            imageAlpha = if (clickable) 255 else 75
            isClickable = clickable
            isEnabled = clickable
        }

    }

    /**
     * Use to change the favorite icon
     */
    fun changeFavoriteChannelIcon() {
        // Nothing in this class sets the inactive favorite image again, so once this is called the
        // active icon stays.
        mBinding.favoriteButton.setImageResource(R.drawable.favorite_active_icon)
    }


    private fun initEvent() {
        // On Click for the search icon

        mBinding.searchButton.setOnClickListener { view -> onSearchClick(view) }
        // On Click for the favorite icon
        mBinding.favoriteButton.setOnClickListener { view -> onFavoriteClick(view) }

        // On Click for the renvaVel icon
        mBinding.renvaVelRequestButton.setOnClickListener { view -> onRenvaVelClick(view) }

        // On Click for the direct mode icon
        mBinding.directModeButton.setOnClickListener { view -> onDirectModeClick(view) }
    }

    private fun onSearchClick(view: View) {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "initEvent"), "VOIP",
                "Search contact button is pressed")
        searchButtonClicked?.invoke()
    }


    private fun onDirectModeClick(view: View) {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "initEvent"), "VOIP",
                "Direct Mode button is pressed")
        directModeButtonClicked?.invoke()
    }

    private fun onRenvaVelClick(view: View) {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "initEvent"), "VOIP",
                "RenvaVelRequest button is pressed")
        renvaVelRequestButtonClicked?.invoke()
    }

    private fun onFavoriteClick(view: View) {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "initEvent"), "VOIP",
                "Favorite  channel button is pressed")
        favoriteButtonClicked?.invoke()
    }

    fun initView(context: Context) {
        // Inflating with attachToRoot true adds the layout's views as children of this
        // RelativeLayout, so the bar needs no further addView call.
        mBinding = VoipChannelBottomBarBinding.inflate(LayoutInflater.from(context), this, true)
    }
}
