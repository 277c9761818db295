/*
 * Opens the menu under Robolectric and clicks each button in turn, checking that the next started
 * activity is the matching screen; the two arrays must stay in the same order.
 */
package uk.co.rennovik.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void buttonsOpenTheThreeScreens() {
        MainMenu menu = Robolectric.setupActivity(MainMenu.class);
        int[] buttons = {R.id.btnPlanJourney, R.id.btnActiveJourney, R.id.btnReportObstruction};
        Class<?>[] screens = {PlanJourney.class, ActiveJourney.class, ReportObstruction.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the start caused
            // by its own click.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
