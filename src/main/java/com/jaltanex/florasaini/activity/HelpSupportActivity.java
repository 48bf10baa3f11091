/*
 * Collects a help and support query from the user and posts it to the server, with a slide-up list
 * for picking its subject. onCreate reads optional order ids and a capture type from the launching
 * intent. initialisViews then prefills the form, and setClickListeners wires the views and loads
 * the subject map, from the server when online or from a hard-coded fallback. The subject map
 * list_subject is shared by the adapter and the item click handler, which look up a key and a
 * label by the same position. Submitting checks login and fields, fills the shared submitParams
 * map and posts it, and the reply resets part of the form.
 */
package com.jaltanex.florasaini.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jaltanex.florasaini.R;
import com.jaltanex.florasaini.RazrApplication;
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo;
import com.jaltanex.florasaini.models.HelpSupport.CaptureConfigData;
import com.jaltanex.florasaini.models.HelpSupport.HelpSupport;
import com.jaltanex.florasaini.retrofit.PostApiClient;
import com.jaltanex.florasaini.retrofit.RestCallBack;
import com.jaltanex.florasaini.utils.MoEngageUtil;
import com.jaltanex.florasaini.utils.Utils;
import com.razrcorp.customui.CustomFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * this is a help and support activity.
 */
public class HelpSupportActivity extends RazrActivity implements View.OnClickListener {
    private EditText et_name, et_email, et_txnId, et_description;
    private TextView tv_subject, tv_submit, tv_cancel;
    private ListView listView;
    private Context context;
    private RelativeLayout relative_list;
    private ImageView iv_back_arrow;
    private int rootWidth, rootHeight;
    private Typeface type;
    private String TAG = HelpSupportActivity.class.getSimpleName();
    /**
     * captureType holds either the CAPTURE_TYPE extra as given or, once a list row is picked, the
     * key of that row; submit sends it lowercased as capture_type.
     */
    private String captureType = "", ORDER_ID, VENDOR_ORDER_ID;
    private CustomFontTextView tvPrivacyPolicy, tvCallSupport, tvEmailSupport;
    /**
     * Keys are the capture-type codes and values are the labels shown; insertion order is kept, so
     * row position i in the list maps to the i-th entry. The map is replaced whole by
     * setHardCodeCaptureType and by the server reply.
     */
    private LinkedHashMap<String, String> list_subject = new LinkedHashMap<>();
    private String screenName = "Help & Support Screen";

    /**
     * The intent carries no extras; onCreate reads ORDER_ID, VENDOR_ORDER_ID and CAPTURE_TYPE only
     * if they are added to it.
     */
    public static Intent makeIntent() {
        return new Intent(RazrApplication.getAppContext(), HelpSupportActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = HelpSupportActivity.this;
        Utils.setStatusBarColor(HelpSupportActivity.this);
        setContentView(R.layout.activity_help_support);
        // The extras must be read before initialisViews, which uses ORDER_ID, VENDOR_ORDER_ID and
        // captureType to prefill the transaction id and the subject.
        if (getIntent() != null) {
            ORDER_ID = getIntent().getStringExtra("ORDER_ID");
            VENDOR_ORDER_ID = getIntent().getStringExtra("VENDOR_ORDER_ID");
            captureType = getIntent().getStringExtra("CAPTURE_TYPE");
        }
        initialisViews();
        setClickListeners();
        // Screen height is kept for showList and hideList, which position the subject panel
        // against it; setting it after the listeners works because it is only read on clicks.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        rootHeight = displayMetrics.heightPixels;
        rootWidth = displayMetrics.widthPixels;
    }

    private void setClickListeners() {
        tv_submit.setOnClickListener(this);
        tv_subject.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        relative_list.setOnClickListener(this);
        iv_back_arrow.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Label and key are looked up by the same position i in list_subject. With the
                // hard-coded map, i = 1 shows "Transaction" and stores key "transaction", which
                // the case-insensitive checks below still match.
                hideList(relative_list);
                tv_subject.setText(getMapValueByIndex(list_subject, i));
                String selectedCaptureType = getMapKeyByIndex(list_subject, i);
                // Switching to a different subject clears a typed transaction id so it is not sent
                // under the new subject; picking the same subject keeps it.
                if (captureType != null && !captureType.equals(selectedCaptureType)) {
                    et_txnId.setText("");
                }
                captureType = selectedCaptureType;
                if (captureType.equalsIgnoreCase("Transaction")) {
                    MoEngageUtil.actionClicked("Subject_Transaction");
                    et_txnId.setVisibility(View.VISIBLE);
                } else if (captureType.equalsIgnoreCase("Greetings")) {
                    MoEngageUtil.actionClicked("Subject_Greetings");
                    et_txnId.setVisibility(View.VISIBLE);
                } else {
                    MoEngageUtil.actionClicked("Subject_General");
                    et_txnId.setVisibility(View.GONE);
                }

            }
        });

        setPrivacyPolicyListener();
        setCallSupportListener();
        setEmailSupportListener();

        // Offline, the hard-coded subjects are used at once; online, the list gets its adapter
        // only when callHelpCaptureType answers, and that call also falls back to the hard-coded
        // subjects on failure.
        if (Utils.isNetworkAvailable(context)) {
            callHelpCaptureType();
        } else {
            setHardCodeCaptureType();
        }
    }

    /**
     * A new map replaces the field rather than clearing the old one, so the adapter and the click
     * handler both read the same fresh instance.
     */
    private void setHardCodeCaptureType() {
        list_subject = new LinkedHashMap<>();
        list_subject.put("general", "General");
        list_subject.put("transaction", "Transaction");
        list_subject.put("greetings", "Greetings");
        listView.setAdapter(new ListSubjectAdapter(list_subject, context));
    }

    private void setPrivacyPolicyListener() {
        // The span covers the whole text; the LinkMovementMethod set below is what delivers taps
        // to the ClickableSpan, and the transparent highlight stops the tapped text from being
        // tinted.
        SpannableString ss = new SpannableString("Terms & conditions");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = SingletonUserInfo.getInstance().termsAndConditionsUrl();
                if (!url.isEmpty()) {
                    MoEngageUtil.actionClicked("Help_Support_Terms_And_Condition");
                    Utils.openWebView(context, url, "Terms & Conditions");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            // Overrides the default link drawing so the text is blue and underlined; the other
            // three link setups repeat the same style.
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(HelpSupportActivity.this, R.color.blue));
                ds.setUnderlineText(true);
            }
        }, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPrivacyPolicy.setText(ss);
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyPolicy.setHighlightColor(Color.TRANSPARENT);
        // The FAQ link is set up from here, not from setClickListeners.
        setFAQsListener();
    }

    private void setFAQsListener() {
        SpannableString ss = new SpannableString("FAQ's");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = SingletonUserInfo.getInstance().faqUrl();
                if (!url.isEmpty()) {
                    MoEngageUtil.actionClicked("Help_Support_Screen_FAQ");
                    Utils.openWebView(getApplicationContext(), url, "FAQ's");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(HelpSupportActivity.this, R.color.blue));
                ds.setUnderlineText(true);
            }
        }, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tvFAQ = findViewById(R.id.tvFAQ);
        tvFAQ.setText(ss);
        tvFAQ.setMovementMethod(LinkMovementMethod.getInstance());
        tvFAQ.setHighlightColor(Color.TRANSPARENT);
    }

    private void setCallSupportListener() {
        SpannableString ss = new SpannableString("+91 5550000000");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MoEngageUtil.actionClicked("Help_Support_Screen_Payment_Related_Queries_Call");
                Utils.callSupportAction(context);
            }

            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(HelpSupportActivity.this, R.color.blue));
                ds.setUnderlineText(true);
            }
        }, 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvCallSupport.setText(ss);
        tvCallSupport.setMovementMethod(LinkMovementMethod.getInstance());
        tvCallSupport.setHighlightColor(Color.TRANSPARENT);
    }

    private void setEmailSupportListener() {
        SpannableString ss = new SpannableString("info@host1.example");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MoEngageUtil.actionClicked("Help_Support_Screen_Payment_Related_Queries_Email");
                Utils.emailSupportAction(context);
            }

            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(HelpSupportActivity.this, R.color.blue));
                ds.setUnderlineText(true);
            }
        }, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvEmailSupport.setText(ss);
        tvEmailSupport.setMovementMethod(LinkMovementMethod.getInstance());
        tvEmailSupport.setHighlightColor(Color.TRANSPARENT);
    }

    @SuppressLint("NewApi")
    private void initialisViews() {
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        et_name = findViewById(com.florasaini.R.id.et_name);
        et_email = findViewById(com.florasaini.R.id.et_email);
        et_txnId = findViewById(R.id.et_txnId);
        et_description = findViewById(R.id.et_description);
        listView = findViewById(R.id.list_subject);
        tv_subject = findViewById(R.id.tv_subject);
        tv_submit = findViewById(com.florasaini.R.id.tv_submit);
        tv_cancel = findViewById(R.id.tv_cancel);
        iv_back_arrow = findViewById(com.florasaini.R.id.iv_back_arrow);
        relative_list = findViewById(R.id.relative_list);
        // The subject panel starts invisible and only showList makes it visible.
        relative_list.setVisibility(View.INVISIBLE);
        tvCallSupport = findViewById(R.id.tvCallSupport);
        tvEmailSupport = findViewById(R.id.tvEmailSupport);
        // The font is loaded from assets each time the activity is created and applied to the four
        // input fields.
        type = Typeface.createFromAsset(getAssets(), "poppins.ttf");

        et_name.setTypeface(type);
        et_email.setTypeface(type);
        et_txnId.setTypeface(type);
        et_description.setTypeface(type);

        // Logged-in users with stored details get name and email filled in and locked against
        // focus. Logged-in users without details get both fields editable. For users who are not
        // logged in, focusability is left as the layout sets it.
        if (SingletonUserInfo.getInstance().isUserLoggedIn()) {
            if (SingletonUserInfo.getInstance().getUserDetails() != null) {
                et_email.setText(SingletonUserInfo.getInstance().getUserDetails().email != null ? SingletonUserInfo.getInstance().getUserDetails().email : "");
                if (SingletonUserInfo.getInstance().getUserDetails().first_name != null && SingletonUserInfo.getInstance().getUserDetails().first_name.length() > 0) {
                    // The name is the first name plus a space and the last name when there is one;
                    // first "Ana" with a null last name gives "Ana". An empty or null first name
                    // leaves the field untouched.
                    et_name.setText(SingletonUserInfo.getInstance().getUserDetails().first_name
                            .concat((SingletonUserInfo.getInstance().getUserDetails().last_name != null ? " " + SingletonUserInfo.getInstance().getUserDetails().last_name : "")));
                }
                et_email.setFocusable(false);
                et_name.setFocusable(false);
            } else {
                et_email.setFocusable(true);
                et_name.setFocusable(true);
            }
        }

        // When both ids are present, the vendor order id is set second, so it is what the field
        // shows.
        if (ORDER_ID != null) {
            et_txnId.setVisibility(View.VISIBLE);
            et_txnId.setText(ORDER_ID);
        }
        if (VENDOR_ORDER_ID != null) {
            et_txnId.setVisibility(View.VISIBLE);
            et_txnId.setText(VENDOR_ORDER_ID);
        }
        // A CAPTURE_TYPE extra is shown as the subject label as given; without one, either order
        // id selects the transaction subject. With neither, captureType stays null or empty, and
        // isFieldsEmpty rejects the submit until a subject is picked.
        if (captureType != null && !captureType.isEmpty()) {
            tv_subject.setText(captureType);
        } else {
            if (ORDER_ID != null || VENDOR_ORDER_ID != null) {
                tv_subject.setText("Transaction");
                captureType = "Transaction";
            }
        }
    }

    /**
     * this method is used to test the validation of all the required information entered by the user.
     * if any information is not present then this method will return true.
     *
     * @return a boolean value
     */
    private boolean isFieldsEmpty() {
        // Each failing check prepends its field name, so the last failing field comes first: an
        // empty name and an empty description with a valid email give "Description Name field
        // should not be empty!".
        boolean flag = false;
        String message = "field should not be empty!";
        // check whether the fields are empty or not. if the field is found empty, then add the name of that field to a string and set flag to true.
        if (et_name.getText().toString().trim().equals("")) {
            flag = true;
            message = "Name " + message;
        }

        if (et_email.getText().toString().trim().equals("")) {
            flag = true;
            message = "Email " + message;
        }

        // A failed email format check replaces the whole message built so far with the
        // invalid-email text; later description and subject failures are still prepended to it.
        if (!Utils.isValidEmail(et_email.getText().toString().trim())) {
            flag = true;
            message = context.getResources().getString(R.string.msg_invalid_email);
        }

        if (et_description.getText().toString().trim().equals("")) {
            flag = true;
            message = "Description " + message;
        }

        // Subject is flagged when captureType is null (no extra and nothing picked) or empty.
        if (captureType == null || captureType.length() == 0) {
            flag = true;
            message = "Subject " + message;
        }
        if (flag == true) {
            // if fields are empty, show a toast indicating the fields which are empty.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * this class is used to display the sub category list.
     */
    public class ListSubjectAdapter extends BaseAdapter {

        /**
         * Holds the map passed in, so the adapter shows whatever list_subject held when the
         * adapter was built.
         */
        private Context context;
        private LinkedHashMap<String, String> list;

        public ListSubjectAdapter(LinkedHashMap<String, String> list, Context c) {
            this.list = list;
            context = c;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the label, not the key; it uses the same position lookup as the click
            // handler, so both agree on order.
            return getMapValueByIndex(list, i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on each call and the recycled view is not reused.
            view = getLayoutInflater().inflate(R.layout.item_subject_list, null, false);
            final TextView tv_subject = view.findViewById(R.id.tv_item_subject);
            tv_subject.setText(getMapValueByIndex(list, i));
            return view;
        }
    }

    //show list
    private void showList(final View panel) {
        // The panel is made visible first so the slide can be seen. Its top then moves to
        // rootHeight minus its own height, which puts its bottom edge at the screen height
        // measured in onCreate.
        panel.setVisibility(View.VISIBLE);
        panel.animate()
                .y(rootHeight - panel.getHeight())
                .setDuration(300)
                .start();
    }

    //hide list
    private void hideList(final View panel) {

        // Slides the panel down until its top sits at rootHeight, below the screen, and hides it
        // only when the 300 ms animation ends; hiding it first would cut the slide off.
        panel.animate()
                .y(rootHeight)
                .setDuration(300)
                .withEndAction(new Runnable() {     // add a run method to hide the view.
                    @Override
                    public void run() {
                        panel.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open subject panel; only a second press leaves the screen.
        if (relative_list.getVisibility() == View.VISIBLE) {
            hideList(relative_list);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_subject:
                // The keyboard is hidden before the panel slides up so it does not cover the list.
                hideKeyboard();
                showList(relative_list);
                break;
            case R.id.tv_cancel:
                hideList(relative_list);
                break;
            case R.id.relative_list:
                hideList(relative_list);
                break;
            case com.florasaini.R.id.tv_submit:
                onSubmitClicked();
                break;
            case com.florasaini.R.id.iv_back_arrow:
                onBackPressed();
                break;
        }
    }

    private void onSubmitClicked() {
        // Checks run in order: login, then required fields, then the transaction id for a
        // transaction subject; submitParams is filled only after all of them pass.
        if (!SingletonUserInfo.getInstance().isUserLoggedIn()) {
            Utils.showNotLoggedInDialog(context);
        } else {
            // Passing isFieldsEmpty guarantees captureType is non-null and non-empty, which the
            // toLowerCase call for capture_type below relies on.
            if (isFieldsEmpty()) {
                MoEngageUtil.actionClicked("Help_Support_Submit: FieldEmpty");
            } else {
                // This check reads the shown label, not captureType, so it applies whenever the
                // label reads "Transaction", whatever key is stored.
                if (tv_subject.getText().toString().equalsIgnoreCase("Transaction")
                        && et_txnId.getText().toString().trim().length() == 0) {
                    MoEngageUtil.actionClicked("Help_Support_Submit: Txn id FieldEmpty");
                    Toast.makeText(context, "Transaction Id field is empty", Toast.LENGTH_SHORT).show();
                    et_txnId.setText("");
                    return;
                }

                // submitParams is a field; the transaction ids of an earlier submit are dropped
                // below when this subject is not Transaction. The callbacks read capture_type from
                // it for analytics.
                submitParams.put("capture_type", captureType.toLowerCase());
                submitParams.put("name", et_name.getText().toString().trim());
                submitParams.put("email", et_email.getText().toString().trim());
                submitParams.put("description", et_description.getText().toString().trim());
                // Launched with only VENDOR_ORDER_ID and the field holding "V9", both
                // vendor_order_id and order_id are sent as "V9". Launched with no ids, only
                // order_id is sent, taken from the typed text.
                if (tv_subject.getText().toString().equalsIgnoreCase("Transaction")) {
                    if (VENDOR_ORDER_ID != null)
                        submitParams.put("vendor_order_id", "" + et_txnId.getText().toString());
                    if (ORDER_ID != null)
                        submitParams.put("order_id", "" + et_txnId.getText().toString());
                    else if (et_txnId.getText().toString().length() > 0)
                        submitParams.put("order_id", "" + et_txnId.getText().toString());
                } else {
                    submitParams.remove("vendor_order_id");
                    submitParams.remove("order_id");
                }
                // Offline submits are not queued; the filled submitParams stays in the field until
                // the next attempt overwrites it.
                if (Utils.isNetworkAvailable(context)) {
                    MoEngageUtil.actionClicked("Help_Support_Submit");
                    callHelpSupportApi(submitParams);
                } else {
                    MoEngageUtil.actionClicked("Help_Support_Submit: No internet");
                    Utils.sendEventGA(screenName, "Query : " + submitParams.get("capture_type"), "No Internet");
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    HashMap<String, String> submitParams = new HashMap<>();

    /**
     * The same submitParams map is read again by both callbacks for the analytics label, so its
     * capture_type should not change before the reply arrives.
     */
    private void callHelpSupportApi(HashMap<String, String> map) {
        Call<HelpSupport> call = PostApiClient.get().postHelpSupport(map, "1.4.2");
        call.enqueue(new RestCallBack<HelpSupport>() {
            @Override
            public void onResponseSuccess(Response<HelpSupport> response) {
                if (response.body() != null) {
                    Utils.sendEventGA(screenName, "Query : " + submitParams.get("capture_type"), "Success : " + response.body().message);
                    Log.d("HelpSupport", "onResponseSuccess: " + response.body());
                    // On success, the subject label, description and transaction id are reset and
                    // the id field is hidden. captureType, name, email and submitParams keep their
                    // values, so an immediate resubmit passes the subject check with the previous
                    // subject.
                    tv_subject.setText("Select Subject");
                    et_description.setText("");
                    et_txnId.setText("");
                    et_txnId.setVisibility(View.GONE);
                    Utils.singleDialog(context, response.body().message);
                } else {
                    Utils.sendEventGA(screenName, "Query : " + submitParams.get("capture_type"), "Success Error : Response Null");
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(int errorStatus, String errorMessage) {
                Utils.sendEventGA(screenName, "Query : " + submitParams.get("capture_type"), "Failed : " + errorMessage);
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A non-null body replaces list_subject with the server's capture_types map and rebuilds the
     * adapter; a null body or a failure falls back to setHardCodeCaptureType.
     */
    private void callHelpCaptureType() {
        Call<CaptureConfigData> call = PostApiClient.get().getCaptureType("1.4.2");
        call.enqueue(new RestCallBack<CaptureConfigData>() {
            @Override
            public void onResponseSuccess(Response<CaptureConfigData> response) {
                if (response.body() != null) {
                    list_subject = response.body().data.capture_types;
                    listView.setAdapter(new ListSubjectAdapter(list_subject, context));
                } else {
                    setHardCodeCaptureType();
                }
            }

            @Override
            public void onResponseFailure(int errorStatus, String errorMessage) {
                setHardCodeCaptureType();
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }


    final String transactionSubject = "Transaction";
    final String generalSubject = "General";
    final String greetingsSubject = "Greetings";

    /**
     * Acts only when some view has focus, since the window token comes from the focused view.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Method to get map value by index
     * we will get all map values & then we will get particular value from index
     *
     * @param map :: passing map
     * @param idx :: passing index which you want to get value
     * @return :: returning map value for spesific index
     */
    public String getMapValueByIndex(LinkedHashMap map, int idx) {
        // All values are copied into a new list on each call, so a lookup is linear in the map
        // size; an index outside the map throws IndexOutOfBoundsException from ArrayList.get.
        return (String) new ArrayList(map.values()).get(idx);
    }

    /**
     * Method to get map key by index
     * we will get all map keys & then we will get particular key from index
     *
     * @param map :: passing map
     * @param idx :: passing index which you want to get key
     * @return :: returning key for spesific index
     */
    public String getMapKeyByIndex(LinkedHashMap map, int idx) {
        // Follows the same pattern over the keys; because list_subject keeps insertion order, key
        // i and value i belong to the same entry.
        return (String) new ArrayList(map.keySet()).get(idx);
    }
}
