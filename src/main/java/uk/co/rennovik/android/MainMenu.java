/*
 * Shows the menu layout and, through OpenOnClick, links each of its three buttons to one screen's
 * activity; no state is kept between clicks.
 */
package uk.co.rennovik.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher: one button for each of the app's three screens.
 */
public class MainMenu extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        OpenOnClick(R.id.btnPlanJourney, PlanJourney.class);
        OpenOnClick(R.id.btnActiveJourney, ActiveJourney.class);
        OpenOnClick(R.id.btnReportObstruction, ReportObstruction.class);
    }
    /**
     * Screen is captured by the anonymous listener, so each button keeps its own target class;
     * every tap builds a fresh explicit Intent and starts that activity anew.
     */
    private void OpenOnClick(int ButtonId, final Class<?> Screen)
    {
        findViewById(ButtonId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainMenu.this, Screen);
                MainMenu.this.startActivity(myIntent);
            }
        });
    }
}
