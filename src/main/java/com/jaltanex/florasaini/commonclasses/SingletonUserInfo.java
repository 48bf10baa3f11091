package com.jaltanex.florasaini.commonclasses;

import com.jaltanex.florasaini.models.ArtistConfig;
import com.jaltanex.florasaini.models.BucketDetails;
import com.jaltanex.florasaini.models.SessionResponse;
import com.jaltanex.florasaini.models.UserDetails;

import java.util.List;

/**
 * The signed-in session held in memory: the fan, the wallet balance, the artist's settings and the
 * buckets. The token itself is kept in PPSharedPreference under "auth_token", where the screens
 * also read it.
 */
public class SingletonUserInfo {
    private static final String AUTH_TOKEN = "auth_token";
    private static SingletonUserInfo instance;

    private UserDetails userDetails;
    private String walletBalance;
    private ArtistConfig artistConfig;
    private List<BucketDetails> bucketDataList;

    public static synchronized SingletonUserInfo getInstance() {
        if (instance == null) instance = new SingletonUserInfo();
        return instance;
    }

    /** Keeps what the session answer holds; the coins become the wallet balance. */
    public void setSession(SessionResponse.Data data) {
        userDetails = data.customer;
        walletBalance = data.coins;
        artistConfig = data.artist_config;
        bucketDataList = data.buckets;
    }

    /** Forgets the session held in memory; the stored token stays. */
    public void clear() {
        userDetails = null;
        walletBalance = null;
        artistConfig = null;
        bucketDataList = null;
    }

    /** The stored token as is, "" when none is stored. */
    public String getUserToken() {
        String token = PPSharedPreference.getInstance().getSharedPreferences().getString(AUTH_TOKEN, "");
        return token != null ? token : "";
    }

    public boolean isUserLoggedIn() {
        return !getUserToken().isEmpty() && userDetails != null;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setUpWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    public ArtistConfig getArtistConfig() {
        return artistConfig;
    }

    public List<BucketDetails> getBucketDataList() {
        return bucketDataList;
    }

    /** "" when the artist's settings hold no terms link. */
    public String termsAndConditionsUrl() {
        return artistConfig != null && artistConfig.terms_url != null ? artistConfig.terms_url : "";
    }

    /** "" when the artist's settings hold no FAQ link. */
    public String faqUrl() {
        return artistConfig != null && artistConfig.faq_url != null ? artistConfig.faq_url : "";
    }
}
