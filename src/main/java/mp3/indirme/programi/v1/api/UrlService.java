/*
 * Retrofit interface that GETs a URL supplied at call time through @Url and parses the reply as
 * UrlResponse.
 */
package mp3.indirme.programi.v1.api;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

import mp3.indirme.programi.v1.network.model.UrlResponse;

public interface UrlService {

    @GET()
    Observable<UrlResponse> fetchUrl(@Url String url);

}
