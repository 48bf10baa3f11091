/*
 * Static helpers shared by the screens: dialogs and toasts, intents that open the web view, dialer
 * or mail app, input and network checks, date and text formatting, and analytics events logged
 * through RazrApplication.mFirebaseAnalytics. The short singleBtnMsgDialog overloads fill in an
 * empty title, an OK button or no listener, and end in the five-argument one. mContext and
 * lastClickTime are static state shared by every caller, and getDeviceId needs mContext assigned
 * before it runs.
 */
package com.jaltanex.florasaini.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jaltanex.florasaini.R;
import com.jaltanex.florasaini.RazrApplication;
import com.jaltanex.florasaini.activity.ActivityPurchaseCoins;
import com.jaltanex.florasaini.activity.WebLinkActivity;
import com.jaltanex.florasaini.interfaces.OnActionCompleted;
import com.jaltanex.florasaini.models.MsgType;
import com.jaltanex.florasaini.models.WardrobeList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Shared helpers of the screens: dialogs, toasts, checks, formats and analytics. */
public class Utils {

    /**
     * Read only by getDeviceId, so it must hold a context before that call.
     */
    public static Context mContext;
    /** The zone of the backend's dates and times, which are Indian (IST). */
    public static TimeZone istTimeZone = TimeZone.getTimeZone("Asia/Kolkata");
    /**
     * Time of the previous isDoubleClick call in elapsedRealtime milliseconds, shared by every
     * caller and starting at 0.
     */
    private static long lastClickTime;

    public static void setStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both end in false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Opens the address in WebLinkActivity, from any context. */
    public static void openWebView(Context context, String url, String title) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as LinkSpan's, start the
        // screen. The address and title travel as the extras "webURL" and "webTITLE".
        context.startActivity(new Intent(context, WebLinkActivity.class)
                .putExtra("webURL", url).putExtra("webTITLE", title).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void callSupportAction(Context context) {
        Uri number = Uri.parse("tel:" + context.getString(R.string.support_phone));
        // ACTION_DIAL only puts the number into the dialer; the fan still places the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, number).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void emailSupportAction(Context context) {
        // ACTION_SENDTO with a mailto address is offered only to apps that handle mail.
        Uri address = Uri.parse("mailto:" + context.getString(R.string.support_email));
        context.startActivity(new Intent(Intent.ACTION_SENDTO, address).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void showNotLoggedInDialog(Context context) {
        singleBtnMsgDialog(context, context.getString(R.string.msg_not_logged_in));
    }

    public static void singleDialog(Context context, String message) {
        singleBtnMsgDialog(context, message);
    }

    public static void singleBtnMsgDialog(Context context, String message) {
        singleBtnMsgDialog(context, "", message, "OK", null);
    }

    public static void singleBtnMsgDialog(Context context, String title, String message, String button) {
        singleBtnMsgDialog(context, title, message, button, null);
    }

    /** A one-button dialog; the button closes it and tells the listener, if any. */
    public static void singleBtnMsgDialog(Context context, String title, String message, String button,
                                          OnActionCompleted listener) {
        // setCancelable(false) stops back and outside taps from closing it, so the button is the
        // only way out. A null message reaches the listener as "".
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(button, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) listener.actionCompleted(MsgType.SUCCESS, message == null ? "" : message);
                }).show();
    }

    public static void showMessageInAlertDialog(String tag, Context context, String title, String message,
                                                boolean cancelable, boolean showOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(cancelable);
        if (showOk) builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /** Too few coins for a purchase: Recharge opens the coin purchase screen. */
    public static void AlertDialogRechargeCoins(Context context, String title, String message, String hint) {
        // The message and hint are joined by a line break. Cancel has no listener, so it only
        // closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message + "\n" + hint)
                .setPositiveButton("Recharge", (dialog, which) ->
                        context.startActivity(new Intent(context, ActivityPurchaseCoins.class)))
                .setNegativeButton("Cancel", null).show();
    }

    public static void showRechargeDialogWardrobe(Context context, WardrobeList item) {
        // With coins "50" and name "Scarf", the text reads "You need 50 coins to buy Scarf." with
        // the hint on the next line.
        AlertDialogRechargeCoins(context, "Not Enough Coins",
                "You need " + item.coins + " coins to buy " + item.name + ".", "Please recharge and try again");
    }

    public static void singleButtonDialogWardrobe(Context context) {
        singleBtnMsgDialog(context, "Order placed", context.getString(R.string.msg_wardrobe_purchased), "OK");
    }

    public static void displayErrorToast(Context context, List<String> errors, int duration) {
        // Each error gets its own line; a null list shows an empty toast.
        showToastMsg(context, errors == null ? "" : TextUtils.join("\n", errors), duration);
    }

    public static void showToastMsg(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showCustomToast(Context context, String message) {
        showToastMsg(context, message, Toast.LENGTH_SHORT);
    }

    public static void showPhoto(Context context, String url) {
        // A full-screen black dialog whose only view is the image. Tapping the image closes it,
        // and Glide fills the image once it has loaded.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(context);
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(image);
        Glide.with(context).load(url).into(image);
        dialog.show();
    }

    public static void hideSoftKeyboard(Fragment fragment, boolean clearFocus) {
        Activity activity = fragment.getActivity();
        View focused = activity == null ? null : activity.getCurrentFocus();
        // There is nothing to hide when the fragment has no activity or no view has focus.
        if (focused == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        if (clearFocus) focused.clearFocus();
    }

    public static void setFirebaseAndGA(String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        // Needs RazrApplication.mFirebaseAnalytics assigned before the first call.
        RazrApplication.mFirebaseAnalytics.logEvent("screen_view", params);
    }

    public static void sendEventGA(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);
        RazrApplication.mFirebaseAnalytics.logEvent("app_event", params);
    }

    public static int getPercentage(int part, int total) {
        // Integer division truncates, so 1 of 3 gives 33 and 2 of 3 gives 66. A total of 0 throws
        // ArithmeticException, and part * 100 overflows int once part passes about 21 million.
        return part * 100 / total;
    }

    public static CharSequence getSpanString(String text, float relativeSize, boolean bold, int color) {
        SpannableString span = new SpannableString(text);
        // Each span covers the whole text. color is a colour value, not a resource id, since
        // ForegroundColorSpan uses it as given.
        span.setSpan(new RelativeSizeSpan(relativeSize), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** True when called again within a second of the last call: the second tap of a double tap. */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: calls at 5000 ms and 5600 ms differ by 600 < 1000, so the second returns true;
        // a third at 7000 ms differs by 1400, so it returns false. The time is saved on every
        // call, so a run of taps each within a second of the last keeps returning true.
        boolean isDouble = now - lastClickTime < 1000;
        lastClickTime = now;
        return isDouble;
    }

    /** Re-formats a date; a date that does not parse is handed back as given. */
    public static String formatDateFromDateString(String inputFormat, String outputFormat, String date) {
        try {
            // Parsing and formatting both use the device's default zone, so the clock time carries
            // over unshifted; for example, "HH:mm" to "hh:mm a" turns "18:30" into "06:30 PM". A
            // null date throws NullPointerException in parse and comes back as null.
            return new SimpleDateFormat(outputFormat, Locale.ENGLISH)
                    .format(new SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** "16th Dec 2026, 06:30 PM" gives "16 Dec 2026, 06:30 PM". */
    public static String removeOrdinals(String date) {
        // $1 keeps the digits and drops only the suffix. The \b requires the suffix to end a word,
        // so "5thx" is left as it is.
        return date.replaceAll("(\\d+)(st|nd|rd|th)\\b", "$1");
    }

    public static List<String> getCountryList(Context context) {
        // Arrays.asList returns a fixed-size list backed by the resource array, so add and remove
        // throw. CountryCustomDialog reads each entry as "name,dial code".
        return Arrays.asList(context.getResources().getStringArray(R.array.country_list));
    }

    public static String getDeviceId() {
        // ANDROID_ID is read through mContext's ContentResolver.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
