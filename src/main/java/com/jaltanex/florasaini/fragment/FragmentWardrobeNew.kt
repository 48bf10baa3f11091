/*
 * Shows a two-column grid of wardrobe items, loaded one page at a time, under a looping intro
 * video with a bottom sheet that slides over it. onCreateView reads the fragment arguments, builds
 * the views and adapter, requests page 1, and then attaches the scroll listener. That listener and
 * the adapter's retry callback fetch later pages through getWardrobeListingNextPage. Both loaders
 * share currentPage, lastPageIndex, isLoading and isLastPage. A new player is built on every
 * onResume and released in onPause and onStop, and bottom-sheet state changes pause or resume it
 * in between.
 */
package com.jaltanex.florasaini.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.RazrApplication
import com.jaltanex.florasaini.activity.ExoplayerView
import com.jaltanex.florasaini.activity.WardrobeDetailsActivity
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo
import com.jaltanex.florasaini.interfaces.ClickItemPosition
import com.jaltanex.florasaini.interfaces.PaginationAdapterCallback
import com.jaltanex.florasaini.models.BucketDetails
import com.jaltanex.florasaini.models.BucketInnerContent
import com.jaltanex.florasaini.models.WardrobeList
import com.jaltanex.florasaini.models.WardrobeResponse
import com.jaltanex.florasaini.retrofit.ApiClient
import com.jaltanex.florasaini.retrofit.RestCallBack
import com.jaltanex.florasaini.utils.PaginationGridScrollListener
import com.jaltanex.florasaini.utils.Utils
import com.lanbera.anveshijain.adapter.AdapterWardrobeList
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.razrcorp.customui.GridSpacingItemDecoration
import retrofit2.Response

/**
 * Acts as its own click listener for the volume buttons and the video area. It also implements
 * PaginationAdapterCallback, whose retry reloads from page 1, unlike the adapter's own retry
 * callback.
 */
class FragmentWardrobeNew : Fragment(), View.OnClickListener, PaginationAdapterCallback {

    private lateinit var rootView: View
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    private lateinit var playerView: PlayerView
    /**
     * Null until the first onResume; a new instance replaces it on each resume, after the previous
     * one is released.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * Volume of the freshly built player, captured before any mute, so unmuting restores the
     * player's starting level.
     */
    private var currentvolume = 0f
    private lateinit var ibVolumeUp: ImageButton
    private lateinit var ibVolumeOff: ImageButton
    private var bucketData: BucketInnerContent?= null
    private lateinit var tvNoVideo: TextView
    private lateinit var layoutVideo: ConstraintLayout
    private lateinit var layoutVolume: RelativeLayout
    private lateinit var rcvWardrobeList: RecyclerView
    private lateinit var tvNoData: TextView

    private var adapter: AdapterWardrobeList? = null
    private lateinit var gridLayoutManager : GridLayoutManager
    /**
     * Read by the scroll listener through its isLoading override; set before a next-page request
     * and cleared by every response handler.
     */
    var isLoading = false
    var isLastPage = false
    val screenName = "WardrobeList"
    /**
     * One-based page number sent with each request; the scroll listener advances it before
     * fetching, and a failed next-page load takes it back.
     */
    private var currentPage = 1
    /**
     * Stays -1 until the first successful page-1 response, so loadMoreItems sends no request
     * before the total is known.
     */
    private var lastPageIndex : Int = -1
    private var BUCKET_ID = ""
    private var BUCKET_TYPE = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_wardrobe_new, container, false)
        // arguments!! throws if the fragment was built without a bundle, which getInstance always
        // supplies; a missing key becomes the text "null" through toString.
        BUCKET_ID = arguments!!.getString("BUCKET_ID").toString()
        BUCKET_TYPE = arguments!!.getString("BUCKET_TYPE").toString()
        initViews()
        getWardrobeListing()
        setListeners()
        return rootView
    }

    private fun initViews(){

        playerView = rootView.findViewById(R.id.playerView)
        ibVolumeOff = rootView.findViewById(R.id.ibVolumeOff)
        ibVolumeUp = rootView.findViewById(R.id.ibVolumeUp)
        tvNoVideo = rootView.findViewById(R.id.tvNoVideo)
        layoutVideo = rootView.findViewById(R.id.layoutVideo)
        layoutVolume = rootView.findViewById(R.id.layoutVolume)
        rcvWardrobeList = rootView.findViewById(R.id.rcv_wardrobe_list)
        tvNoData = rootView.findViewById(R.id.tv_no_data)

        // Two columns; the spacing decoration is built with the same span count of 2.
        gridLayoutManager = GridLayoutManager(activity, 2)

        rcvWardrobeList.layoutManager = gridLayoutManager
        rcvWardrobeList.addItemDecoration(GridSpacingItemDecoration(2, 8, true))

        // The adapter exists only if an activity is attached at this point. It gets two callbacks:
        // one to retry a failed next page, one for item taps. It also receives BUCKET_TYPE.
        adapter = activity?.let { AdapterWardrobeList(it, object : PaginationAdapterCallback{
            override fun retryPageLoad() {
                // A failed page was taken back off currentPage; the retry moves on to it again.
                currentPage += 1
                getWardrobeListingNextPage()
            }
        },
            object : ClickItemPosition{
                override fun clickOnItem(pos: Int, redirectFrom: Int, data: Any?) {
                    activity?.let {
                        // Taps carrying no data are ignored; any other data is cast to
                        // WardrobeList before opening the details screen.
                        if (data!= null)
                        WardrobeDetailsActivity.launch(it, data as WardrobeList)
                    }
                }
            }
            , BUCKET_TYPE)
        }
        rcvWardrobeList.setHasFixedSize(true)
    }

    private fun setListeners(){
        ibVolumeUp.setOnClickListener(this)
        ibVolumeOff.setOnClickListener(this)
        layoutVideo.setOnClickListener(this)

        // Drives paging: each report from the listener advances currentPage by one and fetches
        // that page while it is within lastPageIndex.
        rcvWardrobeList.addOnScrollListener(object : PaginationGridScrollListener(gridLayoutManager) {
            override fun loadMoreItems() {
                // Raising the flag before the request makes the listener stop asking for more
                // until a response clears it.
                this@FragmentWardrobeNew.isLoading = true
                currentPage += 1
                if (currentPage <= lastPageIndex)
                    getWardrobeListingNextPage()
            }

            // Reports -1 as the page count until page 1 has answered.
            override fun getTotalPageCount(): Int {
                return lastPageIndex
            }

            override fun isLastPage(): Boolean {
                return this@FragmentWardrobeNew.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@FragmentWardrobeNew.isLoading
            }
        })
    }

    /**
     * Loads page 1 and replaces the list contents. It is called from onCreateView and from the
     * fragment's retryPageLoad.
     */
    private fun getWardrobeListing() {
        currentPage = 1
        // Only currentPage varies between calls; the other arguments are fixed literals shared
        // with the next-page request.
        ApiClient.get().getWardrobeItems("5ecbc8786338901abc4ff3b2","android","1.4.2", currentPage,"store")
            .enqueue(object : RestCallBack<WardrobeResponse>() {
                override fun onResponseSuccess(response: Response<WardrobeResponse>) {
                    // An answer for a page the user has left is dropped.
                    if (!isAdded) return
                    isLoading = false
                    val data = response.body()
                    if (data != null) {
                        if (!data.error) {
                            if (data.status_code == 200) {
                                // Updated on every successful page-1 load, so a reload picks up a
                                // changed page count.
                                lastPageIndex = data.data.paginate_data.last_page
                                if (data.data.lists != null) {
                                    if (data.data.lists.size > 0) {
                                        tvNoData.visibility = View.GONE
                                        rcvWardrobeList.visibility = View.VISIBLE
                                        // On a reload the adapter already holds items; clearing
                                        // first keeps page 1 from being appended twice, and paging
                                        // is reopened.
                                        if (adapter!!.itemCount > 0) {
                                            adapter!!.clear()
                                            adapter!!.notifyDataSetChanged()
                                            isLastPage = false
                                        }
                                        adapter?.add(data.data.lists)
                                        // The RecyclerView has no adapter until the first
                                        // non-empty page arrives.
                                        rcvWardrobeList.adapter = adapter
                                        // For example, with last_page 3 a loading footer is added.
                                        // With last_page 1 no footer is added and paging ends at
                                        // once.
                                        if (currentPage < lastPageIndex) {
                                            adapter!!.addLoadingFooter()
                                        } else {
                                            isLastPage = true
                                        }
                                        Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "Success")
                                        Log.v(screenName," CurrentPage: $currentPage TOTAL_PAGES : ${data.data.paginate_data.total}")
                                    } else {
                                        Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "No Data Found")
                                        Toast.makeText(activity, "No data found", Toast.LENGTH_SHORT).show()
                                        tvNoData.visibility = View.VISIBLE
                                        rcvWardrobeList.visibility = View.GONE
                                    }
                                } else {
                                    Toast.makeText(activity, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "Error : not 200")
                                Toast.makeText(activity, data.message, Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(activity, data.error_messages[0], Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "Error : Null")
                        Toast.makeText(activity, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                    }
                }

                // A failed first load only clears the flag and logs the event; the list is left as
                // it was and no message is shown.
                override fun onResponseFailure(errorCode: Int, failureMsg: String) {
                    if (!isAdded) return
                    isLoading = false
                    Utils.sendEventGA(screenName, "API Pagination Number $currentPage", failureMsg)
                }
            })
    }

    /**
     * Fetches whatever page currentPage already points to; callers advance it first.
     */
    private fun getWardrobeListingNextPage() {
        ApiClient.get().getWardrobeItems("5ecbc8786338901abc4ff3b2","android","1.4.2", currentPage,"store")
            .enqueue(object : RestCallBack<WardrobeResponse>() {
                override fun onResponseSuccess(response: Response<WardrobeResponse>) {
                    // An answer for a page the user has left is dropped.
                    if (!isAdded) return
                    isLoading = false
                    val data = response.body()
                    // Only the status code is checked here. The error flag tested on page 1 is not
                    // consulted.
                    if (data != null && data.status_code == 200) {
                        if (data.data.lists != null) {
                            if (data.data.lists.size > 0) {
                                adapter!!.add(data.data.lists)
                                // Once the page just loaded equals lastPageIndex, paging stops.
                                // For example, with lastPageIndex 3, pages 2 and 3 arrive, and
                                // only page 2 adds a footer.
                                if (currentPage != lastPageIndex) adapter!!.addLoadingFooter()
                                else isLastPage = true
                                Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "Success")
                                Log.v(screenName," CurrentPage: $currentPage TOTAL_PAGES : ${data.data.paginate_data.total}")
                            } else {
                                Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "No Data Found")
                                Toast.makeText(activity, "No data found", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(activity, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Utils.sendEventGA(screenName, "API Pagination Number $currentPage", "Error : Null or not 200")
                        Toast.makeText(activity, data?.message, Toast.LENGTH_SHORT).show()
                        // The page was not loaded, so the next scroll asks for it again.
                        currentPage -= 1
                    }
                }

                // A transport failure takes currentPage back by one, like a bad response, so the
                // adapter's retry, which adds one, requests the same page again.
                override fun onResponseFailure(errorCode: Int, failureMsg: String) {
                    if (!isAdded) return
                    isLoading = false
                    Toast.makeText(activity, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                    Utils.sendEventGA(screenName, "API Pagination Number $currentPage", failureMsg)
                    currentPage -= 1
                }
            })
    }

    /**
     * Called through the PaginationAdapterCallback interface; it restarts from page 1 rather than
     * retrying the next page.
     */
    override fun retryPageLoad() {
        getWardrobeListing()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the page shown to the user is reported, once its view is showing.
        if (isVisibleToUser && isVisible) {
            Utils.setFirebaseAndGA(screenName)
            RazrApplication.mFirebaseAnalytics.setCurrentScreen(activity!!, screenName, null)
        }
    }

    companion object {

        @JvmStatic
        fun getInstance(detail : BucketDetails): FragmentWardrobeNew {
            val fragmentWardrobe = FragmentWardrobeNew()
            val bundle = Bundle()
            bundle.putString("BUCKET_ID", detail._id)
            bundle.putString("BUCKET_TYPE",detail.code)
            fragmentWardrobe.arguments = bundle
            return fragmentWardrobe
        }
    }

    /**
     * Runs after onCreateView, so the root view exists for view!!. The bottom sheet is bound to
     * the bottom_sheet layout from there.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        bottomSheetBehavior = BottomSheetBehavior.from(view!!.findViewById<LinearLayout>(R.id.bottom_sheet))
        bottomSheetBehavior.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Expanding the sheet pauses the video without releasing the player, so
                    // collapsing it resumes from the same position.
                    BottomSheetBehavior.STATE_EXPANDED -> pausePlayer()
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        // Collapsing grows the volume controls back to full size over 300 ms.
                        // Dragging shrinks them to zero, so they are hidden while the sheet moves.
                        layoutVolume.animate().scaleX(1f).scaleY(1f).setDuration(300).start()
                        startPlayer()
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        layoutVolume.animate().scaleX(0f).scaleY(0f).setDuration(300).start()
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {

                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    /**
     * Views are matched by identity. ibVolumeOff is the one shown while muted, so tapping it
     * unmutes; tapping ibVolumeUp mutes.
     */
    override fun onClick(v: View?) {

        when {
            v === ibVolumeOff -> {
                setMute(false)
            }
            v === ibVolumeUp -> {
                setMute(true)
            }
            v === layoutVideo -> {
                // The video area opens the full-screen player only when the shared artist config
                // has an intro URL.
                val artistConfigResponse =  SingletonUserInfo.getInstance().artistConfig
                if (!artistConfigResponse.wardrobe.intro_video_url.isNullOrEmpty())
                    onVideoClicked()
            }
        }
    }

    /**
     * Called from onResume. It releases any earlier player, builds a new one bound to playerView
     * with zoom resizing, then either plays the intro URL or shows the no-video text.
     */
    fun initializePlayer() {
        val trackSelector = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()
        val renderersFactory = DefaultRenderersFactory(context)
        val artistConfigResponse = SingletonUserInfo.getInstance().artistConfig
        if (exoPlayer != null) exoPlayer!!.release()
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl)
        playerView.player = exoPlayer
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        currentvolume = exoPlayer!!.volume
        // The video area is clickable only when a URL exists, matching the check in onClick.
        if (artistConfigResponse?.wardrobe != null && !artistConfigResponse.wardrobe.intro_video_url.isNullOrEmpty()) {
            layoutVideo.visibility = View.VISIBLE
            tvNoVideo.visibility = View.GONE
            layoutVolume.visibility = View.VISIBLE
            layoutVideo.isClickable = true
            play(artistConfigResponse.wardrobe.intro_video_url)
        } else {
            layoutVideo.visibility = View.GONE
            tvNoVideo.visibility = View.VISIBLE
            layoutVolume.visibility = View.GONE
            layoutVideo.isClickable = false
        }
    }

    /**
     * Plays the URL on repeat. An .m3u8 path goes through the HLS source and anything else through
     * the extractor source. Both are wrapped in a LoopingMediaSource, so the clip restarts when it
     * ends.
     */
    fun play(url: String) {
        val userAgent = Util.getUserAgent(context, context?.getString(R.string.app_name))
        // The URL must contain a '.', or substring(-1) throws. "…/intro.m3u8" and "…/a.m3u8?x=1"
        // take the HLS path, the query being left out; "…/intro.mp4" takes the extractor path.
        val extension = url.substring(url.lastIndexOf("."))
        // Create a default SourceFactory.
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory =
            DefaultDataSourceFactory(context, userAgent, bandwidthMeter)
        //create extractor of any format mp4,avi,wmv
        val extractorsFactory = DefaultExtractorsFactory()
        //get media source type from extension. current support of hls
        val extension_hls = "." + url.substringBefore("?").substringAfterLast(".")
        val mediaSource = if (extension_hls == ".m3u8") {
            val videoHlsSource = HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(url))
            LoopingMediaSource(videoHlsSource)
        } else {
            val videoSource = ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(url))
            LoopingMediaSource(videoSource)
        }
        // Preparing and then setting playWhenReady makes playback start as soon as enough data is
        // buffered.
        exoPlayer!!.prepare(mediaSource)
        startPlayer()
    }

    /**
     * Needs a player from initializePlayer. Muting sets volume to 0 and unmuting restores
     * currentvolume; the two buttons swap visibility to show the current state.
     */
    fun setMute(toMute: Boolean) {
        if (toMute) {
            ibVolumeUp!!.visibility = View.GONE
            ibVolumeOff!!.visibility = View.VISIBLE
            exoPlayer!!.volume = 0f
        } else {
            ibVolumeUp!!.visibility = View.VISIBLE
            ibVolumeOff!!.visibility = View.GONE
            exoPlayer!!.volume = currentvolume
        }
    }

    /**
     * Pausing only clears playWhenReady, so the media stays prepared and startPlayer resumes it.
     */
    fun pausePlayer() {
        if (exoPlayer != null) {
            exoPlayer!!.playWhenReady = false
            exoPlayer!!.playbackState
        }
    }

    fun startPlayer() {
        if (exoPlayer != null) {
            exoPlayer!!.playWhenReady = true
            exoPlayer!!.playbackState
        }
    }

    /**
     * The player lives only between onResume and onPause; each resume builds a fresh one.
     */
    override fun onResume() {
        super.onResume()
        initializePlayer()
    }

    override fun onPause() {
        super.onPause()
        if (exoPlayer != null) exoPlayer!!.release()
        // A released player is replaced by one at its default volume on the next resume, so the
        // buttons are reset to show the unmuted state.
        ibVolumeUp!!.visibility = View.VISIBLE
        ibVolumeOff!!.visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        if (exoPlayer != null) exoPlayer!!.release()
        // Returning to the screen therefore starts with the sheet collapsed over the video.
        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
        ibVolumeUp!!.visibility = View.VISIBLE
        ibVolumeOff!!.visibility = View.GONE
    }

    /**
     * Opens the full-screen video screen with the intro URL, a fixed title and an empty id. It is
     * started as a new task.
     */
    private fun onVideoClicked() {
        val intent = Intent(activity, ExoplayerView::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("VIDEO_URL", SingletonUserInfo.getInstance().artistConfig.wardrobe.intro_video_url)
        intent.putExtra("VIDEO_NAME", "Wardrobe video")
        intent.putExtra("VIDEO_ID", "")
        intent.let { activity?.startActivity(it) }
    }

    /**
     * Releases the player and ignores any exception the release throws.
     */
    fun stopPlayer() {
        if (exoPlayer != null) {
            try {
                exoPlayer!!.release()
            } catch (ex: Exception) {
            }
        }
    }
}
