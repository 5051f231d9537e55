/*
 * Starts BackgroundPlayer with the state as a serializable extra. A started service keeps playing
 * apart from any activity binding, and each call replaces whatever it was playing.
 */
package mp3.indirme.programi.v1.helpers;

import android.app.Activity;
import android.content.Intent;

import mp3.indirme.programi.v1.player.BackgroundPlayer;
import mp3.indirme.programi.v1.player.PlayerState;

public class PlayerLauncher {
    public static void launch(PlayerState state, Activity activity) {
        activity.startService(new Intent(activity, BackgroundPlayer.class).putExtra(BackgroundPlayer.EXTRA_STATE, state));
    }
}
