package com.jaltanex.florasaini.retrofit;

/**
 * The client the posting screens use. The backend has one root URL, so this is ApiClient's.
 */
public class PostApiClient {

    public static API get() {
        return ApiClient.get();
    }

    public static String getRootUrl() {
        return ApiClient.getRootUrl();
    }
}
