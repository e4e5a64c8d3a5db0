/*
 * Declares the Retrofit endpoints of the attendance backend, each a POST relative to the base URL
 * set in RestAdapter. All but one send form-encoded fields, most beginning with the session token;
 * uploadMultipleFilesDynamic sends multipart parts instead. Each method returns a Call that the
 * caller must execute or enqueue, and Gson parses the JSON reply into the named Callback model.
 */
package com.garnoro.poltekkes.api;

import com.garnoro.poltekkes.api.callbacks.CallbackAbsen;
import com.garnoro.poltekkes.api.callbacks.CallbackAbsensi;
import com.garnoro.poltekkes.api.callbacks.CallbackAccount;
import com.garnoro.poltekkes.api.callbacks.CallbackPost;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface API {

    String AGENT = "User-Agent:Simapel";



    String SECURITY =  "Security:com.garnoro.poltekkes";

    /**
     * max-age=0 asks intermediate caches for a fresh response instead of a stored copy.
     */
    String CACHE = "Cache-Control: max-age=0";

    @Headers({CACHE,AGENT,SECURITY})
    @FormUrlEncoded
    @POST("login.php")
    Call<CallbackAccount> get_login(@Field("username") String username,
                                    @Field("password") String password);

    @Headers({CACHE,AGENT,SECURITY})
    @FormUrlEncoded
    @POST("list_pegawai.php")
    Call<CallbackAbsensi> get_pegawai(@Field("token") String token,
                                      @Field("dept") String dept,
                                      @Field("apel") String apel);

    @Headers({CACHE,AGENT,SECURITY})
    @FormUrlEncoded
    @POST("list_acara.php")
    Call<CallbackAbsensi> get_acara(@Field("token") String token);

    @Headers({CACHE,AGENT,SECURITY})
    @FormUrlEncoded
    @POST("get_notulen.php")
    Call<CallbackAbsen> get_notulen(@Field("token") String token,
                                    @Field("apel") String apel);

    @Headers({CACHE,AGENT,SECURITY})
    @FormUrlEncoded
    @POST("absen.php")
    Call<CallbackPost> post_absen(@Field("token") String token,
                                  @Field("apel") String apel,
                                  @Field("id_pegawai") String id_pegawai,
                                  @Field("status") String status,
                                  @Field("alasan") String alasan);

    /**
     * Posts to the same post_notulen.php as post_notulen, but text fields go as named parts in
     * partMap and attachments as ready-built parts, so the caller must build each part with its
     * own field name.
     */
    @Multipart
    @Headers({CACHE,AGENT,SECURITY})
    @POST("post_notulen.php")
    Call<CallbackPost> uploadMultipleFilesDynamic(
            @PartMap Map<String, RequestBody> partMap,
            @Part List<MultipartBody.Part> files
    );

    @Headers({CACHE,AGENT,SECURITY})
    @FormUrlEncoded
    @POST("post_notulen.php")
    Call<CallbackPost> post_notulen(@Field("token") String token,
                                  @Field("apel") String id_apel,
                                  @Field("dept") String dept,
                                  @Field("deskripsi") String deskripsi);

}
