/*
 * Sends RecyclerView scroll events to one of several unrelated owners. The kind passed at
 * construction decides which type the owner is cast to, so a mismatched pair throws
 * ClassCastException on the first event. onScrollStateChanged acts for kinds 0, 3 and 7, and
 * onScrolled for kinds 0 to 6; other kinds do nothing. State values follow RecyclerView: 0 idle, 1
 * dragging, 2 settling. The listener keeps no state of its own, and everything it reads or writes
 * lives on the owner.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.fastscroll

import androidx.recyclerview.widget.B_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.recyclerview.widget.k0_2
import bluetooth.BluetoothStateManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.I_2
import com.giphy.sdk.ui.views.GiphyGridView
import com.giphy.sdk.ui.views.dialogview.GiphyDialogView
import com.giphyreactnativesdk.GiphyGridViewManager
import com.giphyreactnativesdk.GiphyRNGridView
import com.l4digital.fastscroll.FastScroller
import com.dormeren.smartms.datepicker.date.DayPickerGroup
import com.dormeren.smartms.datepicker.date.DayPickerView
import com.dormeren.smartms.ui.view.contact.ContactListView
import app.dialog.ProgressDialogs
import scrolling.ListScrollHandler
import snap.SnapScrollHelper

// Scroll listener shared by several views: kind selects the behaviour, owner is the object it acts on.
class ScrollListener(
    val owner: Any?,
    val kind: Int,
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, s: Int) {
        when (this.kind) {
            0 -> {
                val fastScroller = this.owner as FastScroller
                if (fastScroller.isEnabled) {
                    val newRunnable = fastScroller.y
                    when (s) {
                        // Idle: y is posted to run after 1000 ms, and the drag branch below
                        // removes the same runnable, so a new drag within that second stops it
                        // from firing.
                        0 -> {
                            if (fastScroller.f) {
                                if (!fastScroller.l.isSelected) {
                                    fastScroller.handler.postDelayed(newRunnable, 1000L)
                                }
                            }
                        }
                        // Dragging clears any pending post of y and cancels the animator s; j()
                        // runs only when r is missing or its visibility is not View.VISIBLE (0).
                        1 -> {
                            fastScroller.handler.removeCallbacks(newRunnable)
                            val valueAnimator = fastScroller.s
                            valueAnimator?.cancel()
                            val handleImageView = fastScroller.r
                            if (handleImageView == null || handleImageView.visibility != 0) {
                                fastScroller.j()
                            }
                            if (fastScroller.h) {
                                if (fastScroller.x != null) {
                                    fastScroller.i()
                                }
                            }
                        }
                    }
                }
            }
            // Kind 3 example: with a threshold of 200 and an offset of 150 when the list goes
            // idle, ProgressDialogs.show runs, while at offset 250 nothing happens here; a drag
            // start instead calls q() on the search bar if there is one.
            3 -> {
                val giphyDialogView = this.owner as GiphyDialogView
                if (s == 1) {
                    val searchBar = giphyDialogView.searchBar
                    searchBar?.q()
                } else if (s == 0 &&
                    recyclerView.computeVerticalScrollOffset() < giphyDialogView.showMediaScrollThreshold
                ) {
                    ProgressDialogs.show(giphyDialogView)
                }
            }
            7 -> {
                val snapHelperProxy = this.owner as SnapScrollHelper

                // Kind 7 acts only when scrolling stops and a snapListener is attached; a layout
                // manager that is not a LinearLayoutManager gives -1.
                if (s == 0 && snapHelperProxy.snapListener != null) {
                    val layoutManager = recyclerView.layoutManager

                    // START/TOP gravity uses the first visible item, END/BOTTOM the last one.
                    val position = if (layoutManager !is LinearLayoutManager) {
                        -1
                    } else {
                        val snapAlignment = snapHelperProxy.gravity
                        if (snapAlignment != 8388611 && snapAlignment != 48) {
                            if (snapAlignment != 8388613 && snapAlignment != 80) {
                                -1
                            } else {
                                // This branch passes v() - 1 and -1 as the range, the reverse of
                                // the 0 and v() used in the START/TOP branch.
                                val lastVisible = layoutManager.R0(layoutManager.v() - 1, -1, true, false)
                                if (lastVisible != null) {
                                    k0_2.I(lastVisible)
                                } else {
                                    -1
                                }
                            }
                        } else {
                            val firstVisible = layoutManager.R0(0, layoutManager.v(), true, false)
                            if (firstVisible != null) {
                                k0_2.I(firstVisible)
                            } else {
                                -1
                            }
                        }
                    }

                    // A position of -1 from an unmatched gravity, a non-linear layout manager or a
                    // null child ends the handling; otherwise the snapListener's target must be a
                    // DayPickerView.
                    if (position != -1) {
                        val adapter = snapHelperProxy.snapListener.target as DayPickerView

                        if (adapter.scrollListener != null) {
                            // onMonthScrolled is called only when both a scrollListener and a most
                            // visible month exist, and it receives the snapped position with that
                            // month's year and month.
                            val mostVisibleMonth = adapter.getMostVisibleMonth()

                            if (mostVisibleMonth != null) {
                                val onScrolledListener = adapter.scrollListener
                                val year = mostVisibleMonth.year
                                val month = mostVisibleMonth.month
                                val daysPickerGroup = onScrolledListener as DayPickerGroup
                                daysPickerGroup.onMonthScrolled(position, year, month)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, i: Int, i2: Int) {
        when (this.kind) {
            0 -> {
                val fastScroller = this.owner as FastScroller
                // The proportion from f(recyclerView) goes to c, and when h is set, e turns it
                // into a position whose label from x is set on q.
                if (!fastScroller.l.isSelected && fastScroller.isEnabled) {
                    val proportion = fastScroller.f(recyclerView)
                    FastScroller.c(fastScroller, proportion)
                    if (fastScroller.h) {
                        val position = fastScroller.e(proportion)
                        fastScroller.q.setText(fastScroller.x.f(position))
                    }
                }
                // The code from here runs even when the scroller is disabled or l is selected; it
                // needs only p and a layout manager.
                if (fastScroller.p == null) return
                val layoutManager = recyclerView.layoutManager ?: return

                var firstVisibleItemPosition = 0
                if (layoutManager is LinearLayoutManager) {
                    firstVisibleItemPosition = layoutManager.O0()
                } else if (layoutManager is StaggeredGridLayoutManager) {
                    val staggeredGridLayoutManager = layoutManager as StaggeredGridLayoutManager
                    // Each of the p lanes in q gets one g call, with the range reversed when
                    // lane.f.w is set; only the result for index 0 is used.
                    val findFirstVisibleItemPositions = IntArray(staggeredGridLayoutManager.p)
                    for (index in 0 until staggeredGridLayoutManager.p) {
                        val lane = staggeredGridLayoutManager.q[index]
                        findFirstVisibleItemPositions[index] =
                            if (lane.f.w) {
                                lane.g(lane.a.size - 1, -1, true, false)
                            } else {
                                lane.g(0, lane.a.size, true, false)
                            }
                    }
                    firstVisibleItemPosition = findFirstVisibleItemPositions[0]
                }

                // p is enabled only at the very top, meaning first position 0 and a first child
                // top of at least 0, so 0 with top -12 disables it; an empty list counts as top 0,
                // and layout managers of other types leave the position at 0.
                val top = if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top
                fastScroller.p.isEnabled = firstVisibleItemPosition == 0 && top >= 0
            }
            1 -> {
                (this.owner as ListScrollHandler).handleScroll()
            }
            // Kind 2 sends the vertical delta i2 as the "offset" of an onScroll event; the owner's
            // devices, context and callback fields are cast to the view, the manager and the I_2
            // that emitEvent needs.
            2 -> {
                val gridView = this.owner as GiphyGridView
                val surroundViewListener = gridView.searchCallback
                if (surroundViewListener != null) {
                    val giphyPresenter = surroundViewListener as BluetoothStateManager
                    val writableArray = Arguments.createMap()
                    writableArray.putDouble("offset", i2.toDouble())
                    val giphyRNView = giphyPresenter.devices as GiphyRNGridView
                    val giphyRNGridViewManager = giphyPresenter.context as GiphyGridViewManager
                    val reactContext = giphyPresenter.callback as I_2
                    giphyRNGridViewManager.emitEvent(reactContext, giphyRNView, "onScroll", writableArray)
                }
            }
            3 -> {
                val offset = recyclerView.computeVerticalScrollOffset()
                val giphyDialogView = this.owner as GiphyDialogView

                // Near the top while settling or idle, the dialog is shown; otherwise, including
                // any drag near the top, it is dismissed unless giphySettings.m is set, so offset
                // 50 during a drag still dismisses.
                if (offset < giphyDialogView.showMediaScrollThreshold && (recyclerView.scrollState == 2 || recyclerView.scrollState == 0)) {
                    ProgressDialogs.show(giphyDialogView)
                } else if (!giphyDialogView.giphySettings.m) {
                    ProgressDialogs.dismiss(giphyDialogView)
                }
            }
            4 -> {
                val computeHorizontalScrollOffset = recyclerView.computeHorizontalScrollOffset()
                val computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset()

                val scroller = this.owner as B_2

                // Each axis counts as scrollable when its range exceeds the view extent (r
                // vertically, q horizontally) and that extent is at least a.
                val verticalRange = scroller.s.computeVerticalScrollRange()
                val height = scroller.r
                scroller.t =
                    (verticalRange - height > 0 && height >= scroller.a)

                val horizontalRange = scroller.s.computeHorizontalScrollRange()
                val width = scroller.q
                scroller.u =
                    (horizontalRange - width > 0 && width >= scroller.a)

                // With neither axis scrollable, i(0) is called unless v is already 0; otherwise
                // i(1) is called only from v 0 or 1, and other v values are left alone.
                if (!scroller.t && !scroller.u) {
                    if (scroller.v != 0) {
                        scroller.i(0)
                    }
                } else {
                    if (scroller.t) {
                        // Example: height 1000, range 4000 and offset 1500 give l = (500 + 1500) *
                        // 1000 / 4000 = 500 and k = min(1000, 1000000 / 4000) = 250.
                        scroller.l = (((height.toFloat() / 2.0f + computeVerticalScrollOffset) * height) / verticalRange).toInt()
                        scroller.k = Math.min(height, (height * height) / verticalRange)
                    }
                    if (scroller.u) {
                        // The horizontal values use the same formula, with q as the extent and the
                        // horizontal offset and range.
                        scroller.o = (((width.toFloat() / 2.0f + computeHorizontalScrollOffset) * width) / horizontalRange).toInt()
                        scroller.n = Math.min(width, (width * width) / horizontalRange)
                    }
                    if (scroller.v == 0 || scroller.v == 1) {
                        scroller.i(1)
                    }
                }
            }
            5 -> {
                // Nothing to do beyond the owner type check.
                this.owner as ContactListView
            }
            // Kind 6 uses the app's own FastScroller rather than the library class of kind 0, and
            // repositions only while its handle view is not selected and the scroller is enabled.
            6 -> {
                val fastScroller2 = this.owner as com.dormeren.smartms.ui.view.fastscroll.FastScroller
                if (!fastScroller2.getHandleView().isSelected && fastScroller2.isEnabled) {
                    fastScroller2.setViewPositions(fastScroller2.getScrollProportion(recyclerView))
                }
            }
        }
    }
}
