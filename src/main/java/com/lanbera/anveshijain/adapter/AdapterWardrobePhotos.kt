/*
 * Pages through a wardrobe product's media in a ViewPager, with one inflated page per Media entry.
 * Photos load their url and hide the play icon, while other types load their cover and show it.
 * Tapping a photo hands its url to Utils.showPhoto, and tapping anything else starts ExoplayerView
 * with the media's url and cover.
 */
package com.lanbera.anveshijain.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.jaltanex.florasaini.activity.ExoplayerView
import com.jaltanex.florasaini.models.Media
import com.jaltanex.florasaini.utils.Utils
import com.bumptech.glide.Glide
import com.florasaini.R

class AdapterWardrobePhotos(
        private val context: Context,
        private val media: List<Media>
) :  PagerAdapter(){
    private var inflater: LayoutInflater? = null
    /**
     * Holds the picture url chosen in instantiateItem and is overwritten for every page; the click
     * handler reads media[position] instead of this field.
     */
    private var photoUrl: String = ""

    override fun getCount(): Int {
        return media.size
    }

    /**
     * instantiateItem returns the page view itself as its key, so a page matches its key only by
     * identity.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = inflater!!.inflate(R.layout.item_wardrobe_viewpager, null)
        val rlVpPhotos = itemView.findViewById<RelativeLayout>(R.id.rl_vp_photos)
        val vpPhotos = itemView.findViewById<ImageView>(R.id.vp_photos)
        val ivPlay = itemView.findViewById<ImageView>(R.id.iv_play)
        if (media[position].type.equals("photo")) {
            photoUrl = media[position].url
            ivPlay.visibility = View.GONE
        } else {
            photoUrl = media[position].cover
            ivPlay.visibility = View.VISIBLE
        }
        Glide.with(context.applicationContext).load(photoUrl).placeholder(
                R.drawable.wardrobe_placeholder).into(vpPhotos)
        rlVpPhotos.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (media[position].type.equals("photo")) {
                    Utils.showPhoto(context, media[position].url)
                } else {
                    onVideoClicked(position)
                }
            }
        })

        container.addView(itemView,0)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }

    private fun onVideoClicked(position: Int){
        val intent = Intent(context, ExoplayerView::class.java)
        // The context passed in may not be an activity, and starting an activity from a
        // non-activity context needs this flag.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("VIDEO_URL", media[position].url)
        intent.putExtra("COVER_IMG", media[position].cover)
        intent.putExtra("VIDEO_NAME", "Wardrobe video")
        intent.putExtra("VIDEO_ID", "")
        context.startActivity(intent)
    }
}
