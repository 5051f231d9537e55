/*
 * A started service that owns one MediaPlayer. Each start intent replaces the PlayerState and
 * plays its current file, and the completion listener moves the index on until the last file.
 * Bound activities get a LocalBinder through which they attach themselves, and a toast names each
 * track only while an activity is attached.
 */
package mp3.indirme.programi.v1.player;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import mp3.indirme.programi.v1.R;

/** Plays a PlayerState's files from its index on, the next one on completion. */
public class BackgroundPlayer extends Service {
    public static final String EXTRA_STATE = "state";

    private MediaPlayer mediaPlayer;
    private PlayerState state;
    /**
     * Set through LocalBinder; while it is null, tracks change with no toast.
     */
    private Activity activity;

    /** Keeps the activity that is told which track plays. */
    public class LocalBinder extends Binder {
        public void attach(Activity a) {
            activity = a;
        }

        public void detach(Activity a) {
            if (activity == a) {
                activity = null;
            }
        }
    }

    @Override public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(player -> {
            // Playback stops at the last file: with 3 files, finishing index 2 does nothing.
            if (state.index + 1 < state.files.size()) {
                state.index++;
                play();
            }
        });
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        state = (PlayerState) intent.getSerializableExtra(EXTRA_STATE);
        play();
        // With NOT_STICKY, a service the system kills is not restarted with a null intent, which
        // this method could not read.
        return START_NOT_STICKY;
    }

    private void play() {
        String file = state.files.get(state.index);
        try {
            // reset returns the player to idle, so a new data source can be set whether or not a
            // track was playing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(file);
            // prepare is synchronous and runs on the service's main thread.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // A file that fails to open ends here; start was never called, so completion never
            // fires and later files are not played.
            return;
        }
        if (activity != null) {
            Toast.makeText(activity, getString(R.string.playing, new File(file).getName()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override public IBinder onBind(Intent intent) {
        // Every bind gets a new binder, and all of them write the same activity field, so the last
        // attach wins.
        return new LocalBinder();
    }

    @Override public void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }
}
