/*
 * Through @Before and @After, each subclass gets a fresh local WebService on a free port, with the
 * app's HTTP routed through it as a proxy. The session and any journey are cleared first, so no
 * test inherits another's state. Two helpers fake a location and read a spinner's entries.
 */
package uk.co.rennovik.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import host.WebService;
import uk.co.rennovik.android.Objects.Journey;
import uk.co.rennovik.android.Objects.UserProfile;

/** Runs each test against a new web service stand-in, with the app pointed at it and no journey. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {
    WebService service;

    @Before
    public void startService() throws IOException {
        service = new WebService(0);
        // The proxy properties are JVM-wide, so the app's plain HTTP requests reach this test's
        // service whatever host they name. They are reset here after any test that changes them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
        UserProfile.SessionID = null;
        Journey.CompleteJourney();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Makes the device's last known location one nearest to Seaburn. */
    static void locateNearSeaburn(Activity activity) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(54.93);
        here.setLongitude(-1.39);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    static String[] items(Spinner spinner) {
        // Reads the adapter rather than the views, so every entry is listed even if the spinner
        // has not laid them out.
        String[] items = new String[spinner.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = spinner.getAdapter().getItem(i).toString();
        }
        return items;
    }
}
