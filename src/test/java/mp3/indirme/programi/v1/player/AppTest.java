/*
 * Runs the app end to end under Robolectric against a local test server on port 8089 whose answers
 * come from a JSON file. Before every test, entry() resets the AppSettings singleton and the
 * billing stub's owned set, starts EntryActivity, waits until it forwards to MainActivity, and
 * keeps the fetched config. Tests edit that config before calling main(), so MainActivity starts
 * from the changed values. Helpers run the paused main looper, poll conditions, read list rows and
 * drive dialogs. The server is one static instance, so any test that stops it starts a new one in
 * a finally block for the tests that follow.
 */
package mp3.indirme.programi.v1.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.time.Duration;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import mp3.indirme.programi.v1.AppSettings;
import mp3.indirme.programi.v1.EntryActivity;
import mp3.indirme.programi.v1.PrivacyActivity;
import mp3.indirme.programi.v1.R;
import mp3.indirme.programi.v1.api.models.config.Config;
import mp3.indirme.programi.v1.fragments.InfoItemsFragment;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * A relative path, resolved from the directory the tests run in; restartServer reads it as the
     * base for changed data.
     */
    static final String DATA = "stubs/server/data.json";
    /**
     * Always two permissions in this order, so every grant result array passed to
     * onRequestPermissionsResult below has two entries.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static and replaced by tests that stop or restart it, so it always refers to the server
     * currently bound to port 8089.
     */
    static Server server;
    Application app;
    /**
     * The same object AppSettings holds, not a copy, so a field set here before main() is what the
     * new MainActivity reads.
     */
    Config config;

    @BeforeClass public static void startServer() throws Exception {
        server = new Server(8089, DATA);
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    /** Starts the app from EntryActivity, which fetches the config and goes on to MainActivity. */
    @Before public void entry() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singleton outlives a single test, so its fields are reset here to keep one test's
        // config, billing state or pending player state from reaching the next.
        AppSettings.getInstance().serverConfig = null;
        AppSettings.getInstance().initialized = false;
        AppSettings.getInstance().playerState = null;
        com.android.billingclient.api.a.OWNED_BY_TEST.clear();
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // EntryActivity fetches the config from the server off the main thread, so the test polls
        // until the activity finishes instead of checking at once.
        await(entry::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        config = AppSettings.getInstance().serverConfig;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times, each time running the main looper and sleeping 10 ms, which gives
     * background work about 3 seconds to post its result. If the condition is still false after
     * the last try, the test fails on the assertTrue.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the drawers' animations run: frames of 16 ms, each drawn. */
    static void settle(Activity activity) {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    static MainActivity main() {
        // setup() takes the activity through create, start and resume. The idle() call then
        // delivers what was posted on the way, including the billing stub's answers.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Each row is the adapter item's toString(), so these strings depend on how the items print
     * themselves.
     */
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

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    /**
     * The position is the entry's index among the drawer's rows, so the entry must be listed there
     * for the click to reach it.
     */
    static void click(Activity activity, String entry) {
        ((ListView) activity.findViewById(R.id.menu_list)).performItemClick(null, drawer(activity).indexOf(entry), 0);
        idle();
    }

    /**
     * Searches depth first and in child order, checking the view itself first. It returns the
     * first match, or null when the tree has none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        // Gives null before any alert dialog exists, so await(() -> message() != null) can wait
        // for a dialog that opens after a network answer.
        return dialog() == null ? null : shadowOf(dialog()).getMessage().toString();
    }

    static void confirm() {
        click(dialog());
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The tests read and seed the keys downloads, rating,
        // showed_ad_count and is_premium in this file.
        return app.getSharedPreferences("player.MainActivity", 0);
    }

    void grant() {
        shadowOf(app).grantPermissions(STORAGE);
    }

    /**
     * Takes the next started activity off the queue, so each call sees the following start. An
     * explicit intent gives its class name and an implicit one gives its data URI.
     */
    String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    void restartServer(boolean ratingEnabled) throws Exception {
        // The old server must stop first, because the new one binds the same port 8089.
        server.stop();
        JsonObject data = new Gson().fromJson(new FileReader(DATA), JsonObject.class);
        data.getAsJsonObject("rating").addProperty("enabled", ratingEnabled);
        File file = File.createTempFile("data", ".json");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(data.toString());
        }
        server = new Server(8089, file.getPath());
    }

    @Test public void startsOnlineUnpaidWithDrawerFirstCategoryAndAds() throws Exception {
        MainActivity activity = main();
        // With the default config, online and unpaid, the drawer holds every entry, and the first
        // category, Pop, opens as the title.
        assertEquals(List.of("Home", "Lists", "Musics", "All musics", "Rate", "Contact", "Privacy policy", "Buy monthly", "Buy one time"), drawer(activity));
        assertEquals("Pop", activity.getTitle());
        await(() -> rows(list(activity)).size() == 3);
        assertEquals(List.of("Love Story", "Lovely Day", "Summer Nights"), rows(list(activity)));
        assertEquals("Ad", ((TextView) activity.adContainer.getChildAt(0)).getText());
        // Besides the banner in adContainer, a popup ad dialog showing the stub's "Ad" text opens
        // at start.
        assertEquals("Ad", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).getText());
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.action_search));
        activity.onContextItemSelected(new RoboMenuItem(7));
        assertEquals("7", ShadowToast.getTextOfLatestToast());
    }

    @Test public void startsOfflineWhenTheServerIsDown() throws Exception {
        server.stop();
        try {
            // entry() runs a second time here, after the @Before call, so that EntryActivity meets
            // the stopped server. The server is started again in the finally block even if that
            // run fails.
            entry();
        } finally {
            server = new Server(8089, DATA);
        }
        assertTrue(AppSettings.getInstance().offline);
        grant();
        MainActivity activity = main();
        assertEquals(List.of("Home", "Musics", "All musics", "Contact", "Privacy policy"), drawer(activity));
        assertEquals("Musics", activity.getTitle());
        assertEquals(0, activity.toolbar.getMenu().size());
        click(activity, "Home");
        assertEquals("Musics", activity.getTitle());
        // offline lives on the singleton and entry() does not reset it, so it is cleared here by
        // hand.
        AppSettings.getInstance().offline = false;
    }

    @Test public void modeZeroHasNoMusicRateOrSearch() {
        config.mode = 0;
        MainActivity activity = main();
        assertEquals(List.of("Home", "Lists", "Contact", "Privacy policy", "Buy monthly", "Buy one time"), drawer(activity));
        assertNull(activity.toolbar.getMenu().findItem(R.id.action_search));
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.action_lists));
    }

    @Test public void suggestionsFromFourCharactersAndSearchResults() throws Exception {
        MainActivity activity = main();
        activity.searchView.setQuery("lov", false);
        // Three characters bring no suggestions and four bring three, so the suggestions start at
        // four characters.
        assertEquals(0, activity.searchView.getSuggestionsAdapter().getCursor().getCount());
        activity.searchView.setQuery("love", false);
        await(() -> activity.searchView.getSuggestionsAdapter().getCursor().getCount() == 3);
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "love"));
        idle();
        assertEquals("love", activity.getTitle());
        await(() -> rows(list(activity)).equals(List.of("Love Story", "Lovely Day", "Lover Boy")));
        // A long click on position 2 makes that row, Lover Boy, the title.
        list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 2, 0);
        idle();
        assertEquals("Lover Boy", activity.getTitle());
    }

    @Test public void homeListsAndCategory() throws Exception {
        MainActivity activity = main();
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_lists, 0);
        idle();
        assertEquals("Lists", activity.getTitle());
        assertEquals(List.of("Pop", "Rock"), rows(list(activity)));
        list(activity).performItemClick(null, 1, 0);
        idle();
        assertEquals("Rock", activity.getTitle());
        await(() -> rows(list(activity)).equals(List.of("Rock Anthem", "Lover Boy")));
        click(activity, "Home");
        assertEquals("Pop", activity.getTitle());
    }

    @Test public void downloadsASongThatThenShowsInMusics() throws Exception {
        grant();
        MainActivity activity = main();
        await(() -> rows(list(activity)).size() == 3);
        list(activity).performItemClick(null, 0, 0);
        await(() -> prefs().getInt("downloads", 0) == 1);
        // The saved file must be 38 * 417 = 15846 bytes long. The download also raises downloads
        // to 1 and showed_ad_count to 1.
        assertEquals(38 * 417, new File(InfoItemsFragment.folder(app), "Love Story.mp3").length());
        assertEquals(1, prefs().getLong("showed_ad_count", 0));
        // Musics lists only the app's own folder, while All musics also finds this file in the
        // public Music folder.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Other.ogg").createNewFile());
        click(activity, "Musics");
        assertEquals(List.of("Love Story"), rows(list(activity)));
        click(activity, "All musics");
        assertEquals("All musics", activity.getTitle());
        assertEquals(2, rows(list(activity)).size());
        assertTrue(rows(list(activity)).containsAll(List.of("Love Story", "Other")));
    }

    @Test public void aListThatFailsToLoadSaysSo() throws Exception {
        // Stopped before main(), so the first category's request fails and the status view shows
        // load_failed.
        server.stop();
        try {
            MainActivity activity = main();
            TextView status = activity.findViewById(R.id.status);
            await(() -> status.getVisibility() == View.VISIBLE);
            assertEquals(getString(R.string.load_failed), status.getText().toString());
        } finally {
            server = new Server(8089, DATA);
        }
    }

    String getString(int id) {
        return app.getString(id);
    }

    @Test public void refusedPermissionShowsNothingAndSaysWhy() {
        MainActivity activity = main();
        // Storage permission was never granted, so Musics does not open and the title stays Pop.
        click(activity, "Musics");
        assertEquals("Pop", activity.getTitle());
        activity.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(getString(R.string.permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test public void playsALocalSongAndAfterTheGrant() throws Exception {
        grant();
        ServiceController<BackgroundPlayer> player = Robolectric.buildService(BackgroundPlayer.class).create();
        // The bind is routed to a service the test built, so the test delivers its start commands
        // itself.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundPlayer.class), player.get().onBind(null));
        // Every media source reports a duration of 1000 ms, so playback can prepare without a real
        // file body.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File song = new File(InfoItemsFragment.folder(app), "Song.mp3");
        assertTrue(song.getParentFile().mkdirs() && song.createNewFile());
        MainActivity activity = main();
        click(activity, "Musics");
        // Cleared so that the next started service is the one the click below starts.
        shadowOf(app).clearStartedServices();
        list(activity).performItemClick(null, 0, 0);
        player.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        idle();
        assertEquals("Playing Song.mp3", ShadowToast.getTextOfLatestToast());

        // With the permission denied, a click starts no service. After the grant, the result
        // callback starts the player with a PlayerState whose first file is the song, and the
        // pending playerState is cleared.
        shadowOf(app).denyPermissions(STORAGE);
        list(activity).performItemClick(null, 0, 0);
        assertNull(shadowOf(app).getNextStartedService());
        grant();
        activity.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(song.getPath(), ((PlayerState) shadowOf(app).getNextStartedService().getSerializableExtra(BackgroundPlayer.EXTRA_STATE)).files.get(0));
        assertNull(AppSettings.getInstance().playerState);
    }

    @Test public void rateShowsTheServersDialogOrTheStoreWhenDisabled() throws Exception {
        MainActivity activity = main();
        click(activity, "Rate");
        await(() -> "Do you like the app?".equals(message()));
        // The server restarts with rating.enabled false, so Rate opens the store page instead of
        // the dialog. The finally block restores true for later tests.
        restartServer(false);
        try {
            click(activity, "Rate");
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals("market://details?id=mp3.indirme.programi.v1", nextStarted());
        } finally {
            restartServer(true);
        }
    }

    @Test public void lowRatingsOfferContactHighOnesTheStore() throws Exception {
        // The three downloads are seeded to show that choosing a rating sets the downloads count
        // back to 0.
        prefs().edit().putInt("downloads", 3).apply();
        MainActivity activity = main();
        click(activity, "Rate");
        await(() -> message() != null);
        find(dialog().getWindow().getDecorView(), RatingBar.class).setRating(2);
        assertEquals(2, prefs().getInt("rating", -1));
        assertEquals(0, prefs().getInt("downloads", -1));
        assertEquals("Tell us what to improve?", message());
        confirm();
        assertEquals(getString(R.string.t_contact), shadowOf(dialog()).getTitle().toString());

        click(activity, "Rate");
        await(() -> find(dialog().getWindow().getDecorView(), RatingBar.class) != null);
        find(dialog().getWindow().getDecorView(), RatingBar.class).setRating(5);
        assertEquals("Great! Rate us in the store?", message());
        // A rating of 5 hides the negative button, leaving only the store choice.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        confirm();
        assertEquals("market://details?id=mp3.indirme.programi.v1", nextStarted());
    }

    String promptAtStart(int rating, int downloads) throws InterruptedException {
        // Clears earlier dialogs so that message() sees only a prompt from this start.
        ShadowAlertDialog.reset();
        prefs().edit().putInt("rating", rating).putInt("downloads", downloads).apply();
        MainActivity activity = main();
        // Waits until the startup rating check has finished, so a null message means no prompt was
        // shown.
        await(() -> activity.ratingDisposable.isDisposed());
        return message();
    }

    @Test public void startupRatingPromptThresholds() throws Exception {
        // Worked limits: with no rating (-1) the prompt comes at 6 downloads and not at 5. A
        // rating of 0 needs 21, not 20. A rating of 3 needs 6. A rating of 4 gets no prompt even
        // at 100.
        assertNull(promptAtStart(-1, 5));
        assertEquals("Do you like the app?", promptAtStart(-1, 6));
        assertNull(promptAtStart(0, 20));
        assertEquals("Do you like it better now?", promptAtStart(0, 21));
        assertNull(promptAtStart(3, 5));
        assertEquals("Do you like it better now?", promptAtStart(3, 6));
        assertNull(promptAtStart(4, 100));
    }

    @Test public void contactRefusesAnEmptyMessageAndSendsOne() throws Exception {
        MainActivity activity = main();
        click(activity, "Contact");
        // Confirming with an empty text shows contact_empty and leaves the dialog open. The second
        // confirm sends "Hello", which the server records as "0:Hello".
        confirm();
        assertEquals(getString(R.string.contact_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        find(dialog().getWindow().getDecorView(), EditText.class).setText("Hello");
        confirm();
        await(() -> getString(R.string.contact_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Server.posted.contains("0:Hello"));
    }

    @Test public void privacyOpensItsScreen() {
        MainActivity activity = main();
        click(activity, "Privacy policy");
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        assertEquals(getString(R.string.privacy_text), find(screen.getWindow().getDecorView(), TextView.class).getText().toString());
    }

    List<String> shownTitles() {
        // Only alert dialogs are counted, in the order they were shown, so the popup ad dialog is
        // left out.
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                titles.add(shadowOf((AlertDialog) dialog).getTitle().toString());
            }
        }
        return titles;
    }

    static void click(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test public void updateForceUpdateAndPopups() {
        config.content.update = new Gson().fromJson("{packageName:'new.app',title:'Update',positiveText:'Go'}", Config.UpdateInfo.class);
        // minVersion 106 adds the forced "Update needed" dialog. The popups shown, P1 (all), P2
        // (ge 105) and P4 (le 105), without P3 (ge 106) and P5 (le 104), place the running version
        // at 105.
        config.content.minVersion = 106;
        config.content.popups = List.of(new Gson().fromJson("[{id:1,frequency:'single',title:'P1',positiveText:'Go',condition:{operator:'all'},action:'url',target:'http://127.0.0.1/p'},"
                + "{id:2,frequency:'always',title:'P2',condition:{operator:'ge',version:105}},{id:3,title:'P3',frequency:'always',condition:{operator:'ge',version:106}},"
                + "{id:4,frequency:'always',title:'P4',positiveText:'Go',condition:{operator:'le',version:105},action:'app',target:'x.y'},{id:5,frequency:'always',title:'P5',condition:{operator:'le',version:104}}]", Config.Popup[].class));
        main();
        assertEquals(List.of("Update", "Update needed", "P1", "P2", "P4"), shownTitles());
        // The indices count every dialog shown, in order, and the positive button of each opens
        // its target.
        click(ShadowDialog.getShownDialogs().get(0));
        assertEquals("market://details?id=new.app", nextStarted());
        click(ShadowDialog.getShownDialogs().get(1));
        assertEquals("market://details?id=mp3.indirme.programi.v1", nextStarted());
        click(ShadowDialog.getShownDialogs().get(2));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1/p", browser.getDataString());
        // A url popup opens in the com.android.chrome package.
        assertEquals("com.android.chrome", browser.getPackage());
        click(ShadowDialog.getShownDialogs().get(4));
        assertEquals("market://details?id=x.y", nextStarted());
        ShadowDialog.reset();
        main();
        // P1 has frequency single, so it is missing on the second start while the "always" popups
        // return.
        assertEquals(List.of("Update", "Update needed", "P2", "P4"), shownTitles());
    }

    @Test public void anOwnedItemMeansNoBuyEntriesAndNoAds() {
        // The billing stub reports this one-time item in its purchase history, which makes the
        // user count as paid.
        com.android.billingclient.api.a.OWNED_BY_TEST.add("one_time_premium");
        MainActivity activity = main();
        assertTrue(AppSettings.getInstance().initialized);
        assertFalse(drawer(activity).contains("Buy one time"));
        assertEquals(0, activity.adContainer.getChildCount());
        activity.maybeShowAd();
        // For a paid user maybeShowAd never writes the counter.
        assertFalse(prefs().contains("showed_ad_count"));
    }

    @Test public void buyEntriesAskFirstAndAnUnfinishedPurchaseChangesNothing() {
        MainActivity activity = main();
        click(activity, "Buy monthly");
        assertEquals(List.of("Buy monthly", getString(R.string.buy_monthly_desc)), List.of(shadowOf(dialog()).getTitle().toString(), message()));
        // The billing stub always ends a purchase without buying, so confirming leaves is_premium
        // false and keeps the buy entries.
        confirm();
        click(activity, "Buy one time");
        assertEquals(getString(R.string.buy), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
        confirm();
        assertFalse(prefs().getBoolean("is_premium", false));
        assertTrue(drawer(activity).contains("Buy one time"));
    }

    @Test public void adsEveryIntervalAndByUrl() {
        prefs().edit().putLong("showed_ad_count", 3).apply();
        // Before billing answers there is no popup ad, and the count waits at the interval.
        Robolectric.buildActivity(MainActivity.class).create().get().maybeShowAd();
        // The activity is only created and the looper is not run, so billing has not answered yet
        // and the seeded 3 stays unchanged.
        assertEquals(3, prefs().getLong("showed_ad_count", -1));
        prefs().edit().clear().apply();
        MainActivity activity = main();
        int shown = ShadowDialog.getShownDialogs().size();
        // The calls move the count to 1, 2 and 3. The fourth call finds 3, shows one popup and
        // resets the count to 0.
        for (int i = 1; i <= 3; i++) {
            activity.maybeShowAd();
            assertEquals(i, prefs().getLong("showed_ad_count", 0));
        }
        activity.maybeShowAd();
        idle();
        assertEquals(0, prefs().getLong("showed_ad_count", -1));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // With type url, the same point in the count opens ads.url as an activity instead of
        // showing a dialog, and the count goes back to 0 again.
        config.ads.type = "url";
        config.ads.url = "http://127.0.0.1/ad";
        prefs().edit().putLong("showed_ad_count", 3).apply();
        activity.maybeShowAd();
        assertEquals("http://127.0.0.1/ad", nextStarted());
        assertEquals(0, prefs().getLong("showed_ad_count", -1));
    }

    @Test public void anOpenedNotificationOpensItsValue() throws Exception {
        main();
        // Opening the notification starts EntryActivity again, and that activity then starts an
        // ACTION_VIEW of the value.
        OneSignal.open("http://127.0.0.1/x");
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        Robolectric.buildActivity(EntryActivity.class, entry).setup();
        Intent view;
        // Skips the started intents that have no action, such as the start of MainActivity, until
        // the view intent appears.
        while ((view = shadowOf(app).getNextStartedActivity()).getAction() == null) {
        }
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/x", view.getDataString());
    }

    @Test public void backClosesTheDrawersThenAsksBeforeExit() {
        grant();
        MainActivity activity = main();
        // The download action opens the right drawer. A back press closes only the top drawer each
        // time, right before left.
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_download, 0);
        settle(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.rightDrawer));
        activity.drawerLayout.openDrawer(activity.leftDrawer);
        settle(activity);
        activity.onBackPressed();
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.rightDrawer));
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.leftDrawer));
        activity.onBackPressed();
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.leftDrawer));
        activity.downloadsButton.performClick();
        idle();
        assertEquals("Musics", activity.getTitle());
        // With no drawer open, back asks with exit_message, and confirming finishes the activity.
        activity.onBackPressed();
        assertEquals(getString(R.string.exit_message), message());
        confirm();
        assertTrue(activity.isFinishing());
    }
}
