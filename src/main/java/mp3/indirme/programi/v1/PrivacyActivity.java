/*
 * Builds its view in code rather than from a layout file: a padded TextView holding the policy
 * string inside a ScrollView, so a long text can scroll.
 */
package mp3.indirme.programi.v1;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the privacy policy, which ships with the app. */
public class PrivacyActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy);
        TextView text = new TextView(this);
        // setPadding takes raw pixels, so this padding is 32 pixels on every screen density, not
        // 32 dp.
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.privacy_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
