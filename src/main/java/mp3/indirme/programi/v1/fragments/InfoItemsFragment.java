/*
 * Works in two modes, chosen by which constructor ran. With a source, it scans local folders for
 * audio files and plays a tapped one through the background player. Without one, it loads a search
 * or category list from the server, downloads a tapped song, and hands a song's title to
 * MenuEvents on a long press. Network work runs on io threads inside disposables that are cleared
 * when the view goes. Each finished download is counted in the activity's preferences before
 * MainActivity is asked whether to show an ad.
 */
package mp3.indirme.programi.v1.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import mp3.indirme.programi.v1.AppSettings;
import mp3.indirme.programi.v1.R;
import mp3.indirme.programi.v1.api.ApiClient;
import mp3.indirme.programi.v1.events.MenuEvents;
import mp3.indirme.programi.v1.helpers.PlayerLauncher;
import mp3.indirme.programi.v1.net.Downloader;
import mp3.indirme.programi.v1.net.Extractor;
import mp3.indirme.programi.v1.network.model.SearchResponse;
import mp3.indirme.programi.v1.player.MainActivity;
import mp3.indirme.programi.v1.player.PlayerState;
import mp3.indirme.programi.v1.util.Permissions;

/**
 * A list of songs: the server's for a search or a category (a tap downloads, a long press searches
 * the title), or the files on this device (a tap plays).
 */
public class InfoItemsFragment extends Fragment {
    /**
     * Picks the folder to scan: DOWNLOADED reads only the app's folder, and ALL reads the whole
     * Music directory.
     */
    public enum Source { DOWNLOADED, ALL }

    private Source source;
    private String query;
    private String category;
    /**
     * items and files run parallel to the adapter's rows, so a row's position indexes the matching
     * list; only one of the two is filled, depending on the mode.
     */
    private final List<SearchResponse.Item> items = new ArrayList<>();
    private final ArrayList<String> files = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ArrayAdapter<String> adapter;
    private TextView status;

    /** The files on this device: the app's folder, or every audio file under Music. */
    public InfoItemsFragment(Source source) {
        this.source = source;
    }

    /** The server's songs for a search. */
    public InfoItemsFragment(String query) {
        this.query = query;
    }

    /** The server's songs of a category; the name is the screen's title. */
    public InfoItemsFragment(String category, String name) {
        // name is not stored; only the category key reaches the request.
        this.category = category;
    }

    /** The app's folder under the shared Music directory, where downloads go. */
    public static File folder(Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), context.getString(R.string.app_name));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        status = view.findViewById(R.id.status);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(adapter);

        // A null source means one of the server constructors ran.
        if (source == null) {
            list.setOnItemClickListener((parent, item, position, id) -> download(items.get(position)));
            list.setOnItemLongClickListener((parent, item, position, id) -> {
                MenuEvents.searchSelected(items.get(position).title);
                return true;
            });
            // A query, when set, wins; otherwise the category request is made even if category is
            // null too.
            Observable<SearchResponse> songs = query != null ? ApiClient.service.search(query) : ApiClient.service.getList(category);
            disposables.add(songs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                // Each item is added to items and to the adapter in the same order, which keeps
                // tap positions aligned.
                for (SearchResponse.Item item : response.items) {
                    items.add(item);
                    adapter.add(item.title);
                }
                showStatus();
            }, error -> {
                // The status view doubles as the error message here, in place of its empty-list
                // text.
                status.setText(R.string.load_failed);
                status.setVisibility(View.VISIBLE);
            }));
        } else {
            list.setOnItemClickListener((parent, item, position, id) -> play(position));
            // The scan runs on the main thread and goes into subfolders; showStatus follows it so
            // an empty result shows the status text.
            addAudioFiles(source == Source.DOWNLOADED ? folder(inflater.getContext()) : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
            showStatus();
        }
        return view;
    }

    private void showStatus() {
        // Called once loading ends; the status view shows only when no rows were added.
        status.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void addAudioFiles(File dir) {
        File[] children = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder, which ends this branch
        // without adding rows.
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                addAudioFiles(file);
            } else if (file.getName().matches("(?i).+\\.(mp3|m4a|aac|ogg|wav|flac)")) {
                files.add(file.getPath());
                // Strips only the last extension, so live.set.mp3 shows as live.set.
                adapter.add(file.getName().replaceFirst("\\.[^.]+$", ""));
            }
        }
    }

    private void download(SearchResponse.Item item) {
        Activity activity = getActivity();
        // Without storage permission, check asks for it and this tap is dropped; nothing here
        // retries the download.
        if (!Permissions.check(activity, 1)) {
            return;
        }
        // Characters not allowed in file names become underscores, so A/B: C gives A_B_ C.mp3. Two
        // items whose cleaned titles match write to the same file.
        File file = new File(folder(activity), item.title.replaceAll("[\\\\/:*?\"<>|]", "_") + ".mp3");
        // The page url is first resolved to a media url and then fetched into the file, both on an
        // io thread; a failure in either step ends in the toast.
        disposables.add(Extractor.extract(item.url)
                .map(url -> Downloader.getInstance().download(url, file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloaded -> {
                    SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                    // Counts finished downloads in the activity's private preferences, starting
                    // from 0 when the key is absent.
                    prefs.edit().putInt("downloads", prefs.getInt("downloads", 0) + 1).apply();
                    ((MainActivity) activity).maybeShowAd();
                    MenuEvents.openRightDrawer();
                }, error -> Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show()));
    }

    private void play(int position) {
        // The state gets the whole file list plus the tapped position, so playback goes on through
        // the files that follow.
        PlayerState state = new PlayerState(files, position);
        if (Permissions.check(getActivity(), 1)) {
            PlayerLauncher.launch(state, getActivity());
        } else {
            // Parked so the play can run once the permission request that check just sent is
            // answered.
            AppSettings.getInstance().playerState = state;
        }
    }

    @Override public void onDestroyView() {
        // clear disposes any load or download still running and keeps the container reusable if
        // the view is created again.
        disposables.clear();
        super.onDestroyView();
    }
}
