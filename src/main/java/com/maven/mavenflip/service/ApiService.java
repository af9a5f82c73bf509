/*
 * Retrofit interface for the news web service, turned into a client once by
 * MavenFlipApp.getService with a Gson converter, so each answer is parsed into the declared model
 * type. Each method only builds a Call; nothing is sent until the caller enqueues or executes it.
 * Most calls carry the apiKey as a query parameter, and the debug flag goes along as a query value
 * on the listing calls. The POST calls split their data between query, form fields, headers and a
 * JSON body as each endpoint expects.
 */
package com.maven.mavenflip.service;

import com.maven.mavenflip.model.NewLoginPost;
import com.maven.mavenflip.model.User;
import com.maven.noticias.model.Content;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.News;
import com.maven.noticias.model.PredictionResponse;
import com.maven.noticias.model.Radio;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.Url;

/**
 * The news web service. Paths are relative to R.string.urlWebservice; pages are numbered from 1.
 */
public interface ApiService {

    /**
     * Returns the drawer items that Repository stores by their id.
     */
    @GET("menuItems")
    Call<List<DrawerItem>> menuItems(@Query("apiKey") String apiKey, @Query("debug") boolean debug);

    /** urlNewLogin is a full URL. */
    @POST("")
    Call<User> newLogin(@Url String url, @Header("Content-Type") String contentType, @Body NewLoginPost body);

    /**
     * tag is a plain int here, so it is always sent, unlike the nullable tag of newArticles.
     */
    @GET("taggedArticles")
    Call<Content> taggedArticles(@Query("apiKey") String apiKey, @Query("page") int page, @Query("tag") int tag, @Query("debug") boolean debug);

    /** Articles newer than timestamp; a null tag means every tag. */
    @GET("newArticles")
    Call<Content> newArticles(@Query("apiKey") String apiKey, @Query("timestamp") Long timestamp, @Query("tag") Integer tag, @Query("debug") boolean debug);

    /**
     * The token goes as a form field in the body while apiKey stays in the query; the caller
     * supplies the Content-Type header value.
     */
    @FormUrlEncoded
    @POST("authToken")
    Call<User> authToken(@Query("apiKey") String apiKey, @Header("Content-Type") String contentType, @Field("token") String token);

    /**
     * id is an int here, while Repository keys stored articles by a double id.
     */
    @GET("article")
    Call<News> article(@Query("apiKey") String apiKey, @Query("id") int id);

    @GET("articles")
    Call<Content> articles(@Query("apiKey") String apiKey, @Query("page") int page, @Query("debug") boolean debug);

    /** Articles of the tag near lat/lon. */
    @GET("articlesReg")
    Call<Content> articlesReg(@Query("apiKey") String apiKey, @Query("tag") int tag, @Query("page") int page, @Query("lat") String lat, @Query("lon") String lon, @Query("debug") boolean debug);

    /**
     * Called with the text typed so far; the answer type differs from the full search below.
     */
    @GET("predictionResults")
    Call<PredictionResponse> predictionResults(@Query("apiKey") String apiKey, @Query("text") String text);

    @GET("searchResults")
    Call<Content> searchResults(@Query("apiKey") String apiKey, @Query("text") String text);

    /** image is the base64 of the picture; the answer is a map with its url. */
    @FormUrlEncoded
    @POST("uploadImage")
    Call<Object> uploadImage(@Query("apiKey") String apiKey, @Field("token") String token, @Field("image") String image, @Field("filename") String filename);

    /**
     * The list this returns is what MavenFlipApp.setRadios takes for the radio player.
     */
    @GET("radios")
    Call<ArrayList<Radio>> getRadios(@Query("apiKey") String apiKey);

    @GET("labels")
    Call<List<Labels>> labels(@Query("apiKey") String apiKey);

    /**
     * Used by MavenFlipApp.sendRegistrationIdToBackend, which reads only the response code.
     */
    @FormUrlEncoded
    @POST("registerDevice")
    Call<Object> registerDevice(@Query("apiKey") String apiKey, @Field("deviceId") String deviceId);
}
