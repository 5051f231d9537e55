// Stand-in for the app's server (it can't be had here): a JDK HttpServer on 127.0.0.1 that serves
// every endpoint of api/*Service from a data file. Run: main [port [data file]], by default 8089 and
// stubs/server/data.json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves canned song data over HTTP on the loopback address: the constructor loads a JSON file,
 * keeps its songs array and starts one catch-all context, so every request goes through handle,
 * which routes by path. Search and list results point at /song/N, N being the song's array index,
 * which answers with /media/N.mp3, generated silent audio. Query and body parameters are merged by
 * params, and replies leave through send. Rating posts go to the static posted list, shared by all
 * instances.
 */
public class Server {
    /** The contact and rating messages posted, as "type:message". */
    public static final List<String> posted = new ArrayList<>();
    /**
     * 38 frames of 417 bytes make a 15,846-byte body; at 1152 samples a frame and 44.1 kHz that
     * plays about 0.99 s.
     */
    private static final int FRAME = 417, FRAMES = 38;

    private final JsonObject data;
    private final JsonArray songs;
    private final HttpServer http;

    public Server(int port, String dataFile) throws IOException {
        try (FileReader reader = new FileReader(dataFile)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        songs = data.getAsJsonArray("songs");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        // Started last, after data and songs are set, so no request can see them unset.
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : "stubs/server/data.json");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        // Body parameters are read for every method and, through putAll, override a query
        // parameter of the same name: ?q=a with body q=b searches for b.
        params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        // Result URLs come from the Host header, so they point back at the host and port the
        // client used.
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        // A missing q becomes "", which every title contains, so /search and /complete/search then
        // return all songs, while /list matches only an empty category.
        String q = params.getOrDefault("q", "");
        JsonObject answer = new JsonObject();
        if (path.equals("/search") || path.equals("/list")) {
            JsonArray items = new JsonArray();
            for (int i = 0; i < songs.size(); i++) {
                JsonObject song = songs.get(i).getAsJsonObject();
                String title = song.get("title").getAsString();
                boolean match = path.equals("/search")
                        ? contains(title, q)
                        : song.get("category").getAsString().equals(q);
                if (match) {
                    JsonObject item = new JsonObject();
                    item.addProperty("title", title);
                    item.addProperty("url", base + "/song/" + i);
                    items.add(item);
                }
            }
            answer.add("items", items);
        } else if (path.equals("/complete/search")) {
            JsonArray suggestions = new JsonArray();
            for (int i = 0; i < songs.size(); i++) {
                String title = songs.get(i).getAsJsonObject().get("title").getAsString();
                if (contains(title, q)) {
                    suggestions.add(title);
                }
            }
            JsonArray result = new JsonArray();
            result.add(q);
            result.add(suggestions);
            // This reply is a bare JSON array, [q, [titles]], not an object like the other routes.
            send(exchange, 200, result.toString().getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.equals("/rating")) {
            if (exchange.getRequestMethod().equals("POST")) {
                // A missing type or message is recorded as the text null; the rating block is
                // returned for GET and POST alike.
                posted.add(params.get("type") + ":" + params.get("message"));
            }
            answer.add("rating", data.get("rating"));
        } else if (path.equals("/main") && exchange.getRequestMethod().equals("POST")) {
            answer.add("config", data.get("config"));
        } else if (path.matches("/song/\\d+") && Integer.parseInt(path.substring(6)) < songs.size()) {
            answer.addProperty("url", base + "/media/" + path.substring(6) + ".mp3");
        } else if (path.matches("/media/\\d+\\.mp3")) {
            send(exchange, 200, silentMp3());
            return;
        } else {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** About a second of MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz), silent: their side info is zero. */
    private static byte[] silentMp3() {
        byte[] bytes = new byte[FRAMES * FRAME];
        // Frames start at 0, 417, 834 and so on; only their three header bytes are written, the
        // rest stay zero.
        for (int i = 0; i < bytes.length; i += FRAME) {
            bytes[i] = (byte) 0xFF;
            bytes[i + 1] = (byte) 0xFB;
            bytes[i + 2] = (byte) 0x90;
        }
        return bytes;
    }

    /** The search rule of search and complete/search: the title contains q, in any case. */
    private static boolean contains(String title, String q) {
        return title.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                // A pair without = gets "", and the limit of 2 keeps later = signs in the value,
                // so a=b=c maps a to b=c; a repeated key keeps its last value.
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        // HttpExchange takes -1 for no body, while 0 would announce a chunked body, so empty
        // replies such as the 404 pass -1.
        exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
