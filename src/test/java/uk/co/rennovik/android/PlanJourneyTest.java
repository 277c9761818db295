/*
 * Tests the journey planner against the local service. The two station spinners share one list,
 * and Get Journey stores the route in Journey and opens ActiveJourney. The closest-station button
 * picks Seaburn once location is granted and asks for permission otherwise. An empty or absent
 * service leaves nothing to plan.
 */
package uk.co.rennovik.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.Arrays;

import uk.co.rennovik.android.Objects.Journey;
import uk.co.rennovik.android.Repositories.StationRepository;

public class PlanJourneyTest extends ServiceTest {
    @Test
    public void getJourneyStoresTheRouteAndOpensActiveJourney() {
        PlanJourney plan = Robolectric.setupActivity(PlanJourney.class);
        Spinner from = plan.findViewById(R.id.spnStationFrom);
        Spinner to = plan.findViewById(R.id.spnStationTravelling);
        // The test expects 11 stations from the service, and both spinners must list the same
        // names in the same order.
        assertEquals(11, from.getCount());
        assertArrayEquals(items(from), items(to));
        // The from spinner stays at its first entry, so choosing Jarrow makes the expected route
        // the eight stations starting at Sunderland.
        to.setSelection(Arrays.asList(items(to)).indexOf("Jarrow"));
        plan.findViewById(R.id.btnGetJourney).performClick();
        assertArrayEquals(new String[]{"Sunderland", "Stadium of Light", "Seaburn", "East Boldon", "Brockley Whins", "Pelaw", "Hebburn", "Jarrow"},
                StationRepository.GetStationNames(Journey.JourneyPoints));
        assertTrue(Journey.isActive);
        assertEquals(ActiveJourney.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closestStationUsesTheLastKnownLocationOnceLocationIsAllowed() {
        PlanJourney plan = Robolectric.setupActivity(PlanJourney.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locateNearSeaburn(plan);
        plan.findViewById(R.id.btnGetClosestStation).performClick();
        assertEquals("Seaburn", ((Spinner) plan.findViewById(R.id.spnStationFrom)).getSelectedItem());
    }

    @Test
    public void withoutLocationPermissionAsksForItAndSelectsNothing() {
        PlanJourney plan = Robolectric.setupActivity(PlanJourney.class);
        plan.findViewById(R.id.btnGetClosestStation).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Use your Location", shadowOf(dialog).getTitle().toString());
        // Position 0 shows the click changed nothing while permission is missing.
        assertEquals(0, ((Spinner) plan.findViewById(R.id.spnStationFrom)).getSelectedItemPosition());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(plan).getNextStartedActivity();
        // The positive button is expected to open this app's details page in system settings,
        // named by its package URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:uk.co.rennovik.android", settings.getDataString());

        // A second click shows a new dialog; its negative button only dismisses it and starts
        // nothing.
        plan.findViewById(R.id.btnGetClosestStation).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(plan).getNextStartedActivity());
    }

    @Test
    public void aServiceWithNoStationsOrNoAnswerLeavesNothingToPlanOrSelect() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Port 0 takes a free port. This server answers every path with success and a session but
        // no Results, so every lookup comes back empty.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = "{\"Success\":true,\"SessionID\":\"s1\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
        PlanJourney plan = Robolectric.setupActivity(PlanJourney.class);
        // With no stations, the from spinner is expected to hold one placeholder entry, and the
        // closest-station click must then cope without a crash.
        assertArrayEquals(new String[]{"Sorry got nothing :("}, items(plan.findViewById(R.id.spnStationFrom)));
        locateNearSeaburn(plan);
        plan.findViewById(R.id.btnGetClosestStation).performClick();

        // Once this server stops, requests fail and the spinner is expected to be empty; Get
        // Journey must then neither start a journey nor open a screen.
        empty.stop(0);
        plan = Robolectric.setupActivity(PlanJourney.class);
        assertEquals(0, ((Spinner) plan.findViewById(R.id.spnStationFrom)).getCount());
        locateNearSeaburn(plan);
        plan.findViewById(R.id.btnGetClosestStation).performClick();
        plan.findViewById(R.id.btnGetJourney).performClick();
        assertFalse(Journey.isActive);
        assertNull(shadowOf(plan).getNextStartedActivity());
    }
}
