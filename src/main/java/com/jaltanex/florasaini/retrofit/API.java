package com.jaltanex.florasaini.retrofit;

import com.jaltanex.florasaini.models.BookingResponse;
import com.jaltanex.florasaini.models.HelpSupport.CaptureConfigData;
import com.jaltanex.florasaini.models.HelpSupport.HelpSupport;
import com.jaltanex.florasaini.models.HomeModel;
import com.jaltanex.florasaini.models.HomePageResponse;
import com.jaltanex.florasaini.models.LoginModel;
import com.jaltanex.florasaini.models.LoginResponse;
import com.jaltanex.florasaini.models.MenuBucket;
import com.jaltanex.florasaini.models.SessionResponse;
import com.jaltanex.florasaini.models.StatusResponse;
import com.jaltanex.florasaini.models.VideoCallSlotsResponse;
import com.jaltanex.florasaini.models.WardrobeResponse;
import com.jaltanex.florasaini.models.agoramodel.AgoraMain;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The backend's calls. The token is the Authorization header, as stored under "auth_token";
 * getVideoCallSlots takes it as the map's "Authorization" entry.
 */
public interface API {

    /** The signed-in fan's profile and wallet, the artist config and the bucket list. */
    @GET("v1/customer/session")
    Call<SessionResponse> getSession(@Header("Authorization") String token, @Query("v") String v);

    @GET("v1/artist/config/capture-types")
    Call<CaptureConfigData> getCaptureType(@Query("v") String v);

    @POST("v1/help/tickets")
    Call<HelpSupport> postHelpSupport(@Body HashMap<String, String> params, @Query("v") String v);

    @GET("v1/wardrobe/products")
    Call<WardrobeResponse> getWardrobeItems(@Query("artist_id") String artistId, @Query("platform") String platform,
                                            @Query("v") String v, @Query("page") int page, @Query("type") String type);

    @POST("v1/wardrobe/purchase")
    Call<WardrobeResponse> purchaseWardrobeItem(@Header("Authorization") String token, @Query("v") String v,
                                                @Body Map<String, String> params);

    @GET("v1/buckets/contents")
    Call<MenuBucket> getBucketContents(@Query("artist_id") String artistId, @Query("platform") String platform,
                                       @Query("bucket_id") String bucketId, @Query("page") int page,
                                       @Query("per_page") int perPage, @Query("v") String v);

    /** The upcoming live events, soonest first. */
    @GET("v1/events/upcoming")
    Call<HomePageResponse> getUpcomingEvent(@Header("Authorization") String token, @Query("artist_id") String artistId,
                                            @Query("v") String v);

    /** data.blocked: whether the fan is blocked from the event ("" for none: not blocked). */
    @GET("v1/events/block-status")
    Call<StatusResponse> getBlockStatus(@Header("Authorization") String token, @Query("customer_id") String customerId,
                                        @Query("event_id") String eventId, @Query("v") String v);

    /** data.live: whether the artist is live now. */
    @GET("v1/artist/live-status")
    Call<StatusResponse> getLiveStatus(@Query("artist_id") String artistId, @Query("v") String v);

    /** The fan's video calls: "page", and "status" ("upcoming": accepted calls not yet over). */
    @GET("v1/videocall/requests")
    Call<LoginResponse> getVideoCallEvents(@Header("Authorization") String token, @QueryMap HashMap<String, String> params);

    @GET("v1/videocall/requests")
    Call<LoginResponse> getVcRequestList(@Header("Authorization") String token, @QueryMap HashMap<String, Object> params);

    /** Free start times ("hh:mm a") for "date" (yyyy-MM-dd) and "duration" (minutes). */
    @GET("v1/videocall/slots")
    Call<VideoCallSlotsResponse> getVideoCallSlots(@QueryMap HashMap<String, Object> params);

    /** Books "date", "time" (a free slot) and "duration"; optional "language_id", "message". */
    @POST("v1/videocall/book")
    Call<BookingResponse> bookVideoCall(@Header("Authorization") String token, @Query("v") String v,
                                        @Body HashMap<String, Object> params);

    /** "status" "rescheduled" (with "date", "time") or "accepted" for the request "_id". */
    @POST("v1/videocall/update")
    Call<LoginModel> rescheduleVc(@Header("Authorization") String token, @Query("v") String v,
                                  @Body HashMap<String, Object> params);

    @GET("v1/videocall/keys")
    Call<AgoraMain> getRTMAuthToken(@Header("Authorization") String token, @Query("id") String id,
                                    @Query("customer_id") String customerId, @Query("artist_id") String artistId,
                                    @Query("platform") String platform, @Query("v") String v);

    /** A raw map: Java callers hand HashMap&lt;String, String&gt;, Kotlin ones HashMap&lt;String, Any&gt;. */
    @POST("v1/videocall/join")
    Call<LoginModel> customerJoinedVc(@Header("Authorization") String token, @Query("v") String v,
                                      @Body HashMap params);

    @POST("v1/videocall/feedback")
    Call<HomeModel> postVcFeedback(@Header("Authorization") String token, @Body HashMap<String, String> params,
                                   @Query("v") String v);
}
