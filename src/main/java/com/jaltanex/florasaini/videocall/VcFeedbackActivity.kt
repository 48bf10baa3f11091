/*
 * Collects a star rating and optional comment for the call passed in by the launching intent,
 * posts them to the server, and then returns the user to the home screen. Launch puts the call
 * into the intent, and onCreate reads it back before setting up views and listeners. A send click
 * validates the rating, builds the form parameters and hands them to submitFeedbackToServer. That
 * callback shows a dialog or toast and logs an analytics event, and closing a dialog calls
 * onBackPressed. privateCall must be set in onCreate before any send click, because the parameter
 * map reads its id.
 */
package com.jaltanex.florasaini.videocall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.activity.HomeScreen
import com.jaltanex.florasaini.commonclasses.PPSharedPreference
import com.jaltanex.florasaini.interfaces.OnActionCompleted
import com.jaltanex.florasaini.models.ContentDetailsPojo
import com.jaltanex.florasaini.models.HomeModel
import com.jaltanex.florasaini.models.MsgType
import com.jaltanex.florasaini.retrofit.API
import com.jaltanex.florasaini.retrofit.PostApiClient
import com.jaltanex.florasaini.retrofit.RestCallBack
import com.jaltanex.florasaini.utils.Utils
import com.jaltanex.florasaini.widget.progressbar.CustomProgressBar

import java.util.HashMap

import retrofit2.Response

class VcFeedbackActivity : AppCompatActivity(), View.OnClickListener {
    private var iv_back: ImageView? = null
    private var ratingBar: RatingBar? = null
    /**
     * Assigned only when the intent carries extras, so this screen must be started through Launch
     * before the send path reads it.
     */
    private lateinit var privateCall: ContentDetailsPojo
    private lateinit var customProgressBar: CustomProgressBar
    private lateinit var mContext: Context
    /**
     * Used as the category of every analytics event this screen sends.
     */
    private val screenName = "LiveEventFeedback"
    private var edt_comment: EditText? = null
    private var imageview_event: ImageView? = null
    private var txt_send: AppCompatButton? = null


    companion object {
        /**
         * The call is stored under the key "privateCallObj", and onCreate reads that same key with
         * getParcelable, so the key and the Parcelable type must stay in step.
         */
        fun Launch(mcontext: Context, privateCall: ContentDetailsPojo) {
            val intent = Intent(mcontext, VcFeedbackActivity::class.java)
            intent.putExtra("privateCallObj", privateCall)
            mcontext.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vc_feedback)
        mContext = this

        if (intent != null) {
            if (intent.extras != null) {
                // The double-bang throws if the extra is missing or stored under another key.
                privateCall = intent.extras!!.getParcelable<ContentDetailsPojo>("privateCallObj")!!
            }
        }

        // Views must be found first, because setListeners dereferences them with double-bang.
        initViews()
        setListeners()
    }

    private fun initViews() {
        // Created here so submitFeedbackToServer can show it and both callbacks can cancel it.
        customProgressBar = CustomProgressBar(mContext, "")
        iv_back = findViewById<ImageView>(com.florasaini.R.id.iv_back)
        edt_comment = findViewById(R.id.edt_comment)
        imageview_event = findViewById(R.id.imageview_event)
        ratingBar = findViewById(R.id.ratingBar)
        txt_send = findViewById(R.id.txt_send)
    }

    private fun setListeners() {
        iv_back!!.setOnClickListener(this)
        txt_send!!.setOnClickListener(this)
    }

    private fun validate(): Boolean {
        // Only a bar left at zero is rejected; the user then gets a toast and no request is made.
        if (ratingBar!!.rating == 0f) {
            Utils.showToastMsg(mContext, "Please rate between 1 to 5 stars", Toast.LENGTH_SHORT)
            return false
        }
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Back navigation runs only when Utils.isDoubleClick returns false.
            com.florasaini.R.id.iv_back -> if (!Utils.isDoubleClick())
                onBackPressed()
            R.id.txt_send -> {
                if (!validate())
                    return

                // Falls back to an empty comment, so the feedback field is always present in the
                // request.
                val comment = if (edt_comment!!.getText()?.toString() != null) edt_comment!!.getText().toString() else ""
                if (Utils.isNetworkAvailable(mContext)) {
                    val params: HashMap<String, String> = HashMap()
                    params.put("entity_id", privateCall._id)
                    // Trimming drops leading and trailing characters with codes at or below a
                    // space, so a comment of only blanks is sent as empty text.
                    params.put("feedback", comment.trim { it <= ' ' })
                    // Float.toString sends the rating with a decimal point, so four stars becomes
                    // "4.0".
                    params.put("ratings", ratingBar!!.rating.toString())
                    params.put("platform", "android")
                    params.put("v", "1.4.2")

                    // The artist id is added only when it is non-empty; otherwise the key is left
                    // out entirely.
                    if (!TextUtils.isEmpty(privateCall.artist_id))
                        params.put("artist_id", privateCall.artist_id)

                    submitFeedbackToServer(params)
                } else {
                    // When offline, a dialog is shown and no request or progress bar is started.
                    Utils.singleBtnMsgDialog(mContext,
                            "", mContext.getString(R.string.msg_internet_connection), "OK")
                }
            }
        }
    }

    private fun submitFeedbackToServer(params: HashMap<String, String>) {
        // The progress bar stays up until one of the two callbacks cancels it.
        customProgressBar.show()
        val api: API? = PostApiClient.get()
        // The auth token is read from shared preferences on every submit.
        val call = api!!.postVcFeedback(PPSharedPreference.getInstance().sharedPreferences.getString("auth_token", ""), params, "1.4.2")
        call.enqueue(object : RestCallBack<HomeModel>() {
            override fun onResponseSuccess(response: Response<HomeModel>?) {
                customProgressBar.cancel()

                // Only a non-null body whose statusCode equals 200 counts as a reply; a null body
                // or any other code falls through to the generic toast.
                if (response!!.body() != null && response.body()!!.statusCode != null && response.body()!!.statusCode == 200) {
                    if (response.body()!!.error) {
                        // A 200 reply can still flag an error; the dialog then shows the first
                        // error message, or null if the list is empty.
                        val errMsg = if (response.body()?.errorMessages != null
                                && !response.body()?.errorMessages!!.isEmpty()) response.body()?.errorMessages?.get(0) else null
                        Utils.singleBtnMsgDialog(mContext,
                                "", errMsg, "Cancel",
                                object : OnActionCompleted {
                                    override fun actionCompleted(msgType: MsgType, message: String) {
                                        // Dismissing the dialog leaves the screen, and the success
                                        // branch does the same.
                                        onBackPressed()
                                    }
                                })
                        // Each analytics event records the entity id and the outcome text.
                        Utils.sendEventGA(screenName,
                                "postVcFeedback : "
                                        + params.get("entity_id"),
                                "Failed : " + errMsg)
                    } else {
                        Utils.singleBtnMsgDialog(mContext,
                                "", response.body()!!.message, "OK",
                                object : OnActionCompleted {
                                    override fun actionCompleted(msgType: MsgType, message: String) {
                                        onBackPressed()
                                    }
                                })
                        Utils.sendEventGA(screenName,
                                "postVcFeedback : "
                                        + params.get("entity_id"),
                                "Success : " + response.body()!!.message)
                    }
                } else {
                    Utils.showToastMsg(mContext, mContext.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT)
                    Utils.sendEventGA(screenName,
                            "postVcFeedback : "
                                    + params.get("entity_id"),
                            "Failed : Response Null")
                }
            }

            // On failure only a toast is shown and the screen stays open, so the user can press
            // send again.
            override fun onResponseFailure(errorCode: Int, msg: String?) {
                customProgressBar.cancel()
                Utils.showToastMsg(mContext, msg, Toast.LENGTH_SHORT)
                Utils.sendEventGA(screenName,
                        "postVcFeedback : "
                                + params.get("entity_id"),
                        "Failed : " + msg)
            }
        })
    }

    /**
     * Starting HomeScreen with CLEAR_TOP and NEW_TASK and then calling finishAffinity means
     * leaving this screen by any path ends on the home screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(mContext, HomeScreen::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent)
        finishAffinity()
    }
}
