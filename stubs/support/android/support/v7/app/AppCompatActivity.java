// Stand-in for the Android support library's AppCompatActivity, which no registry here serves:
// the app's screens use only what android.app.Activity gives them.
package android.support.v7.app;

import android.app.Activity;

/**
 * Empty, unlike the library class, which adds getSupportActionBar.
 */
public class AppCompatActivity extends Activity {
}
