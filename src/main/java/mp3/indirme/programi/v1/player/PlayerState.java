/*
 * Serializable so it can travel as an intent extra to BackgroundPlayer; index can change because
 * the player moves it on as tracks finish.
 */
package mp3.indirme.programi.v1.player;

import java.io.Serializable;
import java.util.ArrayList;

/** What the player plays: the files and the index of the one playing. */
public class PlayerState implements Serializable {
    public final ArrayList<String> files;
    public int index;

    public PlayerState(ArrayList<String> files, int index) {
        this.files = files;
        this.index = index;
    }
}
