/*
 * Shows a table widget preview screen. onCreate inflates the layout, checks its views, sets the
 * toolbar as action bar, copies intent extras into the TablePreviewViewModel and asks it to fill
 * the preview, finishing the activity if that fails. The two arrow methods show or hide indicator
 * views depending on whether the scroll containers can still move in each direction.
 * finishWithResult reports deleted table lines to the caller only in display mode 1. The view
 * model and binding are lateinit and set in onCreate, so every other method must run after it.
 */
package com.dormeren.smartms.ui.activity

import app.res.DrawableLoader
import app.callbacks.MyBusinessBackCallback
import app.callbacks.TableWidgetPreviewInitializer
import S5.PlacesBinding
import app.process3.TablePreviewViewModel
import app.location.filter.LocationFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.EdgeToEdgeAppBarLayout
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetPreview
import events.MainEvent
import app.databinding.VideoStreamingHeaderBinding

class MyBusinessTableWidgetPreviewActivity : BaseActivity() {
    override fun getActivityType(): Int = 6

    override fun onMainEventReceived(event: MainEvent) {}

    lateinit var mViewModel: TablePreviewViewModel
    lateinit var mBinding: PlacesBinding
    val lifecycleHelper = MyBusinessBackCallback(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated with no parent and unattached, so the view checks below run
        // before it becomes the content view.
        val rootView = layoutInflater.inflate(R.layout.activity_mybusiness_table_preview, null, false)
        // Bind the layout's views, failing on the first required view that is missing
        var missingViewId = 2131361996
        // The run block returns null at the first missing view, and missingViewId still holds that
        // view's id, so the exception names exactly the view that failed. For example, if the
        // second lookup fails, the message names the second id.
        mBinding = run {
            val firstArrow = LocationFilter.findChildViewById<AppCompatImageView>(missingViewId, rootView)
                    ?: return@run null
            missingViewId = 2131361997
            val horizontalScrollView = LocationFilter.findChildViewById<HorizontalScrollView>(missingViewId, rootView)
                    ?: return@run null
            missingViewId = 2131361998
            val secondArrow = LocationFilter.findChildViewById<AppCompatImageView>(missingViewId, rootView)
                    ?: return@run null
            missingViewId = 2131361999
            val thirdArrow = LocationFilter.findChildViewById<AppCompatImageView>(missingViewId, rootView)
                    ?: return@run null
            missingViewId = 2131362000
            val verticalScrollView = LocationFilter.findChildViewById<ScrollView>(missingViewId, rootView)
                    ?: return@run null
            missingViewId = 2131362001
            val toolbar = LocationFilter.findChildViewById<Toolbar>(missingViewId, rootView)
                    ?: return@run null
            missingViewId = 2131362002
            val fourthArrow = LocationFilter.findChildViewById<AppCompatImageView>(missingViewId, rootView)
                    ?: return@run null
            missingViewId = 2131362003
            val tablePreview = LocationFilter.findChildViewById<TableWidgetPreview>(missingViewId, rootView)
                    ?: return@run null
            missingViewId = 2131362160
            // These two views are only checked for presence; their results are not kept in the
            // binding.
            LocationFilter.findChildViewById<EdgeToEdgeAppBarLayout>(missingViewId, rootView)
                    ?: return@run null
            missingViewId = 2131364653
            LocationFilter.findChildViewById<LinearLayout>(missingViewId, rootView)
                    ?: return@run null
            missingViewId = 2131364654
            val headerView = LocationFilter.findChildViewById<View>(missingViewId, rootView)
                    ?: return@run null
            // The double-bang makes a failed header binding throw instead of silently producing a
            // null binding.
            val headerBinding = DataBindingUtil.bind<VideoStreamingHeaderBinding>(headerView)!!
            // The cast assumes the layout root is a RelativeLayout; any other root type throws a
            // ClassCastException here.
            PlacesBinding(rootView as RelativeLayout, firstArrow, horizontalScrollView, secondArrow, thirdArrow,
                    verticalScrollView, toolbar, fourthArrow, tablePreview, headerBinding, 2)
        } ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(missingViewId))
        // The content view is set only after every required view was found, so a broken layout
        // fails before anything is shown.
        setContentView(rootView)
        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessTableWidgetPreviewActivity", "onCreate"),
                "MY_BUSINESS",
                "MyBusinessTableWidgetPreviewActivity is displayed")

        // ViewModelProvider returns the same view model across configuration changes for this
        // activity.
        mViewModel = ViewModelProvider(this).get(TablePreviewViewModel::class.java)

        // Toolbar
        mBinding.shareButton.title = ""
        // The title is cleared before the toolbar becomes the action bar, so no title text appears
        // beside the back arrow.
        setSupportActionBar(mBinding.shareButton)
        val upArrow: Drawable? = DrawableLoader.getDrawable(
                this,
                R.drawable.tw_ic_action_back
        )
        supportActionBar?.setHomeAsUpIndicator(upArrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()

        // This assigns the header bar field that the activity inherits.
        mVideoStreamingHeaderBar = mBinding.mapImageView.headerBar
        // Init viewModel
        if (intent != null) {
            // Missing extras leave the view model's existing values untouched.
            intent.getStringExtra("process_uuid")?.let {
                mViewModel.processUUID = it
            }

            intent.getStringExtra("widget_uuid")?.let {
                mViewModel.searchText = it
            }

            intent.getStringExtra("extraTableWidgetFooterData")?.let {
                mViewModel.footerData = it
            }

            // Without extras, display mode defaults to 2 and hasChanges to true. With mode 2,
            // finishWithResult sets no result.
            mViewModel.displayMode = intent.getIntExtra("extraTableWidgetDisplayMode", 2)
            mViewModel.hasChanges = intent.getBooleanExtra("extraTableWidgetIsDynamic", true)
        }

        // Fill the table preview with the widget
        mViewModel.openTablePreview(TableWidgetPreviewInitializer(this, 0)) {
            // This lambda runs when the preview cannot be initialised. It logs the error and
            // closes the screen.
            STWLoggerHelper.LOGGER.e(Pair.create("MyBusinessTableWidgetPreviewActivity", "openTablePreview"),
                    "MY_BUSINESS",
                    "Error init preview: finish PreviewActivity")
            finish()
        }
    }

    /**
     * The result is set only in display mode 1. In any other mode the activity just finishes, so
     * the caller receives the default cancelled result.
     */
    fun finishWithResult() {

        if(mViewModel.displayMode == 1){
            // The launching intent is reused as the result, so its original extras go back
            // together with the new ones.
            val resultIntent = intent

            // Deleted indexes are computed only once the preview holds data. If getData returns
            // null, an empty list is still sent.
            if(mBinding.textTip.isInitialized){
                val indexes = ArrayList<Int>()
                mBinding.textTip.getData()?.let{
                    indexes.addAll(mViewModel.findDeletedLines(it).filterIsInstance<Int>())
                }
                resultIntent.putIntegerArrayListExtra("extraTableDeletedLinesIndexes", indexes)
            }

            // This flag mirrors whether the preview was initialised, which tells the caller
            // whether the index list was included.
            resultIntent.putExtra("extraTableWidgetLinesDeleted", mBinding.textTip.isInitialized)

            setResult(RESULT_OK, resultIntent)
        }

        finish()
    }

    /**
     * Direction -1 checks whether the view can scroll toward the start and 1 whether it can scroll
     * toward the end. With overflowing content scrolled fully to the start, only mapPlaceLayout is
     * shown. INVISIBLE keeps the views' space, so the layout does not shift.
     */
    fun updateHorizontalScrollArrows() {
        // Check if the content exceeds the width of the container and hide arrows if not
        if (mBinding.parentLayout.canScrollHorizontally(-1)) {
            mBinding.progressBar.visibility = View.VISIBLE
        } else {
            mBinding.progressBar.visibility = View.INVISIBLE
        }
        if (mBinding.parentLayout.canScrollHorizontally(1)) {
            mBinding.mapPlaceLayout.visibility = View.VISIBLE
        } else {
            mBinding.mapPlaceLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * This follows the same rule vertically. dividerNearby tracks whether the view can scroll up,
     * and placeList tracks whether it can scroll down.
     */
    fun updateVerticalScrollArrows() {
        // Check if the content exceeds the height of the container and hide arrows if not
        if (mBinding.textNearby.canScrollVertically(-1)) {
            mBinding.dividerNearby.visibility = View.VISIBLE
        } else {
            mBinding.dividerNearby.visibility = View.INVISIBLE
        }
        if (mBinding.textNearby.canScrollVertically(1)) {
            mBinding.placeList.visibility = View.VISIBLE
        } else {
            mBinding.placeList.visibility = View.INVISIBLE
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
