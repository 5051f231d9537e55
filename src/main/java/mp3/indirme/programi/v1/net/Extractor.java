/*
 * Resolves a page url by asking the server, through a Retrofit client built on the downloader's
 * OkHttpClient; init must run first, or extract fails on a null service.
 */
package mp3.indirme.programi.v1.net;

import io.reactivex.Observable;
import mp3.indirme.programi.v1.api.ApiClient;
import mp3.indirme.programi.v1.api.UrlService;

/** Turns a song's page url into its media url. */
public class Extractor {
    private static UrlService urlService;

    public static void init(Downloader downloader) {
        urlService = ApiClient.retrofit(downloader.client).create(UrlService.class);
    }

    public static Observable<String> extract(String pageUrl) {
        return urlService.fetchUrl(pageUrl).map(response -> response.url);
    }
}
