/*
 * Retrofit request definitions, each returning a Call that runs only when executed or enqueued.
 * Single results come back as ShopBean and lists as ShopListBean, converted by the service's JSON
 * converter.
 */
package com.syvaren.help;

import com.syvaren.help.contract.ShopBean;
import com.syvaren.help.contract.ShopListBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

/**
 * The shop service (base address SP "shopApi"): login, the user's profile, chats, messages,
 * templates and uploads.
 */
public interface DataService {

    /**
     * The body is sent as given, so the caller builds the RequestBody and sets its media type.
     */
    @POST("api/login")
    Call<ShopBean> getLoginMrResult(@Body RequestBody body);

    /**
     * Takes no parameters; when the service is built by RetrofitBuilder, the Authorization header
     * identifies the user.
     */
    @GET("api/user")
    Call<ShopBean> getGetProResult();

    /**
     * Every map entry becomes a query parameter; Retrofit rejects a null key or value with
     * IllegalArgumentException.
     */
    @GET("api/template/list")
    Call<ShopListBean> getTelistResult(@QueryMap Map<String, Object> map);

    @GET("api/chat")
    Call<ShopBean> getChatResult(@QueryMap Map<String, Object> map);

    @GET("api/message/list")
    Call<ShopListBean> getMsResult(@QueryMap Map<String, Object> map);

    @POST("api/chat/open")
    Call<ShopBean> getOpenResult(@Body RequestBody body);

    @POST("api/message/send")
    Call<ShopBean> getMsSendResult(@Body RequestBody body);

    @POST("api/template/send")
    Call<ShopBean> getsendModeResult(@Body RequestBody body);

    @POST("api/message/delete")
    Call<ShopBean> getDeleteMuResult(@Body RequestBody body);

    @POST("api/message/read")
    Call<ShopBean> getReadFlagResult(@Body RequestBody body);

    /**
     * Multipart with one part: the caller builds the MultipartBody.Part with its form name, file
     * name and body.
     */
    @Multipart
    @POST("api/upload/image")
    Call<ShopBean> getSendImgResult(@Part MultipartBody.Part file);

    @Multipart
    @POST("api/upload/audio")
    Call<ShopBean> getSendAudioResult(@Part MultipartBody.Part file);

    @Multipart
    @POST("api/upload/video")
    Call<ShopBean> getSendVideoResult(@Part MultipartBody.Part file);

    @Multipart
    @POST("api/upload/thumb")
    Call<ShopBean> getSendThumbResult(@Part MultipartBody.Part file);
}
