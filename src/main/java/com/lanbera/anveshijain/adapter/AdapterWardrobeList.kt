/*
 * Feeds a grid RecyclerView with wardrobe cards, followed by one full-width progress row while a
 * next page loads. The layout resource id serves as the view type, so onCreateViewHolder inflates
 * it directly and picks the holder from it. A caller pages by calling addLoadingFooter, then add
 * with the next page, which drops the footer before appending. clear empties both the items and
 * the footer. The list and the isLoadingAdded flag are the only state; every count and position is
 * derived from them.
 */
package com.lanbera.anveshijain.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltanex.florasaini.interfaces.ClickItemPosition
import com.jaltanex.florasaini.interfaces.PaginationAdapterCallback
import com.jaltanex.florasaini.models.WardrobeList
import com.jaltanex.florasaini.utils.Utils
import com.bumptech.glide.Glide
import com.florasaini.R

/**
 * Wardrobe items as two-column cards (image, name, coins, sold-out mark), with an optional loading
 * footer as the last row. A tap on a card hands its WardrobeList to clickedItem; while offline the
 * footer shows a retry that asks retryWhilePaging for the page again.
 */
class AdapterWardrobeList(
        val activity: FragmentActivity,
        val retryWhilePaging: PaginationAdapterCallback,
        val clickedItem: ClickItemPosition,
        val bucketType: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val list: MutableList<WardrobeList> = ArrayList()
    /**
     * Whether the footer row is shown; when true it adds one row, always at index list.size.
     */
    private var isLoadingAdded = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return if (viewType == R.layout.item_progress) LoadingViewHolder(view) else ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        // For example, 10 items plus the footer give 11 rows, with the footer at position 10.
        return list.size + if (isLoadingAdded) 1 else 0
    }

    // The footer, when added, is the row after the last item.
    override fun getItemViewType(position: Int): Int {
        return if (position == list.size) R.layout.item_progress else R.layout.item_wardrobe_list
    }

    // The footer takes the whole width of the grid.
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The span size is looked up per position, so the footer spans all columns
                    // while each card takes one.
                    return if (getItemViewType(position) == R.layout.item_progress) layoutManager.spanCount else 1
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LoadingViewHolder) {
            // Connectivity is checked at bind time: offline shows the retry layout in place of the
            // spinner, online the reverse.
            val offline = !Utils.isNetworkAvailable(activity)
            holder.loadMoreProgress.visibility = if (offline) View.GONE else View.VISIBLE
            holder.loadMoreErrorLayout.visibility = if (offline) View.VISIBLE else View.GONE
            holder.loadMoreErrorLayout.setOnClickListener {
                retryWhilePaging.retryPageLoad()
                // Rebinding the footer checks the network again, so the spinner comes back once
                // the device is online.
                notifyItemChanged(list.size)
            }
            return
        }
        holder as ItemViewHolder
        // Only item rows reach this point, because footer positions returned above.
        val wardrobe = list[position]
        holder.tvName.text = wardrobe.name
        holder.tvCoins.text = activity.getString(R.string.ward_coins, wardrobe.coins)
        // The sold-out mark shows only for the exact lowercase string "yes"; any other value, or
        // null, hides it.
        holder.tvSoldOut.visibility = if (wardrobe.outofstock == "yes") View.VISIBLE else View.GONE
        // photos show their url, videos their cover image
        var photo = ""
        if (wardrobe.media != null && wardrobe.media.size > 0) {
            // Only the first media entry is used; null or empty media leaves photo as an empty
            // string.
            photo = if (wardrobe.media[0].type == "photo") wardrobe.media[0].url else wardrobe.media[0].cover
        }
        // Loading with the application context ties the request to the application's lifecycle,
        // not to the activity's.
        Glide.with(activity.applicationContext).load(photo).placeholder(R.drawable.wardrobe_placeholder).into(holder.ivItem)
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time, so it follows rows inserted since binding; both
            // arguments get the same value.
            clickedItem.clickOnItem(holder.adapterPosition, holder.adapterPosition, wardrobe)
        }
    }

    fun add(list: List<WardrobeList>) {
        removeLoadingFooter()
        // The size is read after the footer is removed, so new rows start where the footer was.
        val position = this.list.size
        this.list.addAll(list)
        // For example, with 20 items plus the footer, adding 10 removes the footer at 20, then
        // inserts rows 20 to 29.
        notifyItemRangeInserted(position, list.size)
    }

    fun clear() {
        list.clear()
        // Resetting the flag lets the next addLoadingFooter insert a fresh footer;
        // notifyDataSetChanged redraws every row.
        isLoadingAdded = false
        notifyDataSetChanged()
    }

    fun addLoadingFooter() {
        // The guard means repeated calls still add only one footer.
        if (!isLoadingAdded) {
            isLoadingAdded = true
            notifyItemInserted(list.size)
        }
    }

    private fun removeLoadingFooter() {
        // The removal is notified at list.size, the footer's index, before add appends anything.
        if (isLoadingAdded) {
            isLoadingAdded = false
            notifyItemRemoved(list.size)
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivItem: ImageView = itemView.findViewById(R.id.iv_item)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvCoins: TextView = itemView.findViewById(R.id.tv_coins)
        val tvSoldOut: TextView = itemView.findViewById(R.id.tv_soldout)
    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loadMoreProgress: ProgressBar = itemView.findViewById(R.id.loadmore_progress)
        val loadMoreErrorLayout: LinearLayout = itemView.findViewById(R.id.loadmore_errorlayout)
    }
}
