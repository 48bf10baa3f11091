/*
 * Shows a two-column, paged grid of wardrobe items below a header picture taken from a bucket, and
 * loads both through REST calls with RestCallBack callbacks. onCreateView reads the bucket id and
 * type from the arguments that getInstance sets. It then wires the views and adapter, sends the
 * first-page request and the header request, and attaches the listeners. Later pages are requested
 * when the nested scroll listener calls loadMoreItems or when the adapter's footer retry fires,
 * and swipe-to-refresh reloads from page one. The scroll listener and the request callbacks share
 * currentPage, lastPageIndex, isLoading and isLastPage, and each answer updates them.
 */
package com.jaltanex.florasaini.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.RazrApplication
import com.jaltanex.florasaini.activity.ExoplayerView
import com.jaltanex.florasaini.activity.WardrobeDetailsActivity
import com.jaltanex.florasaini.interfaces.ClickItemPosition
import com.jaltanex.florasaini.interfaces.PaginationAdapterCallback
import com.jaltanex.florasaini.models.BucketDetails
import com.jaltanex.florasaini.models.BucketInnerContent
import com.jaltanex.florasaini.models.MenuBucket
import com.jaltanex.florasaini.models.WardrobeList
import com.jaltanex.florasaini.models.WardrobeResponse
import com.jaltanex.florasaini.retrofit.ApiClient
import com.jaltanex.florasaini.retrofit.RestCallBack
import com.jaltanex.florasaini.utils.NestedScrollViewPaginationListener
import com.jaltanex.florasaini.utils.Utils
import com.lanbera.anveshijain.adapter.AdapterWardrobeList
import com.bumptech.glide.Glide
import com.razrcorp.customui.GridSpacingItemDecoration

import retrofit2.Response

/**
 * The fragment's own retryPageLoad reloads from page one, while the callback handed to the adapter
 * moves on to the next page instead.
 */
class FragmentWardrobe : Fragment(), PaginationAdapterCallback {

    private lateinit var rootView: android.view.View
    private lateinit var rcvWardrobeList: RecyclerView
    private lateinit var layoutNoInternet: LinearLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var nestedscrollview: NestedScrollView
    private lateinit var headerlayout: ConstraintLayout
    private lateinit var ivHeaderVideo: ImageView
    private lateinit var ivPlay: ImageView
    private lateinit var errorProgressBar: ProgressBar
    private lateinit var btnErrorRetry: Button
    /**
     * Set from the fragment arguments in onCreateView and sent as the bucket argument of
     * getBucketContents.
     */
    private var BUCKET_ID: String = ""
    /**
     * Set from the fragment arguments and handed unchanged to the AdapterWardrobeList constructor.
     */
    private var BUCKET_TYPE: String = ""
    private lateinit var gridLayoutManager: GridLayoutManager

    /**
     * Used as the category of every analytics event sent here, as the tag of the page logs, and as
     * the reported screen name.
     */
    val screenName = "WardrobeList"

    /**
     * Stays null when initViews runs without an attached activity, because it is built inside
     * activity?.let.
     */
    private var adapter: AdapterWardrobeList? = null

    /**
     * The 1-based page most recently asked for. getWardrobeListing resets it to 1, loadMoreItems
     * and the footer retry raise it before a next-page request, and a failed next page lowers it
     * again.
     */
    private var currentPage: Int = 1
    /**
     * Holds -1 until a first-page answer sets it from paginate_data.last_page. While it is -1, the
     * currentPage <= lastPageIndex check in loadMoreItems fails, so no next page is requested
     * before the first page arrives.
     */
    private var lastPageIndex: Int = -1
    /**
     * First item of the bucket list from getBucketData. Its type decides whether a header tap
     * opens the video player.
     */
    private var bucketData: BucketInnerContent? = null
    /**
     * Set once the loaded page reaches lastPageIndex, and read by the scroll listener through its
     * isLastPage override. The first-page callback resets it only when it clears a filled adapter.
     */
    var isLastPage: Boolean = false
    /**
     * loadMoreItems sets it before asking for a page, and both success and failure of either
     * listing request clear it.
     */
    var isLoading: Boolean = false

    companion object {
        @JvmStatic
        fun getInstance(detail: BucketDetails): FragmentWardrobe {
            val fragmentWardrobe = FragmentWardrobe()
            val args = Bundle()
            args.putString("BUCKET_ID", detail._id)
            args.putString("BUCKET_TYPE", detail.code)
            fragmentWardrobe.arguments = args
            return fragmentWardrobe
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        rootView = inflater.inflate(R.layout.fragment_wardrobe, container, false)
        // Prefixing with "" turns a missing key into the text "null" by Kotlin string
        // concatenation, so the field never holds a null.
        BUCKET_ID = "" + arguments!!.getString("BUCKET_ID")
        BUCKET_TYPE = "" + arguments!!.getString("BUCKET_TYPE")
        // initViews must run first: the requests touch the lateinit swipeRefreshLayout, and
        // setListeners needs gridLayoutManager; reading either before it is assigned throws
        // UninitializedPropertyAccessException.
        initViews()
        getWardrobeListing()
        getBucketData()
        setListeners()
        return rootView
    }

    private fun initViews() {
        rcvWardrobeList = rootView.findViewById(R.id.rcv_wardrobe_list)
        layoutNoInternet = rootView.findViewById(com.florasaini.R.id.layoutNoInternet)
        swipeRefreshLayout = rootView.findViewById(com.florasaini.R.id.swipeRefreshLayout)
        nestedscrollview = rootView.findViewById(R.id.nestedscrollview)
        headerlayout = rootView.findViewById(R.id.headerlayout)
        ivHeaderVideo = rootView.findViewById(R.id.iv_header_video)
        ivPlay = rootView.findViewById(R.id.iv_play)
        errorProgressBar = rootView.findViewById(com.florasaini.R.id.errorProgressBar)
        btnErrorRetry = rootView.findViewById(com.florasaini.R.id.btn_error_retry)

        // Two columns. The spacing decoration below is given the same span count so its gaps line
        // up with the columns.
        gridLayoutManager = GridLayoutManager(activity, 2)
        rcvWardrobeList.layoutManager = gridLayoutManager

        rcvWardrobeList.addItemDecoration(GridSpacingItemDecoration(2, 8, true))

        // The adapter is built here but attached to rcvWardrobeList only when the first non-empty
        // page arrives in getWardrobeListing.
        adapter = activity?.let {
            AdapterWardrobeList(
                it, object : PaginationAdapterCallback {
                    override fun retryPageLoad() {
                        // A failed page was taken back off currentPage, so a retry from the footer
                        // moves on to that page again, as the scroll listener does.
                        currentPage += 1
                        getWardrobeListingNextPage()
                    }
                },
                object : ClickItemPosition {
                    // Only the object argument is used. It is cast to WardrobeList to open its
                    // details, and a null object is ignored.
                    override fun clickOnItem(position: Int, fromWhere: Int, `object`: Any?) {
                        activity?.let { activity ->
                            if (`object` != null) WardrobeDetailsActivity.launch(activity, `object` as WardrobeList)
                        }

                    }

                }, BUCKET_TYPE
            )
        }
        // The grid grows as pages and loading footers are added, so its size is not declared
        // fixed.
        rcvWardrobeList.setHasFixedSize(false)
    }

    private fun setListeners() {
        // With a network, the refresh reloads page one and replaces the grid contents. Without
        // one, it stops the spinner at once and shows the no-internet layout, leaving the loaded
        // items in place.
        swipeRefreshLayout.setOnRefreshListener {
            if (Utils.isNetworkAvailable(activity)) {
                getWardrobeListing()
            } else {
                swipeRefreshLayout.isRefreshing = false
                layoutNoInternet.visibility = View.VISIBLE
            }
        }

        // The listener measures scroll position against gridLayoutManager and reads the state of
        // this fragment through the four overrides below.
        nestedscrollview.setOnScrollChangeListener(object : NestedScrollViewPaginationListener(gridLayoutManager) {
            override fun loadMoreItems() {
                // The flag is raised before the request goes out and is cleared by that request's
                // callbacks.
                this@FragmentWardrobe.isLoading = true
                currentPage += 1

                //can call the next page
                if (currentPage <= lastPageIndex) {
                    getWardrobeListingNextPage()
                }
            }

            // Reports -1 until the first page has set lastPageIndex.
            override fun getTotalPageCount(): Int {
                return lastPageIndex
            }

            override fun isLastPage(): Boolean {
                return this@FragmentWardrobe.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@FragmentWardrobe.isLoading
            }

        })

        // A tap does something only after getBucketData has stored a header item whose type is
        // "video"; photo headers ignore taps.
        headerlayout.setOnClickListener {
            if (bucketData != null) {
                if (bucketData!!.type.equals("video")) {
                    onVideoClicked()
                }
            }
        }
    }

    /**
     * Sends the header video's url and cover to ExoplayerView with a fixed display name. If
     * bucketData has no video, the extras are null.
     */
    private fun onVideoClicked() {
        //launch video screen
        val intent = Intent(activity, ExoplayerView::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("VIDEO_URL", bucketData?.video?.url)
        intent.putExtra("COVER_IMG", bucketData?.video?.cover)
        intent.putExtra("VIDEO_NAME", "Wardrobe video")
        intent.putExtra("VIDEO_ID", "")
        activity?.startActivity(intent)
    }

    /**
     * Loads page one and replaces whatever the adapter holds. Resetting currentPage before the
     * request makes the callback and later scroll requests count from page one.
     */
    private fun getWardrobeListing() {
        swipeRefreshLayout.isRefreshing = true
        currentPage = 1

        // Only currentPage varies between calls; the other arguments are the same fixed values
        // used by getWardrobeListingNextPage.
        ApiClient.get().getWardrobeItems(
            "5ecbc8786338901abc4ff3b2", "android", "1.4.2",
            currentPage, "store"
        ).enqueue(object : RestCallBack<WardrobeResponse>() {
            override fun onResponseSuccess(response: Response<WardrobeResponse>) {
                // An answer for a page the user has left is dropped.
                if (!isAdded) return
                isLoading = false
                // Any answer ends the spinner set when the request went out.
                swipeRefreshLayout.isRefreshing = false
                val paginatedResponse = response.body()
                if (paginatedResponse != null) {
                    if (!paginatedResponse.error) {
                        if (paginatedResponse.status_code == 200) {
                            layoutNoInternet.visibility = View.GONE
                            // lastPageIndex is taken before the list is checked, so an empty first
                            // page still updates the page bound that the scroll listener uses.
                            lastPageIndex = paginatedResponse.data.paginate_data.last_page
                            if (paginatedResponse.data.lists != null) {
                                if (paginatedResponse.data.lists.size > 0) {
                                    //clean adapter before adding data
                                    if (adapter!!.itemCount > 0) {
                                        adapter!!.clear()
                                        adapter!!.notifyDataSetChanged()
                                        isLastPage = false
                                    }

                                    if (adapter != null) adapter!!.add(paginatedResponse.data.lists)

                                    // Reassigning the same adapter on each refresh is harmless; on
                                    // the first load, this is where the grid gets its adapter.
                                    rcvWardrobeList.adapter = adapter

                                    // For example, with lastPageIndex 3 on page 1, a loading
                                    // footer is added for the scroll listener. With lastPageIndex
                                    // 1, isLastPage becomes true and no footer is added.
                                    if (currentPage < lastPageIndex) {
                                        adapter!!.addLoadingFooter()
                                    } else {
                                        isLastPage = true
                                    }

                                    Utils.sendEventGA(
                                        screenName, "API Pagination Number " + currentPage,
                                        "Success"
                                    )
                                    Log.v(
                                        screenName,
                                        " CurrentPage: " + currentPage + " TOTAL_PAGES : " + paginatedResponse.data.paginate_data.total
                                    )
                                } else {
                                    Utils.sendEventGA(
                                        screenName,
                                        "API Pagination Number " + currentPage,
                                        "No Data Found"
                                    )
                                    // An empty page leaves any items already shown in place and
                                    // only reports that nothing was found.
                                    Toast.makeText(activity, "No data found", Toast.LENGTH_SHORT)
                                        .show()
                                    layoutNoInternet.visibility = View.GONE
                                }
                            } else {
                                Toast.makeText(
                                    activity,
                                    R.string.str_something_wrong,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Utils.sendEventGA(
                                screenName, "API Pagination Number " + currentPage,
                                "Error : not 200"
                            )
                            Toast.makeText(
                                activity,
                                paginatedResponse.message,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    } else {
                        // When the error flag is set, the first entry of error_messages is shown
                        // instead of message.
                        Toast.makeText(
                            activity,
                            paginatedResponse.error_messages.get(0),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                } else {
                    Utils.sendEventGA(
                        screenName,
                        "API Pagination Number " + currentPage,
                        "Error : Null"
                    )
                    Toast.makeText(activity, R.string.str_something_wrong, Toast.LENGTH_SHORT)
                        .show()
                }
            }

            // A failed first page leaves currentPage at 1 and shows the no-internet layout over
            // the grid.
            override fun onResponseFailure(errorCode: Int, msg: String) {
                if (!isAdded) return
                isLoading = false
                swipeRefreshLayout.isRefreshing = false
                layoutNoInternet.visibility = View.VISIBLE
                Toast.makeText(activity, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                Utils.sendEventGA(
                    screenName,
                    "API Pagination Number " + currentPage, msg
                )
            }
        })
    }

    /**
     * Requests whatever currentPage already holds, so callers must raise it first, as
     * loadMoreItems and the footer retry do. The results are added to the adapter without clearing
     * it, so earlier pages stay.
     */
    private fun getWardrobeListingNextPage() {
        swipeRefreshLayout.isRefreshing = true

        ApiClient.get().getWardrobeItems(
            "5ecbc8786338901abc4ff3b2", "android", "1.4.2",
            currentPage, "store"
        ).enqueue(object : RestCallBack<WardrobeResponse>() {
            override fun onResponseSuccess(response: Response<WardrobeResponse>) {
                if (!isAdded) return
                isLoading = false
                swipeRefreshLayout.isRefreshing = false
                val paginatedResponse = response.body()
                // Unlike the first-page callback, this one does not read the error flag; a missing
                // body and a status other than 200 share one branch.
                if (paginatedResponse != null && paginatedResponse.status_code == 200) {
                    layoutNoInternet.visibility = View.GONE
                    if (paginatedResponse.data.lists != null) {
                        if (paginatedResponse.data.lists.size > 0) {
                            adapter!!.add(paginatedResponse.data.lists)

                            // Uses != where the first page uses <. For example, with lastPageIndex
                            // 3, page 2 gets a footer and page 3 sets isLastPage.
                            if (currentPage != lastPageIndex) {
                                adapter!!.addLoadingFooter()
                            } else {
                                isLastPage = true
                            }
                            Utils.sendEventGA(
                                screenName,
                                "API Pagination Number " + currentPage,
                                "Success"
                            )
                            Log.v(
                                screenName,
                                " CurrentPage: " + currentPage + " TOTAL_PAGES : " + paginatedResponse.data.paginate_data.total
                            )
                        } else {
                            Utils.sendEventGA(
                                screenName,
                                "API Pagination Number " + currentPage,
                                "No Data Found"
                            )
                            Toast.makeText(activity, "No data found", Toast.LENGTH_SHORT).show()
                            layoutNoInternet.visibility = View.GONE
                        }
                    } else {
                        Toast.makeText(
                            activity,
                            R.string.str_something_wrong,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Utils.sendEventGA(
                        screenName,
                        "API Pagination Number " + currentPage,
                        "Error : Null or not 200"
                    )
                    // When the body is missing, paginatedResponse?.message is null, so the toast
                    // has no text.
                    Toast.makeText(activity, paginatedResponse?.message, Toast.LENGTH_SHORT)
                        .show()
                    // The page was not loaded, so the next scroll asks for it again.
                    currentPage -= 1
                }
            }

            override fun onResponseFailure(errorCode: Int, msg: String) {
                if (!isAdded) return
                isLoading = false
                swipeRefreshLayout.isRefreshing = false
                layoutNoInternet.visibility = View.VISIBLE
                Toast.makeText(activity, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                Utils.sendEventGA(
                    screenName,
                    "API Pagination Number " + currentPage,
                    msg
                )
                // A transport failure rolls the page back too. For example, if page 3 fails,
                // currentPage returns to 2, and the footer retry raises it to 3 again.
                currentPage -= 1
            }
        })
    }

    /**
     * Runs side by side with the first-page request and fills only the header. Its answer does not
     * touch the paging state.
     */
    private fun getBucketData() {
        ApiClient.get().getBucketContents(
            "5ecbc8786338901abc4ff3b2", "android",
            BUCKET_ID, 1, 1, "1.4.2"
        ).enqueue(object : RestCallBack<MenuBucket>() {
            override fun onResponseSuccess(response: Response<MenuBucket>?) {
                if (!isAdded) return
                if (response?.body() != null) {
                    if (response.body()!!.status_code == 200) {
                        if (response.body()!!.data.list != null) {
                            var bucketList = response.body()!!.data.list
                            if (bucketList.size > 0) {
                                // Stored before the image loads, so a header tap works even while
                                // the picture is still loading.
                                bucketData = bucketList[0]
                                // A video item shows the play icon and uses the video thumb. Any
                                // other type uses the photo cover and leaves ivPlay as the layout
                                // set it.
                                val url: String = if (bucketList[0].type.equals("video")) {
                                    ivPlay.visibility = View.VISIBLE
                                    bucketList[0].video.thumb
                                } else {
                                    bucketList[0].photo.cover
                                }
                                // Glide gets the application context, so the load is not bound to
                                // this fragment's lifecycle.
                                Glide.with(activity!!.applicationContext)
                                    .load(url)
                                    .placeholder(R.drawable.wardrobe_placeholder)
                                    .into(ivHeaderVideo)
                            } else {
                                // An empty bucket list hides the whole header, so there is nothing
                                // left to tap.
                                headerlayout.visibility = View.GONE
                            }
                            Utils.sendEventGA(screenName, "wardrobe bucket content", "Success")
                        } else {
                            // A missing list shows a toast but sends no analytics event, unlike
                            // the other failure branches.
                            Toast.makeText(
                                context,
                                context!!.getString(R.string.str_something_wrong),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        Utils.sendEventGA(screenName, "wardrobe bucket content", "Error : not 200 ")
                        Toast.makeText(
                            context, context!!.getString(R.string.str_something_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Utils.sendEventGA(screenName, "wardrobe bucket content", "Error : Null ")
                    Toast.makeText(
                        context, context!!.getString(R.string.str_something_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // The failure message from the callback is shown to the user as is, and the same text
            // is sent as the event label.
            override fun onResponseFailure(errorCode: Int, msg: String) {
                if (!isAdded) return
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                Utils.sendEventGA(screenName, "wardrobe bucket content", msg)

            }
        })
    }

    /**
     * Part of PaginationAdapterCallback, implemented by the fragment itself; it restarts from page
     * one, whereas the adapter's own retry loads the next page.
     */
    override fun retryPageLoad() {
        getWardrobeListing()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The screen is reported only for the page shown to the user, once its view is showing.
        if (isVisibleToUser && isVisible) {
            // The screen is reported to both analytics calls under the same screenName.
            Utils.setFirebaseAndGA(screenName)
            RazrApplication.mFirebaseAnalytics.setCurrentScreen(activity!!, screenName, null)
        }
    }
}
