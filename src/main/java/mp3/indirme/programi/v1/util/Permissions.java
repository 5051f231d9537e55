/*
 * Checks both storage permissions. When either is missing it requests both together under the
 * caller's request code, which is the code the activity's result callback then receives.
 */
package mp3.indirme.programi.v1.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permissions {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** True when storage may be used; otherwise asks for it with requestCode and returns false. */
    public static boolean check(Activity activity, int requestCode) {
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The first missing permission ends the loop, and the request always names both;
                // false means the caller's action must wait for the answer.
                ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
                return false;
            }
        }
        return true;
    }
}
