/*
 * Lets the user choose a start and a destination station from the full station list, optionally
 * filling the start from the station nearest their position. It then stores the journey in the
 * shared UserProfile.ActiveJourney and opens ActiveJourney. Both spinners use one adapter built by
 * PopulateStations. The journey screen opens only when PopulateJourneyInformation reports success,
 * so a failed lookup leaves the user on this screen.
 */
package uk.co.rennovik.android;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import uk.co.rennovik.android.Objects.Station;
import uk.co.rennovik.android.Objects.UserProfile;
import uk.co.rennovik.android.Repositories.StationRepository;
import uk.co.rennovik.android.Services.LocationService;

public class PlanJourney extends AppCompatActivity {

    Spinner spnStationFrom;
    Spinner spnStationTo;
    LocationService ls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_journey);
        ls = new LocationService(this, (LocationManager) getSystemService(Context.LOCATION_SERVICE));
        spnStationFrom = (Spinner) findViewById(R.id.spnStationFrom);
        spnStationTo = (Spinner) findViewById(R.id.spnStationTravelling);
        // One adapter serves both spinners, so they list the same names in the same order.
        final ArrayAdapter<String> AllStations = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, PopulateStations());
        spnStationFrom.setAdapter(AllStations);
        spnStationTo.setAdapter(AllStations);
        Button btnGetClosestStation = (Button) findViewById(R.id.btnGetClosestStation);
        btnGetClosestStation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Station ClosestToMe = StationRepository.GetClosestStation(ls.getUserPosition());
                // A null result leaves the current start selection unchanged.
                if (ClosestToMe != null) {
                    spnStationFrom.setSelection(AllStations.getPosition(ClosestToMe.StationName));
                }
            }
        });
        Button btnGetJourney = (Button) findViewById(R.id.btnGetJourney);
        btnGetJourney.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(PopulateJourneyInformation())
                {
                    Intent myIntent = new Intent(PlanJourney.this, ActiveJourney.class);
                    PlanJourney.this.startActivity(myIntent);
                }
            }
        });
    }
    /**
     * On any failure the list becomes a single placeholder entry, so the spinners are never empty
     * and always have an item to select.
     */
    public String[] PopulateStations() {
        String[] ss;
        try {
        Station[] AllStations = StationRepository.GetAllStations();
        ss = StationRepository.GetStationNames(AllStations);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ss = new String[]{"Sorry got nothing :(" };
        }
        return ss;
    }
    /**
     * Returns true only if both the journey lookup and StartJourney complete without throwing; any
     * exception, including one from a missing selection, is printed and yields false.
     */
    private boolean PopulateJourneyInformation()
    {
        boolean sucess = false;
        try {
            String StationFrom = spnStationFrom.getSelectedItem().toString();
            String StationTo = spnStationTo.getSelectedItem().toString();
            Station[] JourneyPoints = StationRepository.GetJourney(StationFrom, StationTo);
            UserProfile.ActiveJourney.StartJourney(JourneyPoints);
            sucess = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return sucess;
    }
}
