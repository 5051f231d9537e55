/*
 * Gson target for the server's main answer; EntryActivity reads only its config.
 */
package mp3.indirme.programi.v1.network.model;

import mp3.indirme.programi.v1.api.models.config.Config;

public class MainResponse {
    public Config config;
}
