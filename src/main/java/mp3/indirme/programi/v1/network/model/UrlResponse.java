/*
 * Gson target for the answer that Extractor reads the media url from.
 */
package mp3.indirme.programi.v1.network.model;

public class UrlResponse {
    public String url;
}
