/*
 * Builds a new Retrofit client for API on each call to Apiku, with basic logging, fixed timeouts,
 * no response cache and Gson conversion of JSON replies. Each call creates its own OkHttp client,
 * so a caller that wants to reuse connections must keep the returned API.
 */
package com.garnoro.poltekkes.api;

import com.garnoro.poltekkes.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {


    public static API Apiku() {

        // Request bodies carry tokens and passwords, so only request lines are logged
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder clientbuilder = new OkHttpClient.Builder();
        // A short connect timeout fails fast when the server is unreachable, while reads get 30
        // seconds for slow replies. Either timeout reaches the caller's onFailure.
        clientbuilder.connectTimeout(5, TimeUnit.SECONDS);
        clientbuilder.writeTimeout(10, TimeUnit.SECONDS);
        clientbuilder.readTimeout(30, TimeUnit.SECONDS);
        clientbuilder.addInterceptor(httpLoggingInterceptor);
        // With no disk cache, every request goes to the network.
        clientbuilder.cache(null);
        OkHttpClient okhttp = clientbuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okhttp)
                .build();
        return retrofit.create(API.class);
    }

}
