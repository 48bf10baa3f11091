/*
 * Sends the signed-in user's profile, device details and in-app actions to the MoEngage SDK, and
 * sets up that SDK when the application starts. Each public method either writes user attributes
 * through MoEHelper or builds a Properties (in one case a PayloadBuilder) and tracks it under a
 * fixed or derived event name. Apart from getDeviceOsVersion, nothing is returned, and the object
 * keeps no state of its own. User data is read from the SingletonUserInfo singleton, and
 * setUserAttributes and setUserLocation do nothing when it reports no logged-in user. The helper
 * comes from a passed context, Utils.mContext or RazrApplication.getAppContext(), so the methods
 * using Utils.mContext depend on it having been set.
 */
package com.jaltanex.florasaini.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.RazrApplication
import com.jaltanex.florasaini.commonclasses.PPSharedPreference
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo
import com.jaltanex.florasaini.interfaces.MoEngagePushListener
import com.jaltanex.florasaini.models.ContentPurchase.PurchaseResponse
import com.jaltanex.florasaini.retrofit.ApiClient
import com.jaltanex.florasaini.retrofit.PostApiClient
import com.moe.pushlibrary.MoEHelper
import com.moe.pushlibrary.PayloadBuilder
import com.moengage.core.MoEngage
import com.moengage.core.Properties
import com.moengage.core.model.AppStatus
import com.moengage.push.PushManager
import com.moengage.pushbase.MoEPushHelper
import java.util.Date

object MoEngageUtil {
    /**
     * Copies the logged-in user's profile from SingletonUserInfo into MoEngage user attributes,
     * then appends device and app details. When no user is logged in, nothing is sent, not even
     * the device details. setUniqueId runs before the other attributes are written.
     */
    @JvmStatic
    fun setUserAttributes(context: Context) {
        if (SingletonUserInfo.getInstance().isUserLoggedIn) {
            val helper = MoEHelper.getInstance(context)
            val me = SingletonUserInfo.getInstance().userDetails
            helper.setUniqueId(me._id)
            helper.setFirstName(me.first_name)
            helper.setLastName(me.last_name)
            // getFullName joins the two parts and skips blank ones, e.g. ("X", "Y") gives "X Y"
            // and (null, "Y") gives "Y".
            helper.setFullName(getFullName(me.first_name, me.last_name))
            // The same _id is also stored as the plain custom attribute app_user_id, in addition
            // to the unique id set above.
            helper.setUserAttribute("app_user_id", me._id)
            helper.setEmail(me.email)
            helper.setGender(me.gender)
            helper.setNumber(me.mobile)
            helper.setUserAttribute("user_status", me.status)
            helper.setUserAttribute("user_login_type", me.identity)
            helper.setUserAttribute("user_last_visited", me.last_visited)
            // Each pass writes the same four keys, so for every key the last value written comes
            // from the last badge in the list. An empty list writes no badge keys.
            for (badge in me.badges) {
                helper.setUserAttribute("user_badge_icon", badge.icon)
                helper.setUserAttribute("user_badge_level", badge.level)
                helper.setUserAttribute("user_badge_name", badge.name)
                helper.setUserAttribute("user_badge_status", badge.status)
            }
            helper.setUserAttribute("avatar", me.picture)
            // Sent as a Long parsed from the singleton's string, which becomes 0 when the value is
            // missing or not an integer (see walletBalance).
            helper.setUserAttribute("wallet_balance", walletBalance())
            // Records which GET and POST server roots this build uses, read from ApiClient and
            // PostApiClient at the time of the call.
            helper.setUserAttribute("get_base_url", ApiClient.getRootUrl())
            helper.setUserAttribute("post_base_url", PostApiClient.getRootUrl())
            // Runs only on the logged-in path and only after the profile keys. Callers that need
            // device details without a login call updateDeviceAndAppInfo directly.
            updateDeviceAndAppInfo(context)
        }
    }

    /**
     * Writes device and build details as user attributes with no login check. It can be called on
     * its own or as the last step of setUserAttributes.
     */
    @JvmStatic
    fun updateDeviceAndAppInfo(context: Context) {
        val helper = MoEHelper.getInstance(context)
        helper.setUserAttribute("device_id", Utils.getDeviceId())
        // Two OS versions are sent. android_version_number is the API level from
        // getDeviceOsVersion, e.g. "29". android_version is the release string, e.g. "10".
        helper.setUserAttribute("android_version_number", getDeviceOsVersion())
        helper.setUserAttribute("device_manufacturer", Build.MANUFACTURER)
        helper.setUserAttribute("device_model", Build.MODEL)
        helper.setUserAttribute("android_version", Build.VERSION.RELEASE)
        // A fixed literal, not read from the installed package, so it changes only when this line
        // is edited.
        helper.setUserAttribute("app_version", "1.4.2")
        helper.setUserAttribute("app_platform", "Android")
    }

    /**
     * Turns the singleton's wallet balance string into a Long. Null, or anything toLong rejects,
     * yields 0: "250" gives 250, while "12.5" throws NumberFormatException, which is swallowed and
     * gives 0.
     */
    private fun walletBalance(): Long {
        val s = SingletonUserInfo.getInstance().walletBalance
        if (s != null) {
            try {
                return s.toLong()
            } catch ( exp: Exception) {}
        }
        return 0L
    }

    /**
     * Sends the coordinates only for a logged-in user and silently ignores the call otherwise.
     */
    @JvmStatic
    fun setUserLocation(activity: Activity, lat: Double, lng: Double) {
        if (SingletonUserInfo.getInstance().isUserLoggedIn) {
            val moEHelper = MoEHelper.getInstance(activity.applicationContext)
            moEHelper.setUserLocation(lat, lng)
        }
    }

    /**
     * Passes the whole map to MoEngage in one setUserAttribute call, with no login check, so every
     * entry becomes a user attribute keyed by its map key.
     */
    @JvmStatic
    fun setMetaIds(activity: Activity, metaIds: HashMap<String, String>) {
        val moEHelper = MoEHelper.getInstance(activity.applicationContext)
        moEHelper.setUserAttribute(metaIds)
    }

    /**
     * Tracks a login under the event name UserLogin. This is a different name from the Login event
     * used by the provider methods below, so the two are counted separately. updated_at is the
     * device clock at the time the event is built, as in the other methods.
     */
    @JvmStatic
    fun actionLogin(actionName: String, source: String, status: String, reason: String) {
        val properties = Properties()
            .addAttribute("action_name", actionName)
            .addAttribute("source", source)
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("UserLogin", properties)
    }

    /**
     * The Facebook, Google, Email and Mobile signup methods differ only in the source value. All
     * four share the Signup event name, so source is the only attribute that tells the providers
     * apart.
     */
    @JvmStatic
    fun actionFacebookSignUp(status: String, reason: String) {
        val properties = Properties()
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("source", "Facebook")
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Signup", properties)
    }

    @JvmStatic
    fun actionGoogleSignUp(status: String, reason: String) {
        val properties = Properties()
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("source", "Google")
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Signup", properties)
    }

    /**
     * Login counterpart of the signup methods: the same attributes and the same source values, but
     * tracked as Login.
     */
    @JvmStatic
    fun actionFacebookLogIn(status: String, reason: String) {
        val properties = Properties()
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("source", "Facebook")
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Login", properties)
    }

    @JvmStatic
    fun actionGoogleLogIn(status: String, reason: String) {
        val properties = Properties()
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("source", "Google")
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Login", properties)
    }

    @JvmStatic
    fun actionEmailSignUp(status: String, reason: String) {
        val properties = Properties()
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("source", "Email")
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Signup", properties)
    }

    @JvmStatic
    fun actionEmailLogIn(status: String, reason: String) {
        val properties = Properties()
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("source", "Email")
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Login", properties)
    }

    /**
     * true marks a fresh install and false an update, which lets MoEngage tell first-time users
     * from upgrading ones. The caller decides which applies.
     */
    @JvmStatic
    fun newUser(context: Context, newUser: Boolean) {
        if (newUser) {
            MoEHelper.getInstance(context).setAppStatus(AppStatus.INSTALL)
        } else {
            MoEHelper.getInstance(context).setAppStatus(AppStatus.UPDATE)
        }
    }

    /**
     * Only status and reason are sent. The payload carries no user or content id.
     */
    @JvmStatic
    fun actionUpdateProfile(status: String, reason: String) {
        val properties = Properties()
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("UpdateProfile", properties)
    }

    /**
     * Tracks a tap on content that is still locked, keyed only by the content id.
     */
    @JvmStatic
    fun actionLockedContent(id: String) {
        val properties = Properties()
            .addAttribute("content_id", id)
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Clicked_Locked_Content", properties)
    }

    /**
     * Tracks one ContentPurchase event per call, whatever the server response held. The nested
     * checks only decide what goes into content_purchase_product_id, which is either the
     * purchase's _id or a marker naming the first missing object. All other attributes are the
     * same in every branch.
     */
    @JvmStatic
    fun actionContentPurchase(
        purchaseResponse: PurchaseResponse?,
        contentId: String,
        contentName: String,
        contentType: String,
        commercialType: String,
        bucketCode: String,
        coins: String,
        status: String,
        reason: String
    ) {

        // Looked up once, before branching, so every branch reports the same bucket_name. It is
        // empty when the code is not in the singleton's bucket list.
        val bucketName = getBucketName(bucketCode)
        var properties =  Properties()
        // The checks run from the outside in: response, then data, then purchase. The first null
        // picks the marker, e.g. a response whose data is null reports "dataObject null".
        if (purchaseResponse != null) {
            if (purchaseResponse.data != null) {
                if (purchaseResponse.data!!.purchase != null) {
                    // The 200 branch and the other branch add identical attributes, so the status
                    // code does not change the payload. The outcome is carried only by the
                    // caller's status and reason.
                    if (purchaseResponse.status_code == 200) {
                            // Falls back to "productID null" when the purchase object exists but
                            // its _id is null.
                            properties.addAttribute("quantity", 1)
                            .addAttribute("content_purchase_product_id", purchaseResponse.data!!.purchase?._id ?: "productID null")
                            .addAttribute("content_id", contentId)
                            .addAttribute("purchase_date", Date())
                            .addAttribute("currency", "rupees")
                            .addAttribute("content_name", contentName)
                            .addAttribute("content_type", contentType)
                            .addAttribute("commercial_type", commercialType)
                            .addAttribute("bucket_code", bucketCode)
                            .addAttribute("bucket_name", bucketName)
                            .addAttribute("coins", coins)
                            .addAttribute("status", status)
                            .addAttribute("reason", reason)
                    } else {
                            properties.addAttribute("quantity", 1)
                            .addAttribute("content_purchase_product_id", purchaseResponse.data!!.purchase?._id ?: "productID null")
                            .addAttribute("content_id", contentId)
                            .addAttribute("purchase_date", Date())
                            .addAttribute("currency", "rupees")
                            .addAttribute("content_name", contentName)
                            .addAttribute("content_type", contentType)
                            .addAttribute("commercial_type", commercialType)
                            .addAttribute("bucket_code", bucketCode)
                            .addAttribute("bucket_name", bucketName)
                            .addAttribute("coins", coins)
                            .addAttribute("status", status)
                            .addAttribute("reason", reason)

                    }
                } else {
                    // Reached when data is present but purchase is null. The product id slot
                    // records "purchaseObject null" in place of an id.
                    properties.addAttribute("quantity", 1)
                        .addAttribute("content_purchase_product_id", "purchaseObject null")
                        .addAttribute("content_id", contentId)
                        .addAttribute("purchase_date", Date())
                        .addAttribute("currency", "rupees")
                        .addAttribute("content_name", contentName)
                        .addAttribute("content_type", contentType)
                        .addAttribute("commercial_type", commercialType)
                        .addAttribute("bucket_code", bucketCode)
                        .addAttribute("bucket_name", bucketName)
                        .addAttribute("coins", coins)
                        .addAttribute("status", status)
                        .addAttribute("reason", reason)
                }
            } else {
                // Reached when the response exists but its data is null.
                properties.addAttribute("quantity", 1)
                    .addAttribute("content_purchase_product_id", "dataObject null")
                    .addAttribute("content_id", contentId)
                    .addAttribute("purchase_date", Date())
                    .addAttribute("currency", "rupees")
                    .addAttribute("content_name", contentName)
                    .addAttribute("content_type", contentType)
                    .addAttribute("commercial_type", commercialType)
                    .addAttribute("bucket_code", bucketCode)
                    .addAttribute("bucket_name", bucketName)
                    .addAttribute("coins", coins)
                    .addAttribute("status", status)
                    .addAttribute("reason", reason)
            }
        } else {
            // Reached when no response object was passed at all, e.g. when the purchase call never
            // returned a body.
            properties.addAttribute("quantity", 1)
                .addAttribute("content_purchase_product_id", "purchaseResponseObject null")
                .addAttribute("content_id", contentId)
                .addAttribute("purchase_date", Date())
                .addAttribute("currency", "rupees")
                .addAttribute("content_name", contentName)
                .addAttribute("content_type", contentType)
                .addAttribute("commercial_type", commercialType)
                .addAttribute("bucket_code", bucketCode)
                .addAttribute("bucket_name", bucketName)
                .addAttribute("coins", coins)
                .addAttribute("status", status)
                .addAttribute("reason", reason)
        }
        // Every branch ends here, so exactly one event is tracked per call.
        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("ContentPurchase", properties)
    }

    /**
     * Finds the display name for a bucket code in the singleton's bucket list. A null list or no
     * match returns "". The loop does not stop at the first hit, so with duplicate codes the last
     * matching bucket's name wins.
     */
    private fun getBucketName(bucketCode: String): String {
        var bucketName = ""
        val bucketDataList = SingletonUserInfo.getInstance().bucketDataList
        if (bucketDataList != null) {
            for (bucket in bucketDataList) {
                if (bucket.code.equals(bucketCode)) {
                    bucketName = bucket.name
                }
            }
        }
        return bucketName
    }

    /**
     * Parses a coin count for the numeric price attribute. "150" gives 150, while "", "1.5" or a
     * non-number throw inside toLong and fall back to 0.
     */
    private fun price(coins: String): Long {
        try {
            return coins.toLong()
        } catch ( exp: Exception) {}
        return 0L
    }

    /**
     * Here coins is a Long, while actionContentPurchase passes coins as a String, so the coins
     * attribute has a different type depending on the event.
     */
    @JvmStatic
    fun actionLike(id: String, bucketCode: String, coins: Long, status: String, reason: String) {
        val properties = Properties()
            .addAttribute("content_id", id)
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("bucket_code", bucketCode)
            .addAttribute("coins", coins)
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Like", properties)
    }

    /**
     * The full comment text is sent as an attribute, together with the content and bucket it was
     * posted on.
     */
    @JvmStatic
    fun actionComment(id: String, bucketCode: String, comment: String, status: String, reason: String) {
        val properties = Properties()
            .addAttribute("content_id", id)
            .addAttribute("bucket_code", bucketCode)
            .addAttribute("updated_at", Date())
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("comment", comment)

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Comment", properties)
    }

    /**
     * Both actionShare overloads track Share, but with different keys. This one sends bucket_code
     * and coins and uses Utils.mContext. The one below sends share_via and content_type and uses
     * the application context.
     */
    @JvmStatic
    fun actionShare(
        id: String,
        bucketCode: String,
        coins: Long
    ) {
        val properties = Properties()
        properties.addAttribute("content_id", id)
        properties.addAttribute("bucket_code", bucketCode)
        properties.addAttribute("coins", coins)
        properties.addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Share", properties)

    }

    @JvmStatic
    fun actionShare(id: String, name: String, type: String) {
        val properties = Properties()
            .addAttribute("content_id", id)
            .addAttribute("share_via", name)
            .addAttribute("content_type", type)
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(RazrApplication.getAppContext())
        helper.trackEvent("Share", properties)
    }

    /**
     * Records a photo view with its coin cost and bucket code. The bucket name is not resolved
     * here.
     */
    @JvmStatic
    fun actionViewPhoto(
        id: String,
        coins: Long,
        bucketCode: String
    ) {
        val properties = Properties()
        properties.addAttribute("content_id", id)
        properties.addAttribute("coins", coins)
        properties.addAttribute("bucket_code", bucketCode)
        properties.addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Viewed_Photo", properties)
    }

    /**
     * Builds the same attributes as actionViewPhoto but tracks them as Viewed_Album.
     */
    @JvmStatic
    fun actionViewAlbum(
        id: String,
        coins: Long,
        bucketCode: String,
        screenName: String
    ) {
        val properties = Properties()
        properties.addAttribute("content_id", id)
        properties.addAttribute("coins", coins)
        properties.addAttribute("bucket_code", bucketCode)
        properties.addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Viewed_Album", properties)
    }

    /**
     * Unlike the photo and album events, this one resolves bucket_name through getBucketName,
     * which scans the bucket list on each call. percent is sent exactly as given, with no
     * clamping, so its scale is whatever the caller uses.
     */
    @JvmStatic
    fun actionViewVideo(
        id: String,
        coins: Long,
        bucketCode: String,
        videoName: String,
        type: String,
        percent: Double
    ) {

        val bucketName = getBucketName(bucketCode)
        val properties = Properties()
        properties.addAttribute("content_id", id)
        properties.addAttribute("coins", coins)
        properties.addAttribute("bucket_code", bucketCode)
        properties.addAttribute("bucket_name", bucketName)
        properties.addAttribute("video_name", videoName)
        properties.addAttribute("commercial_type", type)
        properties.addAttribute("percent_watched", percent)
        properties.addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Viewed_Video", properties)
    }

    /**
     * Shares the Ui_Clicked event with the two-argument overload further down, which adds a label
     * and uses the application context instead of Utils.mContext.
     */
    @JvmStatic
    fun actionClicked(where: String) {
        val properties = Properties()
        properties.addAttribute("UiComponent", where)
        properties.addAttribute("action", "Clicked")
        properties.addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Ui_Clicked", properties)
    }

    /**
     * Dialog events come from this method and from rootActionDialog in two shapes. This one sends
     * dialog_title and button_pressed. rootActionDialog sends message and device_id, with no
     * timestamp.
     */
    @JvmStatic
    fun actionDialog(message: String, btn: String) {
        val properties = Properties()
        properties.addAttribute("dialog_title", message)
        properties.addAttribute("button_pressed", btn)
        properties.addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Dialog", properties)
    }

    /**
     * Both branches track a Dialog with the message and the device id. Only the logged-in branch
     * adds the user's email, so logged-out reports can be told apart by the missing email.
     */
    @JvmStatic
    fun rootActionDialog(message: String) {
        if (SingletonUserInfo.getInstance().isUserLoggedIn) {
            val me = SingletonUserInfo.getInstance().userDetails
            // userDetails is read with a safe call, so a logged-in state without details passes
            // null as the email instead of failing.
            val properties = Properties().addAttribute("message", message)
                .addAttribute("device_id", Utils.getDeviceId())
                .addAttribute("email", me?.email)

            val helper = MoEHelper.getInstance(Utils.mContext)
            helper.trackEvent("Dialog", properties)
        } else {
            val properties = Properties().addAttribute("message", message)
                .addAttribute("device_id", Utils.getDeviceId())

            val helper = MoEHelper.getInstance(Utils.mContext)
            helper.trackEvent("Dialog", properties)
        }
    }

    /**
     * Records entry into a screen by name. actionFragment does the same for fragments under the
     * separate event name Enter_Fragment.
     */
    @JvmStatic
    fun actionActivity(activityName: String) {
        val properties = Properties()
        properties.addAttribute("activity", activityName)
        properties.addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Activity_Entered", properties)
    }

    @JvmStatic
    fun actionFragment(fragmentName: String) {
        val properties = Properties()
        properties.addAttribute("fragment", fragmentName)
        properties.addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("Enter_Fragment", properties)
    }

    /**
     * giftCount is sent as the caller's string, without being parsed into a number.
     */
    @JvmStatic
    fun actionGiftSend(giftId: String, giftCount: String, status: String, reason: String) {
        val properties = Properties()
            .addAttribute("gift_id", giftId)
            .addAttribute("gift_count", giftCount)
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("SendGiftClicked", properties)
    }

    /**
     * CoinPackagePurchase is tracked by both actionPurchaseCoins overloads. The four-argument one
     * adds error_code. actionPurchaseCoinsApi sends the same keys under CoinPurchaseApiCalled, so
     * the purchase flow and the follow-up server call can be counted separately.
     */
    @JvmStatic
    fun actionPurchaseCoins(productId: String, status: String, reason: String) {
        val properties = Properties()
        properties.addAttribute("in_app_purchase_product_id", productId)
        properties.addAttribute("status", status)
        properties.addAttribute("reason", reason)
        properties.addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("CoinPackagePurchase", properties)
    }

    @JvmStatic
    fun actionPurchaseCoinsApi(productId: String, status: String, reason: String) {
        val properties = Properties()
        properties.addAttribute("in_app_purchase_product_id", productId)
        properties.addAttribute("status", status)
        properties.addAttribute("reason", reason)
        properties.addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("CoinPurchaseApiCalled", properties)
    }

    /**
     * Same as the three-argument overload, plus an integer error_code attribute for failed
     * purchases.
     */
    @JvmStatic
    fun actionPurchaseCoins(productId: String, status: String, errorCode: Int, reason: String) {
        val properties = Properties()
        properties.addAttribute("in_app_purchase_product_id", productId)
        properties.addAttribute("status", status)
        properties.addAttribute("reason", reason)
        properties.addAttribute("error_code", errorCode)
        properties.addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("CoinPackagePurchase", properties)
    }

    // Builds the properties but does not track any event.
    @JvmStatic
    fun actionCallInternalApi(apiName: String, status: String, reason: String) {
        val properties = Properties()
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("updated_at", Date())
    }

    /**
     * Logs the user out of MoEngage first, then hands the stored push token back to the SDK. init
     * opts out of the SDK's own token registration, so this refresh is how the token stays with
     * MoEngage after logout.
     */
    @JvmStatic
    fun actionLogOut(context: Context) {
        MoEHelper.getInstance(context).logoutUser()
        // Reads the token saved under push_token, with an empty string when none is stored. An
        // empty token skips the refresh.
        val pushToken = PPSharedPreference.getInstance().sharedPreferences.getString("push_token", "")!!
        if (pushToken.isNotEmpty()) {
            PushManager.getInstance().refreshToken(context, pushToken)
        }
    }

    /**
     * Returns the API level as a string by concatenating it onto "", e.g. SDK_INT 29 gives "29".
     */
    @JvmStatic
    fun getDeviceOsVersion(): String {
        return "" + Build.VERSION.SDK_INT
    }

    /**
     * Writes the same wallet_balance key as setUserAttributes, but uses the caller's number, so
     * the balance can be refreshed without resending the whole profile.
     */
    @JvmStatic
    fun updateWalletBalance(coins: Long) {
        MoEHelper.getInstance(Utils.mContext).setUserAttribute("wallet_balance", coins)
    }

    /**
     * Tracks one EventPurchase per call, using the same null-check chain as actionContentPurchase.
     * In addition, price is derived from the purchase's coins when a purchase exists, and holds
     * the same marker string as the product id when it does not.
     */
    @JvmStatic
    fun actionEventPurchase(
        purchaseResponse: PurchaseResponse?,
        eventId: String,
        contentName: String,
        coins: String,
        status: String,
        reason: String
    ) {

        val properties = Properties()
        if (purchaseResponse != null) {
            if (purchaseResponse.data != null) {
                if (purchaseResponse.data!!.purchase != null) {
                    // The 200 branch and the other branch add the same keys, so the status code
                    // does not change the payload.
                    if (purchaseResponse.status_code == 200) {
                        properties.addAttribute("content_purchase_product_id", purchaseResponse.data!!.purchase?._id ?: "productID null")
                            .addAttribute("event_id", eventId)
                            .addAttribute("purchase_date", Date())
                            .addAttribute("price", price(purchaseResponse.data!!.purchase!!.coins))
                            .addAttribute("currency", "rupees")
                            .addAttribute("event_name", contentName)
                            .addAttribute("coins", coins)
                            .addAttribute("status", status)
                            .addAttribute("reason", reason)
                    } else {
                        properties.addAttribute("content_purchase_product_id", purchaseResponse.data!!.purchase?._id ?: "productID null")
                            .addAttribute("purchase_date", Date())
                            .addAttribute("event_id", eventId)
                            .addAttribute("price", price(purchaseResponse.data!!.purchase!!.coins))
                            .addAttribute("currency", "rupees")
                            .addAttribute("event_name", contentName)
                            .addAttribute("coins", coins)
                            .addAttribute("status", status)
                            .addAttribute("reason", reason)
                    }
                } else {
                    // Here price becomes the marker string, so the price attribute is a Long in
                    // some events and a String in others.
                    properties.addAttribute("content_purchase_product_id", "purchaseObject null")
                        .addAttribute("purchase_date", Date())
                        .addAttribute("event_id", eventId)
                        .addAttribute("price", "purchaseObject null")
                        .addAttribute("currency", "rupees")
                        .addAttribute("event_name", contentName)
                        .addAttribute("coins", coins)
                        .addAttribute("status", status)
                        .addAttribute("reason", reason)
                }
            } else {
                properties.addAttribute("content_purchase_product_id", "dataObject null")
                    .addAttribute("purchase_date", Date())
                    .addAttribute("event_id", eventId)
                    .addAttribute("price", "dataObject null")
                    .addAttribute("currency", "rupees")
                    .addAttribute("event_name", contentName)
                    .addAttribute("coins", coins)
                    .addAttribute("status", status)
                    .addAttribute("reason", reason)
            }
        } else {
            // Only this branch adds quantity. The other branches of this method send no quantity
            // attribute.
            properties.addAttribute("quantity", 1)
                .addAttribute("content_purchase_product_id", "purchaseResponseObject null")
                .addAttribute("purchase_date", Date())
                .addAttribute("event_id", eventId)
                .addAttribute("price", "purchaseResponseObject null")
                .addAttribute("currency", "rupees")
                .addAttribute("event_name", contentName)
                .addAttribute("coins", coins)
                .addAttribute("status", status)
                .addAttribute("reason", reason)
        }
        // Uses the application context, unlike actionContentPurchase, which uses Utils.mContext.
        MoEHelper.getInstance(RazrApplication.getAppContext()).trackEvent("EventPurchase", properties)
    }

    /**
     * Sends coins, status and reason as given, with no timestamp attribute.
     */
    @JvmStatic
    fun actionShoutoutPurchase(
        coins: String,
        status: String,
        reason: String
    ) {
        val properties = Properties()
        properties.addAttribute("coins", coins)
        properties.addAttribute("status", status)
        properties.addAttribute("reason", reason)

        val helper = MoEHelper.getInstance(RazrApplication.getAppContext())
        helper.trackEvent("ShoutoutPurchase", properties)
    }

    /**
     * The event name includes the product id, e.g. product "pack_100" gives
     * CoinPackagePurchase_pack_100, so each package shows up as its own event with only a
     * timestamp.
     */
    @JvmStatic
    fun actionPurchaseCoinsSpecificPackage(productId: String) {
        val properties = Properties().addAttribute("updated_at", Date())
        val helper = MoEHelper.getInstance(Utils.mContext)
        helper.trackEvent("CoinPackagePurchase_$productId", properties)
    }

    /**
     * Joins first and last name with one space. A missing or blank part is skipped: ("X", "Y")
     * gives "X Y", ("  ", "Y") gives "Y", and ("X", null) gives "X " with the trailing space kept.
     */
    private fun getFullName(firstName: String?, lastName: String?): String {
        var fullName = ""
        // The trim treats every char at or below a space as blank, so control characters count as
        // blank too, not just spaces.
        if (firstName != null && firstName.trim { it <= ' ' }.isNotEmpty()) {
            fullName = "$firstName "
        }
        if (lastName != null && lastName.trim { it <= ' ' }.isNotEmpty()) {
            fullName = fullName + lastName
        }
        return fullName
    }

    /**
     * Sets the customer_bucket user attribute through the application context, with no login
     * check.
     */
    @JvmStatic
    fun passCustomerBucket(bucket: String) {
        MoEHelper.getInstance(RazrApplication.getAppContext()).setUserAttribute("customer_bucket", bucket)
    }

    /**
     * Same as the one-argument actionClicked, plus a label attribute.
     */
    @JvmStatic
    fun actionClicked(where: String, label: String) {
        val properties = Properties()
        properties.addAttribute("UiComponent", where)
        properties.addAttribute("action", "Clicked")
        properties.addAttribute("label", label)
        properties.addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(RazrApplication.getAppContext())
        helper.trackEvent("Ui_Clicked", properties)
    }

    /**
     * The event name is built from apiName, e.g. "getProfile" gives "getProfile Called". Each API
     * therefore gets its own event, and reason may be null.
     */
    @JvmStatic
    fun actionApiCallInternal(apiName: String, status: String, reason: String?) {
        val properties = Properties()
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(RazrApplication.getAppContext())
        helper.trackEvent("$apiName Called", properties)
    }

    /**
     * Stores the account's deactivated flag as a boolean user attribute.
     */
    @JvmStatic
    fun deActivateAccount(context: Context, value: Boolean) {
        MoEHelper.getInstance(context).setUserAttribute("deactivate_account", value)
    }

    /**
     * coins is an Int here, unlike the Long or String coins in other events. No timestamp is
     * added.
     */
    @JvmStatic
    fun actionSendDirectLine(coins: Int, msgType: String, status: String, reason: String) {
        val properties = Properties()
        properties.addAttribute("coins", coins)
        properties.addAttribute("message_type", msgType)
        properties.addAttribute("status", status)
        properties.addAttribute("reason", reason)

        val helper = MoEHelper.getInstance(RazrApplication.getAppContext())
        helper.trackEvent("DirectLine", properties)
    }

    /**
     * Builds the SDK configuration from the application: the app id comes from a string resource,
     * plus the notification icons and accent colour. optOutTokenRegistration leaves push-token
     * handling to the app, which actionLogOut relies on.
     */
    @JvmStatic
    fun init(application: RazrApplication) {
        val moEngage = MoEngage.Builder(application, application.getString(R.string.moe_app_id))
                .setNotificationSmallIcon(R.drawable.ic_status_icon)
                .setNotificationLargeIcon(R.drawable.ic_large_notification)
                .setNotificationColor(R.color.colorAccent)
                .optOutTokenRegistration()
                .build()
        // The push listener is registered on MoEPushHelper before MoEngage.initialise runs.
        MoEPushHelper.getInstance().setMessageListener(MoEngagePushListener())
        MoEngage.initialise(moEngage)
    }

    /**
     * Builds its payload with PayloadBuilder instead of Properties. All three values are put as
     * strings, and no timestamp is added.
     */
    @JvmStatic
    fun actionWardrobePurchase(coins: String, status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.putAttrString("coins", coins)
            .putAttrString("status", status)
            .putAttrString("reason", reason)

        val helper = MoEHelper.getInstance(RazrApplication.getAppContext())
        helper.trackEvent("WardrobePurchase", builder.build())
    }

    /**
     * Sends status and reason with a timestamp under ProfileGamification.
     */
    @JvmStatic
    fun actionProfileGamification(status: String, reason: String) {
        val properties = Properties()
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(RazrApplication.getAppContext())
        helper.trackEvent("ProfileGamification", properties)
    }

    /**
     * Mobile variant of the signup methods, differing only in source. It uses the application
     * context where the Facebook, Google and Email variants use Utils.mContext.
     */
    @JvmStatic
    fun actionMobileSignUp(status: String, reason: String) {
        val properties = Properties()
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("source", "Mobile")
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(RazrApplication.getAppContext())
        helper.trackEvent("Signup", properties)
    }

    /**
     * Mobile variant of the login methods: source is Mobile, and the context comes from the
     * application, not Utils.mContext.
     */
    @JvmStatic
    fun actionMobileLogIn(status: String, reason: String) {
        val properties = Properties()
            .addAttribute("status", status)
            .addAttribute("reason", reason)
            .addAttribute("source", "Mobile")
            .addAttribute("updated_at", Date())

        val helper = MoEHelper.getInstance(RazrApplication.getAppContext())
        helper.trackEvent("Login", properties)
    }

}
