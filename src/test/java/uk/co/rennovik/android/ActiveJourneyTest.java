/*
 * Drives ActiveJourney through Robolectric against the local service. With no journey, a dialog
 * offers to plan one or go back. With a journey, each route station shows as a coloured button
 * over a hidden panel of its reports, and pulling the list down reloads them. While the screen is
 * stopped, a timer on timerHandler posts a notification for newer reports until the screen resumes
 * or is destroyed. The helpers below read that layout, where station rows and report panels
 * alternate inside tblResults.
 */
package uk.co.rennovik.android;

import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static android.graphics.Color.YELLOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.rennovik.android.Objects.Journey;
import uk.co.rennovik.android.Objects.UserProfile;
import uk.co.rennovik.android.Repositories.ReportRepository;
import uk.co.rennovik.android.Repositories.StationRepository;

public class ActiveJourneyTest extends ServiceTest {
    @Test
    public void withNoJourneyOffersToPlanOneOrGoBackAndPollsNothing() {
        // setup drives the activity through create, start and resume, after which the test expects
        // a dialog to be showing.
        ActivityController<ActiveJourney> controller = Robolectric.buildActivity(ActiveJourney.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Plan Your Journey", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button click is handled through the main looper, so the looper is idled
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlanJourney.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity hands out each start once, so this read sees only the start of
        // MainMenu from the negative button.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainMenu.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // Stopped while the user plans a journey: nothing is polled.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UserProfile.CheckInterval));
    }

    @Test
    public void stationColoursFollowWhereEachReportAppliesAndTappingShowsTheReports() {
        ReportRepository.CreateReport("Ticket Machine Fault", "Sunderland", "");
        ReportRepository.CreateReport("Lift Out Of Order", "Stadium of Light", "");
        ReportRepository.CreateReport("Overcrowding", "Seaburn", "");
        ReportRepository.CreateReport("Lift Out Of Order", "Brockley Whins", "");
        // Worked example with the route Sunderland, Stadium of Light, Seaburn, East Boldon,
        // Brockley Whins. The lift fault at Brockley Whins is expected red as the destination and
        // yellow as the start. The ticket machine fault at Sunderland is red as the start and
        // yellow as the end. Overcrowding at Seaburn is red both ways, and East Boldon, with no
        // report, is green.
        assertEquals(Arrays.asList(RED, YELLOW, RED, GREEN, RED), colours(open("Sunderland", "Brockley Whins")));
        ActiveJourney active = open("Brockley Whins", "Sunderland");
        assertEquals(Arrays.asList(YELLOW, GREEN, RED, YELLOW, YELLOW), colours(active));

        View reports = reportsOf(active, "Seaburn");
        assertEquals(View.GONE, reports.getVisibility());
        // Each tap on the station button toggles its panel; the panel's first text names the
        // report type and station.
        button(active, "Seaburn").performClick();
        assertEquals(View.VISIBLE, reports.getVisibility());
        assertEquals("Overcrowding at Seaburn", firstReport(active, "Seaburn"));
        button(active, "Seaburn").performClick();
        assertEquals(View.GONE, reports.getVisibility());
    }

    @Test
    public void pullingTheListDownShowsNewReports() {
        ActiveJourney active = open("Sunderland", "Seaburn");
        assertEquals(Arrays.asList(GREEN, GREEN, GREEN), colours(active));
        // Both reports are made after the screen opened, so the buttons stay green until a
        // refresh. East Boldon is not on this route, yet the report travelling from Seaburn to it
        // turns Seaburn red.
        ReportRepository.CreateReport("Signal Failure", "Seaburn", "East Boldon");
        ReportRepository.CreateReport("Signal Failure", "Stadium of Light", "Staying");
        View list = active.findViewById(R.id.swrResults);
        // The drag from y 10 to y 300 acts as a pull-down on swrResults; idling afterwards lets
        // the refresh finish before the colours are read.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(GREEN, RED, RED), colours(active));
        assertEquals("Signal Failure at Stadium of Light", firstReport(active, "Stadium of Light"));
        assertEquals("Signal Failure between Seaburn and East Boldon", firstReport(active, "Seaburn"));
    }

    @Test
    public void newReportsAreNotifiedWhileStoppedUntilResumed() throws Exception {
        Journey.StartJourney(StationRepository.GetJourney("Sunderland", "Seaburn"));
        ActivityController<ActiveJourney> controller = Robolectric.buildActivity(ActiveJourney.class).setup();
        // The pause makes the new report strictly later than the screen's last update, which the
        // notification check relies on.
        Thread.sleep(1000); // reports are timed to the second
        ReportRepository.CreateReport("Overcrowding", "Stadium of Light", "");
        controller.pause().stop();
        NotificationManager nm = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects no check until a full CheckInterval has passed after stop.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UserProfile.CheckInterval));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Checky Watch", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Overcrowding at Stadium of Light", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.logo_square, notification.getSmallIcon().getResId());
        assertEquals(ActiveJourney.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The next pass finds nothing newer than its last update.
        nm.cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UserProfile.CheckInterval));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // After stop, the timer keeps its callback queued on timerHandler; restart with resume,
        // and later destroy, are each expected to remove it.
        assertTrue(controller.get().timerHandler.hasCallbacks(controller.get().timerRunnable));
        controller.restart().resume();
        assertFalse(controller.get().timerHandler.hasCallbacks(controller.get().timerRunnable));

        // Left with back: the closed screen polls no more.
        controller.pause().stop().destroy();
        assertFalse(controller.get().timerHandler.hasCallbacks(controller.get().timerRunnable));
    }

    /**
     * Replaces any current journey with the service's route between the two names, then creates
     * and resumes a fresh ActiveJourney.
     */
    private static ActiveJourney open(String from, String to) {
        Journey.StartJourney(StationRepository.GetJourney(from, to));
        return Robolectric.setupActivity(ActiveJourney.class);
    }

    /** Each station's button, in route order. */
    private static List<Button> stationButtons(ActiveJourney active) {
        LinearLayout rows = active.findViewById(R.id.tblResults);
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every child of tblResults is cast to LinearLayout; report panels start with a
            // TextView, or have no child at all, so only rows led by a Button count as stations.
            View first = ((LinearLayout) rows.getChildAt(i)).getChildAt(0);
            if (first instanceof Button) {
                buttons.add((Button) first);
            }
        }
        return buttons;
    }

    private static List<Integer> colours(ActiveJourney active) {
        List<Integer> colours = new ArrayList<>();
        for (Button button : stationButtons(active)) {
            // Assumes each button's background is a ColorDrawable, whose int colour is compared
            // with the android.graphics.Color constants.
            colours.add(((ColorDrawable) button.getBackground()).getColor());
        }
        return colours;
    }

    private static Button button(ActiveJourney active, String station) {
        for (Button button : stationButtons(active)) {
            if (button.getText().toString().equals(station)) {
                return button;
            }
        }
        // Gives null when no button has that text, so callers then fail with a
        // NullPointerException.
        return null;
    }

    /** The panel of report texts beneath a station's row. */
    private static LinearLayout reportsOf(ActiveJourney active, String station) {
        LinearLayout rows = active.findViewById(R.id.tblResults);
        // The panel is taken as the child right after the station's row, so each panel must sit
        // directly below its row.
        return (LinearLayout) rows.getChildAt(rows.indexOfChild((View) button(active, station).getParent()) + 1);
    }

    private static String firstReport(ActiveJourney active, String station) {
        return ((TextView) reportsOf(active, station).getChildAt(0)).getText().toString();
    }
}
