/*
 * Retrofit interface with one GET to complete/search. It sends client, hl, ds and q as query
 * parameters and emits the response body unparsed.
 */
package mp3.indirme.programi.v1.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CompleteSearchService {

    @GET("complete/search" )
    Observable<ResponseBody>
    completeSearch(
            @Query("client") String client,
            @Query("hl") String hl,
            @Query("ds") String ds,
            @Query("q") String query
    );

}
