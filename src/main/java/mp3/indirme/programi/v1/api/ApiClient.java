/*
 * Builds the Retrofit setup that every network call goes through: one instance for the base url,
 * with Gson for bodies and RxJava2 so calls return Observables. The search service is exposed for
 * direct use. The completion service is kept private and wrapped by getSuggestions, which parses
 * its raw answer into a list.
 */
package mp3.indirme.programi.v1.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /** The app's server: stubs/server on this machine. */
    public static final String BASE_URL = "http://127.0.0.1:8089/";

    /**
     * Static fields initialize in order, so retrofit must stay above the two services created from
     * it.
     */
    private static final Retrofit retrofit = retrofit(new OkHttpClient());
    public static final SearchService service = retrofit.create(SearchService.class);
    private static final CompleteSearchService completeSearch = retrofit.create(CompleteSearchService.class);

    /**
     * Public so other code can build a client with the same base url and converters but its own
     * OkHttpClient, as Extractor does with the downloader's client.
     */
    public static Retrofit retrofit(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /** Suggestions for a query, from an answer of the form ["query",["s1","s2"]]. */
    public static Observable<List<String>> getSuggestions(String query, String lang) {
        // The first three arguments are fixed values. The body is read raw because the answer is a
        // bare JSON array, which does not map to a Gson model object.
        return completeSearch.completeSearch("firefox", lang, "yt", query)
                .map(body -> {
                    List<String> suggestions = new ArrayList<>();
                    // Element 0 echoes the query and element 1 holds the suggestions, so
                    // ["ab",["abc","abd"]] gives abc, abd. An answer without a second array
                    // element throws inside map, and the subscriber receives that as an error.
                    for (JsonElement suggestion : new Gson().fromJson(body.string(), JsonArray.class).get(1).getAsJsonArray()) {
                        suggestions.add(suggestion.getAsString());
                    }
                    return suggestions;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
