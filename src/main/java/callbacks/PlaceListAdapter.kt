/*
 * Shows a list of places as rows displaying each address and reports taps to a PlaceClickListener.
 * Callers fill the public items list themselves, so any change must be followed by a notify call
 * on the adapter. Rows are PlaceViewHolder instances inflated from ImageTextBinding.
 */
package callbacks

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ImageTextBinding
import app.map2.MapLocation

class PlaceListAdapter(private val context: Context, private val listener: PlaceClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Entries may be null; such a row shows no text and still reports a click, with null.
     */
    val items = ArrayList<MapLocation?>()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Ids follow position, so they change whenever items shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val placeVh = vh as PlaceViewHolder
        val mapLocation = items[position]
        val binding = placeVh.binding
        binding.titleText.text = mapLocation?.address

        binding.root.setOnClickListener {
            listener.onPlaceItemClick(mapLocation)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PlaceViewHolder(context, ImageTextBinding.inflate(
            LayoutInflater.from(parent.context), parent, false))
    }
}
