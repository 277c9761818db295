/*
 * Shows the stations of the user's current journey as a list of rows, colours each row by the
 * reports at that station, and polls for new reports in the background to raise notifications.
 * With an active journey, onCreate builds the list through Tick and wires swipe-to-refresh to
 * rebuild it. Without one, it shows only a dialog that offers to plan a journey or go back to the
 * main menu. Tick and timerRunnable both read the shared static UserProfile.ActiveJourney, query
 * ReportRepository once per station and call UpdateJourney. getNotificationTextFromReport gives
 * on-screen rows and notifications the same wording. onStop stores the NotificationManager in a
 * static field before it schedules the runnable that uses it.
 */
package uk.co.rennovik.android;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.rennovik.android.Objects.ActiveReport;
import uk.co.rennovik.android.Objects.Station;
import uk.co.rennovik.android.Objects.UserProfile;
import uk.co.rennovik.android.Repositories.ReportRepository;
import uk.co.rennovik.android.Services.NotificationService;

public class ActiveJourney extends AppCompatActivity {
    SwipeRefreshLayout swipeContainer;
    /**
     * Created with the no-argument constructor during instance setup, so it posts to the looper of
     * the thread that builds the activity.
     */
    Handler timerHandler = new Handler();
    Handler refreshHandler = new Handler();
    /**
     * Static and assigned in onStop, then passed by timerRunnable into each NotificationService,
     * so it must be set before the first pass runs.
     */
    public static NotificationManager nm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated only for an active journey; otherwise the activity has no content
        // view and only the dialog appears.
        if(UserProfile.ActiveJourney.isActive) {
            setContentView(R.layout.activity_active_journey);
            swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swrResults);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeContainer.setRefreshing(true);
                    (new Handler()).post(new Runnable() {
                        @Override
                        public void run() {
                            Tick();
                            swipeContainer.setRefreshing(false);
                        }
                    });
                }
            });
            // Initial build, so the list is filled before any swipe.
            Tick();

        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You have not told us where you are going, would you like to enter your journey?")
                    .setTitle("Plan Your Journey");
            builder.setPositiveButton("Plan Journey", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent myIntent = new Intent(ActiveJourney.this, PlanJourney.class);
                    ActiveJourney.this.startActivity(myIntent);
                }
            });
            builder.setNegativeButton("Back to Main Menu", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent myIntent = new Intent(ActiveJourney.this, MainMenu.class);
                    ActiveJourney.this.startActivity(myIntent);
                }
            });
            builder.create().show();
        }
    }
    @Override
    protected void onStop() {
        // Assigned before the runnable is posted below, so the first pass finds it set.
        nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        super.onStop();
        // Background polling starts when the screen is hidden; onResume cancels it, so
        // notifications are only raised while the screen is not in the foreground. With no active
        // journey there is nothing to poll.
        if(UserProfile.ActiveJourney.isActive) {
            timerHandler.postDelayed(timerRunnable, UserProfile.CheckInterval);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Removing a runnable that is not queued does nothing, so this is harmless on the first
        // resume after onCreate.
        timerHandler.removeCallbacks(timerRunnable);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen polls no more; only a stopped one that can resume keeps polling.
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * Sends one notification per report newer than LastUpdate, then calls UpdateJourney and
     * reschedules itself every CheckInterval milliseconds until removed in onResume or onDestroy.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Every journey station is queried on every pass, not only stations that changed.
            for (int i = 0; i < UserProfile.ActiveJourney.JourneyPoints.length; i++) {
                Station currentStation = UserProfile.ActiveJourney.JourneyPoints[i];
                ActiveReport[] AffectingStations = ReportRepository.GetReportsAtStation(currentStation.StationName);
                if (AffectingStations != null) {
                    for (int x = 0; x < AffectingStations.length; x++) {
                        ActiveReport thisReport = AffectingStations[x];
                        // Only reports strictly newer than LastUpdate notify: with LastUpdate at
                        // 10:00, a report at 10:05 notifies and one stamped exactly 10:00 does
                        // not.
                        if(thisReport.ReportedTime.getTime() > UserProfile.ActiveJourney.LastUpdate.getTime()) {
                            String NotifcationText = getNotificationTextFromReport(thisReport);
                            // A new NotificationService is built for each matching report, so one
                            // pass can send several notifications.
                            NotificationService ns = new NotificationService(ActiveJourney.this, ActiveJourney.nm);
                            ns.SendNotification(NotifcationText);
                        }
                    }
                }
            }
            // Runs once per pass, after every station has been checked.
            UserProfile.ActiveJourney.UpdateJourney();
            // The delay counts from the end of this pass, so passes are CheckInterval apart plus
            // the time each pass takes.
            timerHandler.postDelayed(this, UserProfile.CheckInterval);
        }
    };
    /**
     * Rebuilds the list from scratch: one horizontal row per station (button plus rail icon) and,
     * for stations with reports, a hidden panel of report texts under the row that tapping the
     * button shows or hides. The button is green when the repository returns null, yellow when
     * reports exist but none applies to this position, and red when at least one applies. Any
     * exception is printed and leaves whatever rows were already added.
     */
    public void Tick() {
        if (UserProfile.ActiveJourney.isActive) {
            try {
            Station[] JourneyPoints = UserProfile.ActiveJourney.JourneyPoints;
            LinearLayout tblResults = (LinearLayout) findViewById(R.id.tblResults);
            // Clearing first keeps repeated swipe refreshes from stacking duplicate rows.
            tblResults.removeAllViews();
            for (int i = 0; i < JourneyPoints.length; i++) {
                LinearLayout ThisStationsElements = new LinearLayout(this);
                ThisStationsElements.setOrientation(LinearLayout.HORIZONTAL);
                ViewGroup.LayoutParams LLParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ThisStationsElements.setLayoutParams(LLParams);
                Button newButton = new Button(this);
                newButton.setText(JourneyPoints[i].StationName);
                // Leaves room for the 50dp icon: on a 1080 px wide screen with xdpi 320,
                // ScaleDp(50) is 100, so the button is 980 px wide.
                newButton.setWidth(this.getResources().getDisplayMetrics().widthPixels - ScaleDp(50));
                newButton.setHeight(ScaleDp(50));
                newButton.setBackgroundColor(Color.GREEN);
                ImageView img = new ImageView(this);
                img.setImageResource(R.drawable.rails);
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ScaleDp(50), ScaleDp(50));
                img.setLayoutParams(imgParams);
                ActiveReport[] ReportsAtStation = ReportRepository.GetReportsAtStation(JourneyPoints[i].StationName);
                // Only null means no reports; an empty array still takes this branch, giving a
                // yellow button with an empty panel.
                if (ReportsAtStation != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    newButton.setBackgroundColor(Color.YELLOW);
                    final LinearLayout ReportPanel = new LinearLayout(this);
                    ReportPanel.setOrientation(LinearLayout.VERTICAL);
                    ReportPanel.setLayoutParams(params);
                    for (int j = 0; j < ReportsAtStation.length; j++) {
                        ActiveReport thisReport = ReportsAtStation[j];
                        // A report applies when its type affects the start and this is the first
                        // station, affects the end and this is the last, or affects neither flag
                        // (applies anywhere). An EffectsStart-only report at the third of five
                        // stations takes the else branch and is listed without turning the button
                        // red. Red is never reset, so one matching report keeps the button red
                        // whatever follows.
                        if ((thisReport.ObstructionType.EffectsStart && i == 0)
                                || (thisReport.ObstructionType.EffectsEnd && i == JourneyPoints.length - 1)
                                || (thisReport.ObstructionType.EffectsStart == false && thisReport.ObstructionType.EffectsEnd == false)) {
                            String NotificationText = getNotificationTextFromReport(thisReport);
                            newButton.setBackgroundColor(Color.RED);
                            TextView NewTextView = new TextView(this);
                            NewTextView.setText(NotificationText);
                            NewTextView.setLayoutParams(params);
                            ReportPanel.addView(NewTextView);
                            // UpdateJourney is called once for every listed report, in both
                            // branches.
                            UserProfile.ActiveJourney.UpdateJourney();
                        } else {
                            String NotificationText = getNotificationTextFromReport(thisReport);
                            TextView NewTextView = new TextView(this);
                            NewTextView.setText(NotificationText);
                            NewTextView.setLayoutParams(params);
                            ReportPanel.addView(NewTextView);
                            UserProfile.ActiveJourney.UpdateJourney();
                        }
                    }
                    // The panel starts hidden and is declared final so that each button's listener
                    // captures its own panel.
                    ReportPanel.setVisibility(View.GONE);
                    newButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (ReportPanel.getVisibility() == View.VISIBLE) {
                                ReportPanel.setVisibility(View.GONE);
                            } else {
                                ReportPanel.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // The row is added before its panel, so the panel opens directly beneath its
                    // station.
                    ThisStationsElements.addView(newButton);
                    ThisStationsElements.addView(img);
                    tblResults.addView(ThisStationsElements);
                    tblResults.addView(ReportPanel);
                }

                else
                    {
                        ThisStationsElements.addView(newButton);
                        ThisStationsElements.addView(img);
                        tblResults.addView(ThisStationsElements);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds "<name> between <at> and <to>" when the type allows travel and StationTo holds a real
     * value, rejecting both null and the literal text "null"; otherwise "<name> at <at>". For
     * example, a CanTravel type named Delay at A heading to B gives "Delay between A and B".
     */
    private String getNotificationTextFromReport (ActiveReport thisReport)
    {
        String NotifcationText;
        if(thisReport.ObstructionType.CanTravel && thisReport.StationTo != null && !"null".equals(thisReport.StationTo))
        {
            NotifcationText = thisReport.ObstructionType.ObstructionName + " between " + thisReport.StationAt + " and " + thisReport.StationTo;
        }
        else
        {
            NotifcationText = thisReport.ObstructionType.ObstructionName + " at " + thisReport.StationAt;
        }
        return NotifcationText;
    }
    public int ScaleDp(int dp)
    {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // Converts dp to pixels using the horizontal physical density, truncating the result: 50dp
        // at xdpi 320 is 100 px, and at xdpi 240 it is 75 px.
        int OutputPixles = (int) (dp * (displaymetrics.xdpi /160f));
        return OutputPixles;
    }

}
