/*
 * Builds its layout in code: a title row from the "webTITLE" extra sits above a WebView that loads
 * the "webURL" extra and fills the rest of the screen.
 */
package com.jaltanex.florasaini.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shows the page of the extra "webURL" under a bar titled with "webTITLE". */
public class WebLinkActivity extends RazrActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("webTITLE"));
        // The padding is given in pixels and the text size in sp.
        title.setPadding(32, 32, 32, 32);
        title.setTextSize(18);
        layout.addView(title);
        WebView webView = new WebView(this);
        // With a WebViewClient set, links tapped in the page open inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webURL"));
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
    }
}
