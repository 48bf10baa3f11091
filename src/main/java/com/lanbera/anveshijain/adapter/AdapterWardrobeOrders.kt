/*
 * Shows a paged list of wardrobe orders in a RecyclerView, one row per WardrobeList, with its
 * name, coins, id, date, delivery status and the picture of the product's first media item.
 * Callers feed each page through add, and may call addLoadingFooter while a request runs so that a
 * blank WardrobeList sits at the end. The next add removes that blank row before it appends.
 * Tapping a row reports it to clickedItem, and tapping help opens HelpSupportActivity for that
 * order.
 */
package com.lanbera.anveshijain.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jaltanex.florasaini.activity.HelpSupportActivity
import com.jaltanex.florasaini.adapter.PublicCelebyteListAdapter
import com.jaltanex.florasaini.interfaces.ClickItemPosition
import com.jaltanex.florasaini.interfaces.PaginationAdapterCallback
import com.jaltanex.florasaini.models.WardrobeList
import com.bumptech.glide.Glide
import com.florasaini.R
import kotlinx.android.synthetic.main.item_wardrobe_order.view.*

class AdapterWardrobeOrders(
        val activity: Context,
        val retryWhilePaging: PaginationAdapterCallback,
        val clickedItem: ClickItemPosition
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Backing rows for the adapter; add may replace this with the caller's own list, so it is not
    // always a private copy.
    var list: MutableList<WardrobeList> = ArrayList()
    var isInternet = false

    // Every row, including the loading footer, uses the same item_wardrobe_order layout and a
    // plain holder whose views are reached through itemView.
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_wardrobe_order, parent, false)
        return PublicCelebyteListAdapter.ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // Reads the row from list on each bind, and the click listeners below capture this position
    // and item, so they are set again every time a holder is reused.
    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val wardrobe = list[position]
        if (wardrobe.product!=null&&wardrobe.product.name != null) {
          holder.itemView.tv_name.text = wardrobe.product.name
        }
        if (wardrobe.coins != null) {
            holder.itemView.tv_coins.text = wardrobe.coins
        }
        if (wardrobe._id != null) {
            holder.itemView.tv_order_id.text = wardrobe._id
        }
        if (wardrobe.created_at != null) {
                holder.itemView.tv_order_date.text = wardrobe.created_at
        }
        // The loading footer has no delivery info.
        if (wardrobe.delivery_info?.delivery_status != null) {
            holder.itemView.tv_status.text = wardrobe.delivery_info.delivery_status
        }
        // Every bind sets the picture, either the media image or the placeholder, so a reused row
        // never keeps an earlier row's image.
        if (wardrobe.product!=null &&wardrobe.product.media!=null && wardrobe.product.media.size > 0) {
            // photos show their url, videos their cover image
            var photo = ""
            if (wardrobe.product.media.size > 0) {
                if (wardrobe.product.media[0].type.equals("photo")) {
                    photo = wardrobe.product.media[0].url
                } else {
                    photo = wardrobe.product.media[0].cover
                }
                Glide.with(activity.applicationContext).load(photo).placeholder(R.drawable.wardrobe_placeholder).into(holder.itemView.iv_item)
            }
        } else {
            // A row without media, or the footer, shows the placeholder, not a recycled row's picture.
            Glide.with(activity.applicationContext).load(R.drawable.wardrobe_placeholder).into(holder.itemView.iv_item)
        }
        // Opens help for this row's order and passes its _id as ORDER_ID; on the footer row that
        // id is null.
        holder.itemView.tv_help.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent= Intent(activity, HelpSupportActivity::class.java)
                intent.putExtra("ORDER_ID",wardrobe._id)
                intent.putExtra("CAPTURE_TYPE","")
                activity.startActivity(intent)
            }
        })
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickedItem.clickOnItem(-1, position, wardrobe)
            }
        })
    }

    // Appends one page of results. For example, with 10 orders plus the footer (11 rows), the
    // footer is removed, position becomes 10, and 5 new orders are inserted and announced as rows
    // 10 to 14.
    fun add(list: MutableList<WardrobeList>) {
        if (this.list.isEmpty()) {
            // The first page is adopted by reference rather than copied, so later adds and footer
            // changes also alter the caller's list.
            this.list = list
            this.notifyItemRangeInserted(0, list.size)
        } else {
            removeLoadingFooter()
            val position = this.list.size
            this.list.addAll(position, list)
            this.notifyItemRangeInserted(position, list.size)
        }

    }

    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }

    // A WardrobeList built with no arguments stands for the footer, and removeLoadingFooter relies
    // on its _id being null.
    fun addLoadingFooter() {
        list.add(WardrobeList())
        notifyItemInserted(list.size - 1)
    }

    // the loading footer is the last item, recognised by its missing id
    fun removeLoadingFooter() {
        // Expects at least one row, and add only calls this when list is non-empty. If the last
        // row has an id, nothing is removed, so a call made without a footer leaves real orders
        // alone.
        val position = list.size - 1
        val item = list[position]
        if (item._id == null) {
            list.remove(item)
            notifyItemRemoved(position)
        }
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)

    fun updateNoInternet(isInternet: Boolean) {
        this.isInternet = isInternet
    }
}
