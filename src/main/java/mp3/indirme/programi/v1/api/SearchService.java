/*
 * Retrofit interface for the app's backend. GET calls cover search, list and the rating config,
 * and form-encoded POSTs send rating feedback and the main request. Each call returns an RxJava
 * Observable that emits the parsed response model.
 */
package mp3.indirme.programi.v1.api;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import mp3.indirme.programi.v1.network.model.MainResponse;
import mp3.indirme.programi.v1.network.model.RatingResponse;
import mp3.indirme.programi.v1.network.model.SearchResponse;

public interface SearchService {

    @GET("search" )
    Observable<SearchResponse>
    search(@Query("q" ) String search
    );

    @GET("rating" )
    Observable<RatingResponse> getRatingConfig(
            @Query("hlang") String language  );

    @POST("rating" )
    @FormUrlEncoded
    Observable<RatingResponse> postRating(
            @Query("hlang") String language,
            @Field("type") int type,
            @Field("message" ) String message);

    @GET("list" )
    Observable<SearchResponse>
    getList(@Query("q") String query);

    /**
     * Time and the three version numbers go as query parameters, and the request string is sent as
     * the single form field CSTx56.
     */
    @POST("main" )
    @FormUrlEncoded
    Observable<MainResponse> postMain(
            @Query("hlang") String language,
            @Query("time") long time ,
            @Query("version") int version ,
            @Query("api_version") int api_version ,
            @Query("device_version") int device_version ,
            @Field("CSTx56" ) String request);

}
