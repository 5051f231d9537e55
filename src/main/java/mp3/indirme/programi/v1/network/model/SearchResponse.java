/*
 * Gson target for search and category lists; InfoItemsFragment shows each item's title and
 * downloads from its url.
 */
package mp3.indirme.programi.v1.network.model;

import java.util.List;

public class SearchResponse {
    public List<Item> items;

    public static class Item {
        public String title;
        /** The song's page, which Extractor turns into the media url. */
        public String url;
    }
}
