/*
 * Runs the app's start path on a plain JVM. JUnit passes no arguments to tests, so main turns its
 * argument into a system property that the single test reads. The test builds EntryActivity and
 * waits for it to finish, then replays the intent it started into MainActivity. It lets the looper
 * run before reading the screen and stops the server in finally, even when a step throws.
 */
package mp3.indirme.programi.v1.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mp3.indirme.programi.v1.EntryActivity;
import server.Server;

/**
 * The start command: Robolectric hosts the app. It starts stubs/server (not with the argument
 * "offline"), follows EntryActivity to MainActivity, prints the texts on the screen, writes
 * target/screen.png and stops the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    public static void main(String[] args) {
        // Set before JUnit starts the Robolectric runner, which reads it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Only an exact first argument of offline sets true; any other argument, or none, leaves
        // the server on.
        System.setProperty("offline", String.valueOf(args.length > 0 && args[0].equals("offline")));
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit code is 0 only when the test passed, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test public void start() throws Exception {
        // With no server on port 8089, EntryActivity's request fails and MainActivity opens
        // offline.
        Server server = Boolean.getBoolean("offline") ? null : new Server(8089, AppTest.DATA);
        try {
            Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
            // EntryActivity calls finish only once the request has answered or failed.
            AppTest.await(entry::isFinishing);
            // Robolectric does not launch the started activity by itself, so its recorded intent
            // is built into a new MainActivity here.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
            // About half a second of idling and sleeping lets loads that MainActivity started
            // deliver to the main looper before the screen is read.
            for (int i = 0; i < 50; i++) {
                AppTest.idle();
                Thread.sleep(10);
            }
            View screen = main.getWindow().getDecorView();
            print(screen);
            // Sized from the laid-out window, which the qualifiers fix at 360 by 640 dp at xhdpi,
            // so about 720 by 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(bitmap));
            // The target folder must already exist, because FileOutputStream does not create
            // folders.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/screen.png");
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    static void print(View view) {
        // A ListView prints as rows through AppTest, and its children are not visited, so no row
        // prints twice.
        if (view instanceof ListView) {
            System.out.println(AppTest.rows((ListView) view));
        } else if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
