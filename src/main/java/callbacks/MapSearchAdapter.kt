/*
 * Feeds map search results into a RecyclerView, one row per MapLocation showing its address, with
 * the current query underlined. setItems replaces the whole list and chooses between real results
 * and a single placeholder row, and the showingEmpty flag it sets decides at bind time whether
 * icons show and whether the text is indented. Tapping a row hands that row's MapLocation to the
 * SearchListener. Rows are MapSearchViewHolder instances built on ImageTextBinding.
 */
package callbacks

import android.content.Context
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.R
import app.databinding.ImageTextBinding
import app.map2.MapLocation
import app.util.StringUtils
import app.util.ViewHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class MapSearchAdapter(private val context: Context, private val listener: SearchListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<MapLocation>()
    /**
     * Read at bind time, so changing it only takes effect on rows bound afterwards.
     */
    var query = ""
    private var showingEmpty = true


    /**
     * Converts 20dp to pixels, rounding to nearest; for example a density of 2.0 gives 40.5,
     * truncated to 40 px.
     */
    private val padding = (20.0 * context.resources.displayMetrics.density + 0.5).toInt()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setItems(items: List<MapLocation>?) {
        this.items.clear()
        // Null means no results: one placeholder location carrying the empty-search message is
        // shown instead. An empty, non-null list shows no rows and leaves showingEmpty false.
        if (items == null) {
            showingEmpty = true
            this.items.add(MapLocation().apply {
                address = context.getString(R.string.map_search_empty_string)
            })
        } else {
            this.items.addAll(items)
            showingEmpty = false
        }
        // The full list is replaced, so the whole list is redrawn rather than diffed.
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val mapSearchVh = vh as MapSearchViewHolder
        STWLoggerHelper.LOGGER.i(Pair.create("MapSearchAdapter", "onBindViewHolder"), "GEOLOCATION",
            "RecipientViewHolder not null")
        val mapLocation = items[position]

        val binding = mapSearchVh.binding
        binding.titleText.text = mapLocation.address
        // Underlining is applied only after the address text is set, since it works on the
        // TextView's current text.
        if (!StringUtils.isNullOrEmpty(query)) {
            ViewHelper.underlineText(binding.titleText, query)
        }

        // The placeholder row hides both icons and uses the padding to keep its text indented;
        // both branches set padding because views are recycled between the two states.
        if (showingEmpty){
            binding.endIcon.visibility = View.GONE
            binding.startIcon.visibility = View.GONE
            binding.titleText.setPadding(padding, 0, 0, 0)
        } else {
            binding.endIcon.visibility = View.VISIBLE
            binding.startIcon.visibility = View.VISIBLE
            binding.titleText.setPadding(0, 0, 0, 0)
        }

        // Also fires for the placeholder row, passing the message-only MapLocation.
        binding.root.setOnClickListener {
            listener.onSearchItemSelected(mapLocation)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MapSearchViewHolder(context, ImageTextBinding.inflate(
            LayoutInflater.from(parent.context), parent, false))
    }
}
