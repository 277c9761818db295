/*
 * Drives the report form against the local service. Finding the closest station fills the
 * destination list with a staying choice followed by that station's neighbours. Submitted reports
 * are read back through ReportRepository, and a stopped service yields the failure message.
 */
package uk.co.rennovik.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.co.rennovik.android.Objects.ActiveReport;
import uk.co.rennovik.android.Repositories.ReportRepository;

public class ReportObstructionTest extends ServiceTest {
    @Test
    public void reportsAnObstructionAtTheClosestStationStayingOrTravelling() {
        // Only coarse location is granted here, unlike the fine permission in PlanJourneyTest, and
        // the closest-station lookup is still expected to work.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ReportObstruction form = Robolectric.setupActivity(ReportObstruction.class);
        Spinner type = form.findViewById(R.id.spnObstruction);
        Spinner travellingTo = form.findViewById(R.id.spnStationTravelling);
        assertArrayEquals(new String[]{"Signal Failure", "Ticket Machine Fault", "Lift Out Of Order", "Overcrowding"}, items(type));
        assertEquals(11, ((Spinner) form.findViewById(R.id.spnStationAt)).getCount());

        locateNearSeaburn(form);
        form.findViewById(R.id.btnGetClosestStation).performClick();
        // Idling runs work posted to the main looper before the spinners are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Seaburn", ((Spinner) form.findViewById(R.id.spnStationAt)).getSelectedItem());
        assertTrue(travellingTo.isEnabled());
        assertArrayEquals(new String[]{"Staying At Seaburn", "Stadium of Light", "East Boldon"}, items(travellingTo));

        form.findViewById(R.id.btnSubmitReport).performClick();
        assertEquals("Thanks for the report!", ((TextView) form.findViewById(R.id.txtOutcome)).getText().toString());
        // Position 2 is East Boldon in the list just checked. The first submit kept the default
        // Staying At Seaburn, which comes back with StationTo as the string null.
        travellingTo.setSelection(2);
        form.findViewById(R.id.btnSubmitReport).performClick();
        ActiveReport[] reports = ReportRepository.GetReportsAtStation("Seaburn");
        assertEquals("null", reports[0].StationTo);
        assertEquals("East Boldon", reports[1].StationTo);

        // Position 3 is Overcrowding. Choosing it is expected to disable the destination spinner,
        // and the next stored report is the third at Seaburn.
        type.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(travellingTo.isEnabled());
        form.findViewById(R.id.btnSubmitReport).performClick();
        assertEquals("Overcrowding", ReportRepository.GetReportsAtStation("Seaburn")[2].ObstructionType.ObstructionName);
    }

    @Test
    public void aReportTheServiceGivesNoIdFails() {
        ReportObstruction form = Robolectric.setupActivity(ReportObstruction.class);
        // Stopping the server before the click makes the request fail, which the form is expected
        // to report as a failure.
        service.stop();
        form.findViewById(R.id.btnSubmitReport).performClick();
        assertEquals("Report has failed !", ((TextView) form.findViewById(R.id.txtOutcome)).getText().toString());
    }
}
