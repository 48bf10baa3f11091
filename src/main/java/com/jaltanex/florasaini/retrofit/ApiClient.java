/*
 * A single lazily built Retrofit API object serves every request. get() creates it on first use
 * from the root URL string resource, with Gson converting the JSON bodies. Its callback executor
 * posts each answer to the main looper, so RestCallBack handlers may update views directly.
 */
package com.jaltanex.florasaini.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.jaltanex.florasaini.R;
import com.jaltanex.florasaini.RazrApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend's client. The root URL is the setting R.string.api_root_url; callbacks run on the
 * main thread.
 */
public class ApiClient {

    /**
     * Null until the first get(); after that, every caller shares this one instance.
     */
    private static API api;

    public static String getRootUrl() {
        return RazrApplication.getAppContext().getString(R.string.api_root_url);
    }

    /**
     * synchronized stops two threads that call at once from building two clients.
     */
    public static synchronized API get() {
        if (api == null) {
            // The lambda executor runs each callback on the main thread through a fresh Handler.
            api = new Retrofit.Builder()
                    .baseUrl(getRootUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(API.class);
        }
        return api;
    }
}
