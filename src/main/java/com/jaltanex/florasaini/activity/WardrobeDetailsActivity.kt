/*
 * Shows one wardrobe item passed in through the intent (photos, coin price, details, delivery
 * note) and collects delivery details so it can be bought with coins. onCreate reads the item
 * first, then initViews binds the views and fills them from the item and the user config, then
 * setListeners sends taps to onClick. A buy tap goes through a login check, field validation in
 * isValid and a wallet balance check, and only then does purchaseWardrobeItem post the form and
 * update the stored wallet balance on success. deliveryPlace is shared state: the radio group
 * writes it and the request reads it. Purchase outcomes are also reported as analytics events.
 */
package com.jaltanex.florasaini.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.ViewPager

import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.RazrApplication
import com.jaltanex.florasaini.commonclasses.PPSharedPreference
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo
import com.jaltanex.florasaini.interfaces.ClickItemPosition
import com.jaltanex.florasaini.models.WardrobeList
import com.jaltanex.florasaini.models.WardrobeResponse
import com.jaltanex.florasaini.retrofit.PostApiClient
import com.jaltanex.florasaini.retrofit.RestCallBack
import com.jaltanex.florasaini.utils.CountryCustomDialog
import com.jaltanex.florasaini.utils.GetIpAddressOfNetwork
import com.jaltanex.florasaini.utils.MoEngageUtil
import com.jaltanex.florasaini.utils.TextViewUtils
import com.jaltanex.florasaini.utils.Utils
import com.jaltanex.florasaini.utils.WebViewDialog
import com.lanbera.anveshijain.adapter.AdapterWardrobePhotos
import com.google.android.material.tabs.TabLayout

import java.util.HashMap

import retrofit2.Response

class WardrobeDetailsActivity : RazrActivity(), View.OnClickListener {
    private lateinit var viewpager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var tvName: TextView
    private lateinit var tvCoins: TextView
    private lateinit var tvSize: TextView
    private lateinit var tvMaterial: TextView
    private lateinit var tvOccasion: TextView
    private lateinit var tvDescription: TextView
    private lateinit var etName: EditText
    private lateinit var etAddress: EditText
    private lateinit var etPincode: EditText
    private lateinit var etPhone: EditText
    private lateinit var tv_phone_code: TextView
    private lateinit var etEmail: EditText
    private lateinit var rbWork: RadioButton
    private lateinit var radioGroup: RadioGroup
    private lateinit var rbHome: RadioButton
    private lateinit var cbGift: CheckBox
    private lateinit var cbTac: CheckBox
    private lateinit var tvTermsConditions: TextView
    private lateinit var tvDeliveryDetails: TextView
    private lateinit var btnBuy: Button
    private lateinit var ivBackArrow: ImageView
    private lateinit var tvToolbarTitle: TextView
    private lateinit var ivSoldout: ImageView
    /**
     * Set to this activity in onCreate before any view setup, so the later non-null assertions on
     * it hold for the activity's lifetime.
     */
    private var context: Context? = null
    private var adapter: AdapterWardrobePhotos? = null
    /**
     * Starts as "home" and changes only when the radio group changes, so a user who never touches
     * the radio buttons submits "home".
     */
    private var deliveryPlace = "home"
    /**
     * Must be assigned before initViews runs, because initViews reads the name, coins, description
     * and stock flag from it.
     */
    private lateinit var wardrobeData: WardrobeList
    private lateinit var cvDetails: CardView
    private lateinit var tvNoImage: ImageView
    /**
     * Label for the delivery note; it is hidden together with the note when neither the artist
     * config nor remote config supplies any text.
     */
    private lateinit var tvDvnote: TextView

    /**
     * The order matters: the item is read first, then the views are bound and filled, and
     * listeners are set last because setListeners uses the bound views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wardrobe_details)
        context = this
        // Reads the item stored under the "data" key by launch; the cast fails if the activity was
        // started without that extra.
        wardrobeData = intent.getParcelableExtra<WardrobeList>("data") as WardrobeList
        initViews()
        setListeners()
        // A null or empty media list shows the no-media image in place of the pager, so the
        // adapter is created only when there is at least one photo.
        if (wardrobeData.media != null && wardrobeData.media.size > 0) {
            tvNoImage.visibility = View.GONE
            viewpager.visibility = View.VISIBLE
            adapter = AdapterWardrobePhotos(context!!, wardrobeData.media)
            viewpager.adapter = adapter
            // Linking the tabs to the pager gives one tab indicator per photo.
            tabLayout.setupWithViewPager(viewpager, true)
        } else {
            tvNoImage.visibility = View.VISIBLE
            viewpager.visibility = View.GONE
        }

    }

    private fun setListeners() {
        btnBuy.setOnClickListener(this)
        tvTermsConditions.setOnClickListener(this)
        ivBackArrow.setOnClickListener(this)
        tv_phone_code.setOnClickListener(this)
        // Any checked id other than rb_work maps to "home", so the value is always one of the two
        // strings the request sends.
        radioGroup.setOnCheckedChangeListener { _, checkedId -> deliveryPlace = if (checkedId == R.id.rb_work) "work" else "home" }
    }

    private fun initViews() {
        viewpager = findViewById(R.id.viewpager)
        tabLayout = findViewById(R.id.tab_layout)
        btnBuy = findViewById(R.id.btn_buy)
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title)
        ivBackArrow = findViewById(com.florasaini.R.id.iv_back_arrow)
        tv_phone_code = findViewById(com.florasaini.R.id.tv_phone_code)
        tvName = findViewById(com.florasaini.R.id.tv_name)
        tvCoins = findViewById(com.florasaini.R.id.tv_coins)
        tvSize = findViewById(R.id.tv_size)
        tvMaterial = findViewById(R.id.tv_material)
        tvOccasion = findViewById(R.id.tv_occasion)
        tvDescription = findViewById(R.id.tv_description)
        etName = findViewById(com.florasaini.R.id.et_name)
        etAddress = findViewById(R.id.et_address)
        etPincode = findViewById(R.id.et_pincode)
        etPhone = findViewById(R.id.et_phone)
        etEmail = findViewById(com.florasaini.R.id.et_email)
        rbWork = findViewById(R.id.rb_work)
        radioGroup = findViewById(R.id.radiogroup)
        rbHome = findViewById(R.id.rb_home)
        cbGift = findViewById(R.id.cb_gift)
        tvTermsConditions = findViewById(com.florasaini.R.id.tv_terms_conditions)
        tvDeliveryDetails = findViewById(R.id.tv_delivery_details)
        ivSoldout=findViewById(com.florasaini.R.id.iv_soldout)
        cvDetails=findViewById(R.id.cv_details)
        tvNoImage=findViewById(R.id.tv_no_media)
        tvDvnote=findViewById(R.id.tv_dvnote)




        // The delivery note uses a fallback chain: a non-empty artist-config note is shown as
        // plain text, otherwise a non-empty remote config value is rendered as HTML, otherwise the
        // note and its label are both hidden.
        if (SingletonUserInfo.getInstance().artistConfig.wardrobe != null && SingletonUserInfo.getInstance().artistConfig.wardrobe.delivery_note != null && !SingletonUserInfo.getInstance().artistConfig.wardrobe.delivery_note.isEmpty()) {

            tvDeliveryDetails.setText(SingletonUserInfo.getInstance().artistConfig.wardrobe.delivery_note)
        }else{
            if(RazrApplication.mFirebaseRemoteConfig.getString("messageWardrobeDeliveryNote").length>0)
                tvDeliveryDetails.setText(HtmlCompat.fromHtml(RazrApplication.mFirebaseRemoteConfig.getString("messageWardrobeDeliveryNote"),0))
            else{
                tvDeliveryDetails.visibility=View.GONE
                tvDvnote.visibility=View.GONE
            }
        }

        // Null fields leave whatever text the layout already holds, and the name fills both the
        // toolbar title and the name view.
        if (wardrobeData.name != null) {
            tvToolbarTitle.text = wardrobeData.name
            tvName.text=wardrobeData.name
        }
        if (wardrobeData.coins != null) {
            tvCoins.text = wardrobeData.coins
        }
        // An empty or missing description hides the whole details card instead of showing an empty
        // one.
        if (wardrobeData.description != null && wardrobeData.description.length>0) {
            tvDescription.text = wardrobeData.description
        }else{
            cvDetails.visibility=View.GONE
        }
        // Only the exact value "yes" marks the item as sold out. It shows the badge, disables the
        // buy button and greys its tint. Any other value or null leaves the button active.
        if (wardrobeData.outofstock != null ) {
            if(wardrobeData.outofstock.equals("yes")){
                ivSoldout.visibility=View.VISIBLE
                btnBuy.isEnabled=false
                btnBuy.isClickable=false
                btnBuy.backgroundTintList = context?.resources?.getColorStateList(R.color.grey_color)
            }

        }
        // Runs last so the disclaimer span is set up after the other views are filled.
        setTermsAndConditionsListener()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.florasaini.R.id.iv_back_arrow -> {
                // The cancel event is sent only when the stock flag is exactly "no"; a null or any
                // other value closes the screen without reporting.
                if(wardrobeData.outofstock == "no")
                    MoEngageUtil.actionWardrobePurchase(wardrobeData.coins,"Cancelled", "User pressed back button")
                finish()
            }
            com.florasaini.R.id.tv_terms_conditions -> termsClicked()
            com.florasaini.R.id.tv_phone_code -> {
                // The dialog opens only when the country list is non-empty. The selected item is
                // an array whose second element is written after a plus sign. For example, a pick
                // whose second element is "91" sets the code to "+91", which later prefixes the
                // phone number.
                var countryList: List<String> = Utils.getCountryList(applicationContext)
                if (countryList.isNotEmpty()) {
                    CountryCustomDialog(
                        this,
                        countryList,
                        object : ClickItemPosition {

                            override fun clickOnItem(position: Int, subPosition: Int, item: Any?) {
                                tv_phone_code.setText("+" + (item as Array<String>)[1])
                            }
                        }).show()

                }
            }
            R.id.btn_buy -> {
                // With &&, a logged-out user skips isValid, so no field errors appear and the tap
                // does nothing.
                if (SingletonUserInfo.getInstance().isUserLoggedIn && isValid()) {
                    // Both values are converted to Long before comparing. For example, a balance
                    // of 500 against a price of "450" goes on to purchase, while a balance of 400
                    // logs a failed event and opens the recharge dialog with this item.
                    if (SingletonUserInfo.getInstance().walletBalance.toLong() >= wardrobeData.coins.toLong()) {
                        purchaseWardrobeItem()

                    } else {
                        MoEngageUtil.actionEventPurchase(null,wardrobeData._id,
                            wardrobeData.name?:"",
                            wardrobeData.coins,"Failed","Not Enough Balance")
                        Utils.showRechargeDialogWardrobe(context,wardrobeData)

                    }
                }
            }
        }
    }

    /**
     * Checks the fields one at a time and stops at the first failure, so only one error is shown
     * per tap. Name, phone and email are checked; address and pincode are not checked here.
     */
    private fun isValid(): Boolean {
        if (TextUtils.isEmpty(etName.text.trim())) {
            TextViewUtils.setErrorText(etName, "Name must not be empty", true)
            return false
        } else if (!etName.text.trim().toString().matches("^[a-zA-Z0-9.? ]*".toRegex())) {
            TextViewUtils.setErrorText(etName, "Invalid Name", true)
            return false
        } else if (TextUtils.isEmpty(etPhone.text.trim())) {
            Toast.makeText(context, "Phone must not be empty", Toast.LENGTH_SHORT).show()
            return false
        } else if (!etPhone.text.trim().toString().matches("((\\d){7,15})".toRegex())) {
            TextViewUtils.setErrorText(etPhone, "Mobile number should contain 10 digits", true)
            return false
        } else if (TextUtils.isEmpty(etEmail.text.trim())) {
            Toast.makeText(context, "Email must not be empty", Toast.LENGTH_SHORT).show()
            return false
        } else if (!Utils.isValidEmail(etEmail.text.trim().toString())) {
            TextViewUtils.setErrorText(etEmail, "Invalid email", true)
            return false
        }
        return true
    }

    /**
     * Builds the form from trimmed field values and sends it with the stored auth token, which
     * defaults to an empty string. The response handling chooses between four outcomes: null body,
     * error flag, status 200 or any other status. Each outcome shows a message or dialog and
     * reports an event.
     */
    private fun purchaseWardrobeItem() {
        val map: MutableMap<String, String> = HashMap()
        map["artist_id"] = "ARTIST_ID_PLACEHOLDER"
        map["product_id"] = wardrobeData._id
        map["platform"] = "android"
        map["v"] = "1.4.2"
        map["ip"] = GetIpAddressOfNetwork(context).getIPaddress()
        map["delivery_name"] = etName.text.toString().trim()
        map["delivery_address"] = etAddress.text.toString().trim()
        map["delivery_pincode"] = etPincode.text.toString().trim()
        // The dial code text and the phone are joined with no separator. For example, "+91" and
        // "9876543210" give "+919876543210".
        map["delivery_mobile"] =
            tv_phone_code.text.toString() + etPhone.text.toString().trim()
        // The email is lowercased before it is sent.
        map["delivery_email"] = etEmail.text.toString().toLowerCase().trim()
        // Comes from the radio group listener, not from reading the buttons at send time.
        map["delivery_place"] = deliveryPlace

        PostApiClient.get().purchaseWardrobeItem(
            PPSharedPreference.getInstance().getSharedPreferences()
                .getString("auth_token", ""), "1.4.2", map
        )!!
            .enqueue(object : RestCallBack<WardrobeResponse?>() {
                override fun onResponseSuccess(response: Response<WardrobeResponse?>?) {
                    val purchaseWardrobeItemResponse = response?.body()
                    if (purchaseWardrobeItemResponse != null) {
                        // When the error flag is set, the first entry of error_messages is both
                        // shown and reported.
                        if (purchaseWardrobeItemResponse.error) {
                            Toast.makeText(context,
                                purchaseWardrobeItemResponse.error_messages[0],
                                Toast.LENGTH_SHORT).show()
                            MoEngageUtil.actionWardrobePurchase(
                                wardrobeData.coins,
                                "Failed",
                                purchaseWardrobeItemResponse.error_messages[0]
                            )
                        } else {
                            // Only status_code 200 counts as success. In that case the cached
                            // wallet balance is replaced with the server's coins_after_txn instead
                            // of being reduced locally, so it matches the server.
                            if (purchaseWardrobeItemResponse.status_code == 200) {
                                SingletonUserInfo.getInstance()
                                    .setUpWalletBalance(purchaseWardrobeItemResponse.data.purchase.coins_after_txn)
                                Utils.singleButtonDialogWardrobe(context)
                                MoEngageUtil.actionWardrobePurchase(wardrobeData.coins,
                                    "Success","")
                            } else {
                                Toast.makeText(
                                    context,
                                    purchaseWardrobeItemResponse.message,
                                    Toast.LENGTH_SHORT
                                ).show()
                                MoEngageUtil.actionWardrobePurchase(wardrobeData.coins,
                                    "Failed", "HTTP status code is NOT 200")
                            }
                        }
                    }else{
                        Toast.makeText(context,
                            R.string.str_something_wrong,
                            Toast.LENGTH_SHORT).show()
                        MoEngageUtil.actionWardrobePurchase(wardrobeData.coins,
                            "Failed", "Response body is NULL")
                    }
                }
                // Network or HTTP failures show the generic message and report the code and text
                // together in one event string.
                override fun onResponseFailure(errorCode: Int, msg: String) {
                    Toast.makeText(context,R.string.str_something_wrong,
                        Toast.LENGTH_SHORT).show()

                    MoEngageUtil.actionWardrobePurchase(
                        wardrobeData.coins,
                        "Failed",
                        "Error code: $errorCode, error message: $msg")
                }
            })
    }

    /**
     * Both the disclaimer span and the terms view's own click listener end up here, and a blank
     * URL shows a toast instead of an empty dialog.
     */
    private fun termsClicked() {

        val url: String = SingletonUserInfo.getInstance().termsAndConditionsUrl()
        if (url.isNotBlank()) {
            WebViewDialog(this, url).show()
        } else {
            Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Turns the tail of the disclaimer string into a link that opens the terms dialog.
     */
    private fun setTermsAndConditionsListener() {
        val disclaimerText: String = context!!.resources.getString(R.string.str_disclaimer_wardrobe)
        val disclaimerSpannable = SpannableString(disclaimerText)
        val clickableSpanTerms: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // A tap on the link also makes the view's own click: dropping that pending click
                // leaves one terms dialog, opened through termsClicked and its URL check.
                textView.cancelPendingInputEvents()
                termsClicked()
            }

            // Draws the link in the app's blue colour with an underline so it stands out from the
            // rest of the disclaimer.
            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.color = ContextCompat.getColor(this@WardrobeDetailsActivity, R.color.blue_color)
                textPaint.isUnderlineText = true
            }
        }
        // The last 18 characters of the disclaimer are the clickable terms link
        disclaimerSpannable.setSpan(
            clickableSpanTerms, disclaimerText.length - 18,
            disclaimerText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvTermsConditions.text  = disclaimerSpannable
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // link would not respond.
        tvTermsConditions.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {

        @JvmStatic
        fun launch(callingActivity: Activity, data: WardrobeList) {
            val intent = Intent(callingActivity, WardrobeDetailsActivity::class.java)
            intent.putExtra("data",data)
            callingActivity.startActivity(intent)
        }
    }
}
