/*
 * Shows a URL in a full-screen, title-less dialog whose only content view is a WebView built in
 * the constructor.
 */
package com.jaltanex.florasaini.utils;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A full-screen dialog showing a web page. */
public class WebViewDialog extends Dialog {

    public WebViewDialog(Context context, String url) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        WebView webView = new WebView(context);
        // Without a WebViewClient, pages the WebView navigates to would be handed to an outside
        // browser; with one, they load inside the dialog.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        setContentView(webView);
    }
}
