/*
 * Form for submitting an obstruction report: the user picks an obstruction type and a station. For
 * types whose CanTravel flag is set, a third spinner offers the connecting stations plus a
 * "Staying At" option. That spinner and its label stay disabled and invisible (alpha 0) until
 * PopulateTravelToSpinner decides they apply, and that method runs again whenever either of the
 * first two selections changes. Submitting sends the three values to ReportRepository.CreateReport
 * and shows a success or failure message based on the count it returns.
 */
package uk.co.rennovik.android;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import uk.co.rennovik.android.Objects.Obstruction;
import uk.co.rennovik.android.Objects.Station;
import uk.co.rennovik.android.Repositories.ObstructionRepository;
import uk.co.rennovik.android.Repositories.ReportRepository;
import uk.co.rennovik.android.Repositories.StationRepository;
import uk.co.rennovik.android.Services.LocationService;

public class ReportObstruction extends AppCompatActivity {
    TextView txtObstruction;
    Spinner spnObstruction;
    TextView txtStationAt;
    Spinner spnStationAt;
    TextView txtStationTravelling;
    Spinner spnStationTravelling;
    Button btnSubmitReport;
    Button btnGetClosestStation;
    TextView txtOutcome;
    LocationService ls;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_obstruction);
        ls = new LocationService(this, (LocationManager) getSystemService(Context.LOCATION_SERVICE));
        spnObstruction = (Spinner) findViewById(R.id.spnObstruction);
        spnStationAt = (Spinner) findViewById(R.id.spnStationAt);
        spnStationTravelling = (Spinner) findViewById(R.id.spnStationTravelling);
        // At submit time the enabled state, not the alpha, decides whether a destination is sent.
        spnStationTravelling.setEnabled(false);
        spnStationTravelling.setAlpha(0f);
        txtObstruction = (TextView) findViewById(R.id.txtObstruction);
        txtStationAt = (TextView) findViewById(R.id.txtStationAt);
        txtStationTravelling = (TextView) findViewById(R.id.txtStationTravelling);
        txtOutcome = (TextView) findViewById(R.id.txtOutcome);
        txtStationTravelling.setAlpha(0f);
        // The outcome message stays hidden until the first submit.
        txtOutcome.setAlpha(0f);
        btnSubmitReport = (Button) findViewById(R.id.btnSubmitReport);
        Station[] AllStations = StationRepository.GetAllStations();
        Obstruction[] AllObstructionsTypes = ObstructionRepository.GetAllObstructionTypes();
        final ArrayAdapter<String> AllObstructionNames = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, ObstructionRepository.GetObstructionNames(AllObstructionsTypes));
        final ArrayAdapter<String> AllStationNames = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, StationRepository.GetStationNames(AllStations));
        spnObstruction.setAdapter(AllObstructionNames);
        spnStationAt.setAdapter(AllStationNames);
        // Both listeners trigger the same refresh because the travel options depend on both the
        // obstruction type and the station.
        spnStationAt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PopulateTravelToSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnObstruction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PopulateTravelToSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Button btnGetClosestStation = (Button) findViewById(R.id.btnGetClosestStation);
        btnGetClosestStation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Station ClosestToMe = StationRepository.GetClosestStation(ls.getUserPosition());
                if(ClosestToMe != null) {
                    spnStationAt.setSelection(AllStationNames.getPosition(ClosestToMe.StationName));
                }
            }
        });
        btnSubmitReport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String Obstruction =  spnObstruction.getSelectedItem().toString();
                String StationAt =  spnStationAt.getSelectedItem().toString();
                // Stays empty when the travel spinner is disabled, so reports for types that
                // cannot travel send no destination.
                String TravellingTo = "";
                if(spnStationTravelling.isEnabled())
                {
                    TravellingTo =  spnStationTravelling.getSelectedItem().toString();
                    // The prepended first option reads "Staying At <station>", so choosing it
                    // sends the plain word "Staying" instead of the full label.
                    if(TravellingTo.contains("Staying At"))
                    {
                        TravellingTo = "Staying";
                    }
                }
                int Result = ReportRepository.CreateReport(Obstruction, StationAt, TravellingTo);
                // Any count above zero counts as success; zero or a negative value shows the
                // failure text, and either message stays visible afterwards.
                if(Result > 0) {
                    txtOutcome.setText("Thanks for the report!");
                    txtOutcome.setAlpha(1f);
                }
                else
                {
                    txtOutcome.setText("Report has failed !");
                    txtOutcome.setAlpha(1f);
                }
            }
        });
    }
    /**
     * Does nothing until both spinners have a selection; any exception is printed and leaves the
     * travel spinner as it was.
     */
    private void PopulateTravelToSpinner()
    {
        try
        {
            if((spnObstruction.getSelectedItem()!= null) && (spnStationAt.getSelectedItem()!= null)) {
                Obstruction ObSelected = ObstructionRepository.GetObstructionType(spnObstruction.getSelectedItem().toString());
                if (ObSelected.CanTravel) {
                    Station[] ConnectedStations = StationRepository.GetConnectingStations(spnStationAt.getSelectedItem().toString());

                    // Prepend a "Staying At" option to the connected station names
                    String[] Temp = new String[ConnectedStations.length + 1];
                    String[] StnNames = StationRepository.GetStationNames(ConnectedStations);
                    Temp[0] = "Staying At " + spnStationAt.getSelectedItem().toString();

                    // Names shift down one slot behind the "Staying At" entry: three connections
                    // B, C, D from A give ["Staying At A", "B", "C", "D"]. Temp is sized from the
                    // station array, so one name per station is expected.
                    for (int i = 0; i < StnNames.length; i++) {
                        Temp[i + 1] = StnNames[i];
                    }
                    StnNames = Temp;

                    ArrayAdapter<String> ConnectedStationNames = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, StnNames);
                    // Replacing the adapter on every change discards the previous travel choice.
                    spnStationTravelling.setAdapter(ConnectedStationNames);
                    spnStationTravelling.setEnabled(true);
                    spnStationTravelling.setAlpha(1f);
                    txtStationTravelling.setAlpha(1f);
                } else {
                    // Disabling here makes submit send an empty destination for types that cannot
                    // travel.
                    spnStationTravelling.setEnabled(false);
                    spnStationTravelling.setAlpha(0f);
                    txtStationTravelling.setAlpha(0f);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
