/*
 * Fetches and creates obstruction reports through blocking JSONParser requests. The list methods
 * map each row with GetActiveReportFromObject, which builds the nested Obstruction inline rather
 * than calling ObstructionRepository. CreateReport returns the ID the service sends back. Errors
 * are printed and turn into null or 0.
 */
package uk.co.rennovik.android.Repositories;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.rennovik.android.Objects.ActiveReport;
import uk.co.rennovik.android.Objects.Obstruction;
import uk.co.rennovik.android.Parsers.JSONParser;

public class ReportRepository {

    //region Public Methods
    public static ActiveReport[] GetAllReports ()
    {
        ActiveReport[] AllReports = null;
        try {
            JSONArray jArray = new JSONParser().execute("GetAllReports=true").get();
            // If get() throws or the parser returns null, AllReports stays null; a row that fails
            // to map leaves a null element.
            AllReports = new ActiveReport[jArray.length()];

            for(int i = 0; i < jArray.length(); i++)
            {
                try {
                    AllReports[i] = GetActiveReportFromObject(jArray.getJSONObject(i));
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        return AllReports;
    }

    public static ActiveReport[] GetReportsAtStation(String StationName) {
        ActiveReport[] ReportsAtStation = null;
        try {
            // Same shape as GetAllReports, with the station name sent as a second parameter.
            JSONArray jArray = new JSONParser().execute("GetReportsAtStation=true", "StationName=" + StationName).get();
            ReportsAtStation = new ActiveReport[jArray.length()];

            for(int i = 0; i < jArray.length(); i++)
            {
                try {
                    ReportsAtStation[i] = GetActiveReportFromObject(jArray.getJSONObject(i));
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        return ReportsAtStation;
    }

    public static int CreateReport (String ReportType, String StartStation, String EndStation) {
        // Callers get 0 on any failure, since nothing overwrites it then.
        int InsertedID = 0;
        try {
            JSONArray jArray;

            // EndStation is sent only when it is non-empty, so single-station reports leave the
            // parameter out.
            if (EndStation == null || EndStation.isEmpty())
                jArray = new JSONParser().execute("CreateReport=true", "ReportType=" + ReportType, "StartStation=" + StartStation).get();
            else
                jArray = new JSONParser().execute("CreateReport=true", "ReportType=" + ReportType, "StartStation=" + StartStation, "EndStation=" + EndStation).get();

            JSONObject ReportObj = jArray.getJSONObject(0);
            InsertedID = ReportObj.getInt("InsertedID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return InsertedID;
    }

    public static ActiveReport GetActiveReportFromObject (JSONObject jObj)
    {
        ActiveReport thisReport;

        try {
            thisReport = new ActiveReport();

            thisReport.ReportID = jObj.getInt("ReportID");

            // ObstructionType must be a nested object; if it is missing, this throws and the whole
            // report becomes null.
            JSONObject jObstructionObj = jObj.getJSONObject("ObstructionType");
            Obstruction thisObstruction = new Obstruction();

            thisObstruction.ObstructionName = jObstructionObj.getString("ObstructionName");
            thisObstruction.CanTravel = jObstructionObj.getInt("CanTravel") == 1;
            thisObstruction.EffectsStart = jObstructionObj.getInt("EffectsStart") == 1;
            thisObstruction.EffectsEnd = jObstructionObj.getInt("EffectsEnd") == 1;

            thisReport.ObstructionType = thisObstruction;
            thisReport.StationAt = jObj.getString("StationAt");
            // StationTo is optional and becomes an empty string when absent.
            thisReport.StationTo = jObj.optString("StationTo", "");

            // Expects year-month-day, a space, then 24-hour hours:minutes:seconds, read in the
            // device's default time zone; a parse failure discards the report.
            SimpleDateFormat Format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
            thisReport.ReportedTime = Format.parse(jObj.getString("ReportedTime"));

        } catch (Exception e) {
            e.printStackTrace();
            thisReport = null;
        }

        return thisReport;
    }
    //endregion
}
