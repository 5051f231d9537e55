/*
 * Starts the app. It forwards any data uri the launch intent carried, then asks the server for its
 * config in the background. On either an answer or a failure it records the outcome in AppSettings
 * and replaces itself with MainActivity. The request lives in mainDisposable until onDestroy drops
 * it.
 */
package mp3.indirme.programi.v1;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import mp3.indirme.programi.v1.api.ApiClient;
import mp3.indirme.programi.v1.player.MainActivity;

/**
 * Launcher. It opens the value of an opened notification, fetches the server config and goes on
 * to MainActivity, online with the config or offline without it.
 */
public class EntryActivity extends AppCompatActivity {
    private static final int API_VERSION = 1;
    private Disposable mainDisposable;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch with a uri opens it with whatever handles ACTION_VIEW, and this activity still
        // goes on to fetch the config.
        if (getIntent().getData() != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, getIntent().getData()));
        }

        // The request runs on an io thread and delivers on the main thread, so openMain always
        // starts the next screen from the UI thread; the arguments go to the server as given.
        mainDisposable = ApiClient.service.postMain(getString(R.string.lang), System.currentTimeMillis(), 105, API_VERSION, Build.VERSION.SDK_INT, getPackageName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    AppSettings.getInstance().serverConfig = response.config;
                    AppSettings.getInstance().offline = false;
                    openMain();
                }, error -> {
                    // A failed request still opens the main screen, with offline set and
                    // serverConfig left unchanged.
                    AppSettings.getInstance().offline = true;
                    openMain();
                });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish takes the launcher off the back stack, so Back from MainActivity does not come
        // back here.
        finish();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a request still running when the activity goes, so its callbacks do
        // not open MainActivity afterwards.
        mainDisposable.dispose();
    }
}
