/*
 * Holds the one process-wide object whose public fields the activities and fragments read and
 * write to pass state from one screen to another.
 */
package mp3.indirme.programi.v1;

import mp3.indirme.programi.v1.api.models.config.Config;
import mp3.indirme.programi.v1.player.PlayerState;

/** The app's state that its screens share. */
public class AppSettings {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AppSettings instance = new AppSettings();

    /** Set when the server could not be reached at start. */
    public boolean offline;
    /**
     * Only a successful start fills this; after a failed fetch it keeps its earlier value, which
     * is null at first.
     */
    public Config serverConfig;
    /** Set by billing status 0: no ads. */
    public boolean initialized;
    /** A play that waits for the storage permission. */
    public PlayerState playerState;

    public static AppSettings getInstance() {
        return instance;
    }
}
