/*
 * Builds the main tabbed screen. It filters the user's bucket list from SingletonUserInfo into a
 * menu, creates one child fragment for each supported bucket code, and pages them in a ViewPager
 * linked to a TabLayout with custom tab views. onCreateView runs initViews, createMenuList,
 * setMenuTab (which ends in setAdapter and then the balance alert) and setListener, in that order.
 * On each resume it pages through upcoming video-call events from the backend and shows them in a
 * horizontal list on the first tab only. Tapping a private event checks its day and time and the
 * runtime permissions, fetches Agora keys, reports the join, then opens VideoCallActivity.
 */
package com.jaltanex.florasaini.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaltanex.florasaini.R;
import com.jaltanex.florasaini.RazrApplication;
import com.jaltanex.florasaini.activity.ActivityPurchaseCoins;
import com.jaltanex.florasaini.activity.WalletActivity;
import com.jaltanex.florasaini.activity.WebLinkActivity;
import com.jaltanex.florasaini.adapter.BucketMenuAdapter;
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo;
import com.jaltanex.florasaini.homepage.FragmentHome;
import com.jaltanex.florasaini.interfaces.ClickItemPosition;
import com.jaltanex.florasaini.models.BucketDetails;
import com.jaltanex.florasaini.models.ContentDetailsPojo;
import com.jaltanex.florasaini.models.LoginModel;
import com.jaltanex.florasaini.models.LoginResponse;
import com.jaltanex.florasaini.models.agoramodel.AgoraData;
import com.jaltanex.florasaini.models.agoramodel.AgoraMain;
import com.jaltanex.florasaini.retrofit.PostApiClient;
import com.jaltanex.florasaini.retrofit.RestCallBack;
import com.jaltanex.florasaini.test.TestUtil;
import com.jaltanex.florasaini.utils.MoEngageUtil;
import com.jaltanex.florasaini.utils.TabSelector;
import com.jaltanex.florasaini.utils.Utils;
import com.jaltanex.florasaini.utils.ViewUtils;
import com.jaltanex.florasaini.videocall.SnapHelperOneByOne;
import com.jaltanex.florasaini.videocall.VideoCallActivity;
import com.jaltanex.florasaini.videocall.VideoCallEventsAdapter;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * The lint check on fragments with a non-default constructor is silenced because the two-argument
 * constructor passes the starting tab position.
 */
@SuppressLint("ValidFragment")
public class FragmentCustomViewPager extends Fragment {

    /**
     * Tag for the lifecycle log lines written by each callback below.
     */
    public static final String TAG = "FragmentCustomViewPager";
    /**
     * Built in setAdapter over fragmentsList with the child fragment manager, so the pages belong
     * to this fragment rather than to the activity.
     */
    private BucketMenuAdapter mBucketMenuAdapter;
    public TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Buckets shown as tabs. After setMenuTab has removed entries that have no matching page,
     * index i here is page i in fragmentsList and tab i in tabLayout.
     */
    private ArrayList<BucketDetails> menuArrayList;
    /**
     * Pages of the pager, one for each remaining menu entry, in the same order; getFragmentList
     * hands out this same list.
     */
    private ArrayList<Fragment> fragmentsList;

    private ImageButton ibClose;
    /**
     * Low-balance banner; showBalanceAlert decides whether it shows, and the close and recharge
     * buttons hide it.
     */
    private RelativeLayout layoutBalanceAlert;

    private TextView tvRecharge, tvMsgTitle;
    private ImageView ivEcommerce;

    private TabSelector tabSelector;
    private Context mContext;
    /**
     * Horizontal list of upcoming video-call events; the tab listener shows it only while tab 0 is
     * selected.
     */
    private RecyclerView rvVideoCall;

    /**
     * Gathers events across all result pages; a response for page 1, success or failure, clears it
     * first, so a new run does not append duplicates.
     */
    private ArrayList<ContentDetailsPojo> videoCallEventsList = new ArrayList<>();
    /**
     * Page number sent in the next request; manageVideoCallEventListPage sets it and the success
     * callback raises it until last_page is reached.
     */
    private int videoCallEventsCurrentPage = 1;
    /**
     * Request codes 22 to 25, one for each permission; for example the camera code is 22 + 1 = 23.
     * checkSelfPermission passes the code of the missing permission to the request.
     */
    private int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    private int PERMISSION_REQ_ID_CAMERA = PERMISSION_REQ_ID_RECORD_AUDIO + 1;
    private int PERMISSION_REQ_ID_READ = PERMISSION_REQ_ID_RECORD_AUDIO + 2;
    private int PERMISSION_REQ_ID_WRITE = PERMISSION_REQ_ID_RECORD_AUDIO + 3;

    /**
     * The whole array is requested whenever any single permission is missing, so one system prompt
     * covers every permission that is still not granted.
     */
    private String[] REQUESTED_PERMISSIONS =
            {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
    /**
     * Page selected when the adapter is set; it stays 0 unless the two-argument constructor was
     * used.
     */
    private int tab_position;

    /**
     * No-argument constructor the framework uses when it creates the fragment again itself.
     */
    public FragmentCustomViewPager() {

    }

    /**
     * The context stored here is only a start value; onAttach and onCreate replace it with the
     * attached activity.
     */
    public FragmentCustomViewPager(Context mContext, int position) {

        tab_position = position;
        this.mContext = mContext;
    }

    // --------------------------------------------------------------------------------------------
    //  Relative to Fragment Life Cycle Methods.
    // --------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Keeps this instance across configuration changes, so fields such as fragmentsList and
        // videoCallEventsList outlive the view that is built again.
        setRetainInstance(true);

        // initialize the fragment context here
        mContext = getActivity();
        // A fresh menu list on each create; createMenuList fills it from the singleton before
        // setMenuTab reads it.
        menuArrayList = new ArrayList<>();

        // The list is created only once; setMenuTab fills it afresh for each view.
        if (fragmentsList == null)
            fragmentsList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_custom_view_pager, container, false);

        Log.d(TAG, "onCreateView");
        // Order matters: the views must be found before setAdapter uses viewPager and tabLayout,
        // and the menu must exist before setMenuTab turns it into pages.
        initViews(view);
        createMenuList();
        setMenuTab();

        // Added after setAdapter, so the setCurrentItem call made there does not reach this page
        // listener or its analytics.
        setListener();

        TestUtil.run(() -> {});
        return view;
    }

    private void initViews(View view) {

        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.frag_pager);


        layoutBalanceAlert = view.findViewById(R.id.layoutBalanceAlert);
        ibClose = view.findViewById(R.id.ibClose);
        tvRecharge = view.findViewById(R.id.tvRecharge);
        tvMsgTitle = view.findViewById(R.id.tvMsgTitle);
        ivEcommerce = view.findViewById(R.id.ivEcommerce);
        rvVideoCall = view.findViewById(R.id.rv_video_call);


    }

    private void setListener() {

        // Closing hides the banner only for the current view; showBalanceAlert may show it again
        // the next time the view is built.
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layoutBalanceAlert.setVisibility(View.GONE);
            }
        });

        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layoutBalanceAlert.setVisibility(View.GONE);
                // A boolean resource picks the screen: the wallet screen when it is true, the coin
                // purchase screen otherwise.
                if (mContext.getResources().getBoolean(R.bool.paytm_build)) {
                    mContext.startActivity(new Intent(mContext, WalletActivity.class));
                } else {
                    startActivity(new Intent(mContext, ActivityPurchaseCoins.class));
                }

            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Every page change reports the name of the selected menu entry to MoEngageUtil.
                MoEngageUtil.actionClicked(menuArrayList.get(position).name);

                // The keyboard is hidden when the user lands next to the "directline" page. An
                // inner page checks both neighbours; the first and last pages check only the one
                // neighbour they have.
                if (position >= 1 && position < menuArrayList.size() - 1) {

                    final String prevCode = menuArrayList.get(position - 1).code;
                    final String nextCode = menuArrayList.get(position + 1).code;

                    if (prevCode.equals("directline") || nextCode.equals("directline")) {

                        Utils.hideSoftKeyboard(FragmentCustomViewPager.this, true);
                    }

                } else {

                    // Example: with menu [home, directline, videos], selecting page 0 looks at
                    // index 1, finds directline and hides the keyboard.
                    if (position == 0 && menuArrayList.get(position + 1).code.equals("directline")) {

                        Utils.hideSoftKeyboard(FragmentCustomViewPager.this, true);
                    }

                    // With the same menu, selecting page 2 looks at index 1 and also hides the
                    // keyboard.
                    if (position == menuArrayList.size() - 1 && menuArrayList.get(position - 1).code.equals("directline")) {

                        Utils.hideSoftKeyboard(FragmentCustomViewPager.this, true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setMenuTab() {

        // A retained instance builds its view again on a configuration change: the pages of the
        // earlier view are not added twice.
        fragmentsList.clear();
        // With an empty menu no pages are made and setAdapter is not called, so the pager stays
        // without an adapter and setCurrentPage does nothing.
        if (menuArrayList != null && menuArrayList.size() > 0) {

            for (int i = 0; i <= menuArrayList.size() - 1; i++) {

                // Size before this entry is handled; if it has not grown after the switch, no page
                // was added for entry i.
                int pages = fragmentsList.size();
                // The bucket is turned into JSON with Gson only to test for a "code" key. Gson
                // leaves out null fields by default, so an entry with a null code skips the
                // switch, which would throw a NullPointerException on a null string.
                String json = new Gson().toJson(menuArrayList.get(i));

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {

                    if (jsonObject.has("code")) {

                        // Each case adds one fragment for the menu entry at index i. setTabs names
                        // tab i from menuArrayList.get(i), so an entry whose code has no case is
                        // taken out of the menu below.
                        switch (menuArrayList.get(i).code) {
                            // The home page is built without the bucket; every other case passes
                            // menuArrayList.get(i) to its page.
                            case "home":

                                fragmentsList.add(FragmentHome.getInstance(null));

                                break;
                            case "social-life":

                                fragmentsList.add(new FragmentSocialFeeds().getInstance(menuArrayList.get(i)));

                                break;

                            // All these codes share the FragmentShutterUp page, each given its own
                            // bucket.
                            case "shutter-up":
                            case "photos":
                            case "travel":
                            case "behind-the-scenes":
                            case "exclusive":
                            case "events":
                            case "foodgasm":
                            case "fitness-studio":
                            case "bodyholic":
                            case "shows":
                            case "polestar":

                                fragmentsList.add(new FragmentShutterUp().getInstance(menuArrayList.get(i)));

                                break;


                            case "videos":

                                fragmentsList.add(new FragmentVideos().getInstance(menuArrayList.get(i)));

                                break;

                            case "directline":

                                fragmentsList.add(FragmentDirectLine.getInstance(menuArrayList.get(i)));

                                break;

                            case "wardrobe":

                                fragmentsList.add(FragmentWardrobeNew.getInstance(menuArrayList.get(i)));

                                break;

                            case "shoutout":

                                fragmentsList.add(FragmentCelebyte.getInstance(menuArrayList.get(i)));

                                break;

                            case "private-video-call":

                                fragmentsList.add(FragmentPrivateCall.getInstance(menuArrayList.get(i)));

                                break;
                        }
                    }
                }
                // remove shifts the next entry down to index i, so i-- makes the loop's i++ visit
                // that index again. Example: [home, x, videos] where x has no case: at i=1 x is
                // removed, i becomes 0, then 1, now pointing at videos. The loop reads size()
                // again on each pass.
                if (fragmentsList.size() == pages) menuArrayList.remove(i--);
            }
            setAdapter();
        }
    }

    @SuppressLint("ResourceType")
    private View getCustomizedTab(int iconResId, String tabName) {

        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.item_custom_tab, null);
        ImageView ivTabIcon = tabView.findViewById(R.id.iv_tab_icon);
        TextView tvTabName = tabView.findViewById(R.id.tv_tab_name);

        ivTabIcon.setImageResource(iconResId);
        tvTabName.setText(tabName);

        return tabView;
    }

    private void setAdapter() {

        try {

            // With this behaviour only the visible page reaches the resumed state; the one page
            // kept on each side by the offscreen limit of 1 stays only started.
            mBucketMenuAdapter = new BucketMenuAdapter(getChildFragmentManager(), fragmentsList, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(mBucketMenuAdapter);
            // The start page is set before setupWithViewPager, so the tab layout picks up the page
            // already selected.
            viewPager.setCurrentItem(tab_position);
            // setupWithViewPager creates one tab for each adapter page, dropping any custom views,
            // so setTabs has to run after it.
            tabLayout.setupWithViewPager(viewPager);

            setTabs(tabLayout);

            // This listener drives the video-call list's visibility as tabs change after setup.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    int tabPosition = tab.getPosition();

                    // The custom view here is the one setCustomizedTab set for this position.
                    View tabView = tabLayout.getTabAt(tabPosition).getCustomView();
                    selectTab(tabView);

                    // upcoming video call events are only shown on the first tab
                    if (tabPosition == 0)
                        rvVideoCall.setVisibility(View.VISIBLE);
                    else rvVideoCall.setVisibility(View.GONE);

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                    int tabPosition = tab.getPosition();

                    View tabView = tabLayout.getTabAt(tabPosition).getCustomView();
                    deselectTab(tabView);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        showBalanceAlert();
    }

    @SuppressLint("ResourceType")
    private void selectTab(View tabView) {

        ImageView ivTabIcon = tabView.findViewById(R.id.iv_tab_icon);
        TextView tvTabName = tabView.findViewById(R.id.tv_tab_name);
    }

    @SuppressLint("ResourceType")
    private void deselectTab(View tabView) {

        ImageView ivTabIcon = tabView.findViewById(R.id.iv_tab_icon);
        TextView tvTabName = tabView.findViewById(R.id.tv_tab_name);
    }

    // show recharge alert if wallet balance is less than the remote config threshold
    private void showBalanceAlert() {

        // Only a user with a non-empty token gets the balance check and the web shop icon.
        if (SingletonUserInfo.getInstance().getUserToken().length() > 0) {

            // The remote config message replaces the banner title only when it is not empty;
            // otherwise the layout's own text stays.
            String msg = RazrApplication.mFirebaseRemoteConfig.getString("low_balance_alert_msg");
            if (msg.length() > 0) ViewUtils.setText(tvMsgTitle, msg);

            String minBalance = RazrApplication.mFirebaseRemoteConfig.getString("low_balance_alert_key");

            // An empty threshold key leaves the banner's visibility as it already is.
            if (minBalance.length() > 0) {

                // Both strings are read as longs, so each must hold a whole number. Example:
                // balance "40" and threshold "50" give 40 < 50 and the banner shows; balance "50"
                // hides it. A null balance hides it as well.
                if (SingletonUserInfo.getInstance().getWalletBalance() != null && Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) < Long.parseLong(minBalance)) {
                    layoutBalanceAlert.setVisibility(View.VISIBLE);
                } else {
                    layoutBalanceAlert.setVisibility(View.GONE);
                }

            }

            // Called only from inside the token check, so the icon is considered only for a
            // signed-in user.
            showEcommerceOption();

        }
    }

    private void showEcommerceOption() {

        // When the flag is false nothing here runs, and the icon keeps the visibility set in the
        // layout.
        boolean isWebEnabled = RazrApplication.mFirebaseRemoteConfig.getBoolean("isWebEnabled");

        if (isWebEnabled) {

            if (ivEcommerce != null) {

                ivEcommerce.setVisibility(View.VISIBLE);

                ivEcommerce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The URL is read again at tap time, so a remote config value fetched
                        // after setup is used; an empty URL makes the tap do nothing.
                        final String url = RazrApplication.mFirebaseRemoteConfig.getString("web_url");

                        if (url.length() > 0) {

                            startActivity(new Intent(mContext, WebLinkActivity.class)
                                    .putExtra("webURL", RazrApplication.mFirebaseRemoteConfig.getString("web_url"))
                                    .putExtra("webTITLE", RazrApplication.mFirebaseRemoteConfig.getString("web_label")).setFlags
                                            (Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {

        super.onStop();
        Log.d(TAG, "onStop");
    }

    /**
     * The selection is posted to the pager's message queue so it runs after pending layout work.
     * It is ignored until setAdapter has given the pager an adapter.
     */
    public void setCurrentPage(final int page) {

        if (viewPager != null && viewPager.getAdapter() != null) {

            viewPager.post(new Runnable() {
                        @Override
                        public void run() {

                            viewPager.setCurrentItem(page);

                        }
                    }
            );
        }
    }

    @Override
    public void onDestroy() {

        // The adapter is removed from the pager before the fragment itself is destroyed.
        viewPager.setAdapter(null);
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    public ImageButton getIbClose() {

        return ibClose;
    }

    /**
     * Copies the singleton's buckets in order, leaving out the codes ask, top-fans, music and
     * favourite. The list is cleared first, so calling this again does not duplicate entries. The
     * constant-first equals calls keep an entry with a null code here; setMenuTab drops it later.
     */
    public void createMenuList() {

        menuArrayList.clear();
        if (SingletonUserInfo.getInstance().getBucketDataList() != null && SingletonUserInfo.getInstance().getBucketDataList().size() > 0) {

            for (int i = 0; i <= SingletonUserInfo.getInstance().getBucketDataList().size() - 1; i++) {

                if (!"ask".equals(SingletonUserInfo.getInstance().getBucketDataList().get(i).code)) {

                    if (!"top-fans".equals(SingletonUserInfo.getInstance().getBucketDataList().get(i).code)) {

                        if (!"music".equals(SingletonUserInfo.getInstance().getBucketDataList().get(i).code)) {

                            if (!"favourite".equals(SingletonUserInfo.getInstance().getBucketDataList().get(i).code)) {

                                menuArrayList.add(SingletonUserInfo.getInstance().getBucketDataList().get(i));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, which setMenuTab clears and fills again each time the view is built.
     */
    public ArrayList<Fragment> getFragmentList() {

        return fragmentsList;
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);
        // A retained instance is attached to each new activity: dialogs, toasts and screens use it.
        mContext = context;
        Log.d(TAG, "onAttach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        Log.d(TAG, "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {

        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {

        Log.d(TAG, "onResume");
        // Each resume requests the upcoming video calls again, from the first page.
        manageVideoCallEventListPage(1);
        // The request is only queued here; its result arrives later in the callbacks of
        // loadVideoCallEventsList.
        super.onResume();
    }

    @Override
    public void onDestroyView() {

        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        Log.d(TAG, "onDetach");
        super.onDetach();
    }

    /**
     * Tab i takes its name and icon from menu entry i, which lines up with page i only because
     * setMenuTab removed the entries that had no page.
     */
    private void setTabs(TabLayout tabLayout) {

        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            final String tabName = menuArrayList.get(i).name;
            // A missing photo, or a photo without a thumb, gives an empty URL instead of a null.
            final String photoUrl = menuArrayList.get(i).photo != null ? menuArrayList.get(i).photo.thumb != null ? menuArrayList.get(i).photo.thumb : "" : "";
            setCustomizedTab(i, photoUrl, tabName);
        }
    }

    @SuppressLint("ResourceType")
    private void setCustomizedTab(int position, String photoUrl, String tabName) {

        Log.d(TAG, "setTabs: " + position + ", tab name " + tabName + ", photo url " + photoUrl);

        // Inflated without a parent, so the tab layout supplies the layout parameters when the
        // view is set as a tab's custom view.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.item_custom_tab, null);
        ImageView ivTabIcon = tabView.findViewById(R.id.iv_tab_icon);

        // Glide loads the thumbnail into the icon asynchronously, after the tab is already shown.
        Glide.with(getContext()).load(photoUrl).into(ivTabIcon);

        TextView tvTabName = tabView.findViewById(R.id.tv_tab_name);
        tvTabName.setText(tabName);


        this.tabLayout.getTabAt(position).setCustomView(tabView);
    }

    /**
     * Public entry for loading events from a given page; the success callback also calls it again
     * for each following page.
     */
    public void manageVideoCallEventListPage(int page) {

        videoCallEventsCurrentPage = page;
        loadVideoCallEventsList();
    }

    private void loadVideoCallEventsList() {

        // Asks only for upcoming events, one result page at a time.
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(videoCallEventsCurrentPage));
        params.put("status", "upcoming");

        PostApiClient.get().getVideoCallEvents(SingletonUserInfo.getInstance().getUserToken(), params).enqueue(new RestCallBack<LoginResponse>() {
            @Override
            public void onResponseSuccess(Response<LoginResponse> response) {

                // A page-1 response starts the list afresh; later pages append to it.
                if (videoCallEventsCurrentPage == 1) videoCallEventsList.clear();

                LoginResponse body = response.body();

                if (body.getData() != null) {

                    if (body.getData().getList() != null && !body.getData().getList().isEmpty()) {

                        videoCallEventsList.addAll(body.getData().getList());

                        // Pages are fetched one after another until last_page. Example: with
                        // last_page 3, the responses to pages 1 and 2 request the next page, and
                        // the response to page 3 builds the list from all gathered events. A page
                        // with no events ends the chain without building the list.
                        if (videoCallEventsCurrentPage < body.getData().getPaginate().last_page) {

                            videoCallEventsCurrentPage += 1;
                            manageVideoCallEventListPage(videoCallEventsCurrentPage);

                        } else {

                            // A new layout manager and snap helper are attached on each full load;
                            // the snap helper moves the list one item at a time.
                            rvVideoCall.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
                            SnapHelperOneByOne snapHelperOneByOne = new SnapHelperOneByOne();
                            snapHelperOneByOne.attachToRecyclerView(rvVideoCall);
                            VideoCallEventsAdapter adapter = new VideoCallEventsAdapter(mContext, videoCallEventsList, new ClickItemPosition() {
                                @Override
                                public void clickOnItem(int position, int redirectFrom, Object o) {

                                    if (o instanceof ContentDetailsPojo) {
                                        ContentDetailsPojo data = (ContentDetailsPojo) o;
                                        // A tapped item only leads further when it is a
                                        // ContentDetailsPojo; handleRedirection then decides
                                        // whether the user may join.
                                        handleRedirection(mContext, data);
                                    }
                                }
                            });
                            rvVideoCall.setAdapter(adapter);
                        }

                        // One analytics event is sent for each page that returned events, with its
                        // page number.
                        Utils.sendEventGA("FragmentCustomViewPager", "Upcoming Events Pagination Number " + videoCallEventsCurrentPage, "Success");
                    }else{

                        Utils.sendEventGA("FragmentCustomViewPager", "Upcoming Events Pagination Number " + videoCallEventsCurrentPage, "No data found");

                    }
                } else {

                    // The backend's own message is shown when there is one; otherwise the generic
                    // error string.
                    String errorMessage = !TextUtils.isEmpty(body.getMessage()) ? body.getMessage() : mContext.getResources().getString(R.string.str_something_wrong);
                    Utils.showToastMsg(mContext, errorMessage, Toast.LENGTH_SHORT);
                    Utils.sendEventGA("FragmentCustomViewPager", "Upcoming Events Pagination Number " + videoCallEventsCurrentPage, "Error : Null or not 200");
                }
            }

            @Override
            public void onResponseFailure(int code, String msg) {

                if (videoCallEventsCurrentPage == 1) videoCallEventsList.clear();

                // The failure is logged with the page number that was being loaded.
                Utils.sendEventGA("FragmentCustomViewPager", "Upcoming Events Pagination Number " + videoCallEventsCurrentPage, msg);
                Utils.showToastMsg(mContext, msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Only events of type "private" lead anywhere; other types do nothing, and without a network
     * only the no-internet toast is shown.
     */
    private void handleRedirection(Context context, ContentDetailsPojo data) {

        if (Utils.isNetworkAvailable(context)) {

            if ("private".equals(data.type)) {
                try {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    df.setTimeZone(Utils.istTimeZone);
                    Date date = Calendar.getInstance().getTime();

                    // The date is parsed as the start of the scheduled day in India, where the
                    // backend's dates are. Only a tap on an earlier calendar day is refused here;
                    // the time of day is checked below.
                    if (date.before(df.parse(data.date))) {
                        // Do Show Alert
                        Utils.showToastMsg(mContext, "You can join video call 5 min before the schedule time", Toast.LENGTH_SHORT);
                        return;
                    }

                    // Both times are parsed with "hh:mm a" only (English AM/PM, India's zone), so they
                    // land on the same base day and just the time of day is compared. data.time must
                    // match this pattern; any parse failure ends in the catch below and the call is
                    // not joined.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                    simpleDateFormat.setTimeZone(Utils.istTimeZone);
                    Date currentTimeDate = simpleDateFormat.parse(simpleDateFormat.format(date));
                    // Adds 300000 ms, five minutes, to the current time of day, which allows
                    // joining from five minutes before the scheduled time. Example: at 10:56 AM
                    // the value is 11:01 AM; against 11:00 AM it is not earlier, so the join goes
                    // on. At 10:54 AM it would be 10:59 AM, and the toast is shown.
                    currentTimeDate.setTime(currentTimeDate.getTime() + 300000);

                    final Calendar calendarCurrentDate = Calendar.getInstance();
                    calendarCurrentDate.setTime(currentTimeDate);


                    // data.time parsed with the same pattern, so both values sit on the same base
                    // day.
                    Date scheduledTimeDate = simpleDateFormat.parse(data.time);

                    Calendar calendarScheduledDate = Calendar.getInstance();
                    calendarScheduledDate.setTime(scheduledTimeDate);

                    if (calendarCurrentDate.before(calendarScheduledDate)) {
                        // Do Show Alert
                        Utils.showToastMsg(mContext, "You can join video call 5 min before the schedule time", Toast.LENGTH_SHORT);
                        return;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // Any parse error ends the tap here without joining or requesting permissions.
                    return;
                }

                // The && chain stops at the first missing permission, whose check requests all
                // four; this tap then ends, and getAgoraKeysForVc runs only when all four are
                // already granted.
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO) &&
                        checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA) &&
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_REQ_ID_READ) &&
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQ_ID_WRITE)
                ) {

                    getAgoraKeysForVc(data);
                }
            }
        } else {

            Utils.showToastMsg(context, getString(R.string.error_msg_no_internet), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns true when the permission is granted. Otherwise it asks the activity for the full
     * REQUESTED_PERMISSIONS array with the given request code and returns false.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {

        Log.i("Log", "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(), REQUESTED_PERMISSIONS, requestCode);
            return false;
        }


        return true;
    }

    /**
     * Tells the backend that the customer joined the call for this event, and only after a
     * response without the error flag opens VideoCallActivity with the app id, token, channel and
     * uid from the Agora data.
     */
    private void customerJoinedChannel(AgoraData data, ContentDetailsPojo pojo) {

        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", pojo._id);
        params.put("join_by", "customer");
        params.put("v", "1.4.2");
        params.put("platform", "android");
        params.put("product", "apm");

        // The same version string is sent as a call argument and as the "v" field of the
        // parameters.
        PostApiClient.get().customerJoinedVc(SingletonUserInfo.getInstance().getUserToken(), "1.4.2", params).enqueue(
                new RestCallBack<LoginModel>() {
                    @Override
                    public void onResponseSuccess(Response<LoginModel> response) {
                        if (response.body() != null) {
                            if (response.body().error) {

                                String errorMsg = "";
                                // With an error list present, the first message is shown, or the
                                // generic string if the list is empty; with no list, errorMsg
                                // stays as set above.
                                if (response.body().error_messages != null) {
                                    if (response.body().error_messages.length > 0)
                                        errorMsg = response.body().error_messages[0];
                                    else
                                        errorMsg = getResources().getString(R.string.str_something_wrong);
                                }

                                Utils.singleBtnMsgDialog(
                                        mContext,
                                        "",
                                        errorMsg, "OK");
                            } else {

                                VideoCallActivity.launch(
                                        mContext,
                                        data.agora_app_id,
                                        data.access_token,
                                        data.channel,
                                        data.customer_uid,
                                        pojo
                                );
                            }
                        }

                    }

                    @Override
                    public void onResponseFailure(int code, String msg) {

                    }
                }
        );
    }

    /**
     * Asks for Agora credentials for the event, its customer and its artist; a response with data
     * moves on to customerJoinedChannel, which reports the join and opens the call.
     */
    private void getAgoraKeysForVc(ContentDetailsPojo pojo) {

        PostApiClient.get().getRTMAuthToken(SingletonUserInfo.getInstance().getUserToken(), pojo._id, pojo.customer_id,
                pojo.artist_id, "android", "1.4.2").enqueue(new RestCallBack<AgoraMain>() {
            @Override
            public void onResponseSuccess(Response<AgoraMain> response) {

                // A response with the error flag shows a dialog with the backend's first message,
                // or the generic error string when no message came.
                if (response.body().error) {

                    if (response.body().error_messages != null && response.body().error_messages.length != 0) {

                        Utils.singleBtnMsgDialog(mContext
                                , ""
                                , response.body().error_messages[0]
                                , "OK");

                    } else {

                        Utils.singleBtnMsgDialog(mContext
                                , ""
                                , getResources().getString(R.string.str_something_wrong)
                                , "OK");
                    }

                } else {

                    if (response.body() != null) {

                        // A response with no error but no data gets a toast and a failure event
                        // instead of a join.
                        if (response.body().data != null) {

                            customerJoinedChannel(response.body().data, pojo);
                        } else {

                            if (response.body().error_messages != null && response.body().error_messages.length != 0) {

                                Utils.showToastMsg(mContext, response.body().error_messages[0], Toast.LENGTH_SHORT);
                            } else {

                                Utils.showToastMsg(mContext, getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT);
                            }
                            Utils.sendEventGA("Vc Adapter", "Agora Dynamic Keys API : ", "Failure : jsonObject null");
                        }

                    }
                }

            }

            @Override
            public void onResponseFailure(int code, String msg) {

                // A failed request shows its message in a toast and logs it as a failure event.
                Utils.showToastMsg(mContext, msg, Toast.LENGTH_SHORT);
                Utils.sendEventGA("FragmentCustomViewPager", "Agora Dynamic Keys API : ", "Failure : " + msg);

            }
        });
    }


}
