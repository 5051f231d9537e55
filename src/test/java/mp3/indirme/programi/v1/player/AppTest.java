package mp3.indirme.programi.v1.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mp3.indirme.programi.v1.AppSettings;
import mp3.indirme.programi.v1.EntryActivity;
import mp3.indirme.programi.v1.R;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static Server server;

    @BeforeClass public static void startServer() throws Exception {
        server = new Server(8089, "stubs/server/data.json");
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    @Before public void reset() {
        AppSettings.getInstance().offline = false;
        AppSettings.getInstance().serverConfig = null;
        AppSettings.getInstance().initialized = false;
        AppSettings.getInstance().playerState = null;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Follows EntryActivity to MainActivity, as the app starts. */
    static MainActivity start() throws InterruptedException {
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        await(entry::isFinishing);
        Intent main = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    static List<String> drawer(Activity activity) {
        return rows(activity.findViewById(R.id.menu_list));
    }

    static List<String> songs(Activity activity) {
        return rows(activity.findViewById(R.id.list));
    }

    @Test public void startsOnlineWithDrawerAndFirstCategory() throws Exception {
        MainActivity activity = start();
        assertEquals(List.of("Home", "Lists", "Musics", "All musics", "Rate", "Contact", "Privacy policy", "Buy monthly", "Buy one time"), drawer(activity));
        assertEquals("Pop", activity.getTitle());
        await(() -> songs(activity).size() == 3);
        assertEquals(List.of("Love Story", "Lovely Day", "Summer Nights"), songs(activity));
    }
}
