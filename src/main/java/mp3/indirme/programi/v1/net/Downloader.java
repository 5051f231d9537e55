/*
 * A process-wide holder for one OkHttpClient. init builds it and must run before getInstance,
 * which returns null until then; Extractor reuses the same client. download blocks, so callers run
 * it off the main thread.
 */
package mp3.indirme.programi.v1.net;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/** Downloads urls to files with one shared client. */
public class Downloader {
    private static Downloader instance;
    /**
     * Package-private so Extractor can build its Retrofit on this same client.
     */
    final OkHttpClient client;

    private Downloader(OkHttpClient client) {
        this.client = client;
    }

    /** A null builder means a default client. */
    public static Downloader init(OkHttpClient.Builder builder) {
        instance = new Downloader(builder != null ? builder.build() : new OkHttpClient());
        return instance;
    }

    public static Downloader getInstance() {
        return instance;
    }

    public File download(String url, File file) throws IOException {
        // Try-with-resources closes the response, and the sink below, even when writing fails.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx answer throws before the file is opened, so no empty file is left behind.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // Creates any missing folders; the result is not checked, so a failure shows up when
            // the sink opens the file.
            file.getParentFile().mkdirs();
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                // writeAll streams the body into the file without holding it all in memory, and an
                // existing file is overwritten.
                sink.writeAll(response.body().source());
            }
        }
        return file;
    }
}
