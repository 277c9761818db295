/*
 * Runs one GET request to the web service off the main thread and returns the reply's Results as a
 * JSON array. The string arguments become query parameters, and the stored session ID is appended.
 * The SessionID in the reply then replaces it. The repositories block on get() for the result.
 */
package uk.co.rennovik.android.Parsers;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.rennovik.android.Objects.UserProfile;

public class JSONParser extends AsyncTask<String, Void, JSONArray> {

    public JSONParser() {
    }

    @Override
    protected JSONArray doInBackground(String... RequestName) {

        // The first argument must be a complete name=value pair, and each later one is joined with
        // an ampersand, so ("A=true", "B=x") gives ...?A=true&B=x.
        String url = "http://service.example/webrequest.php?" + RequestName[0];

        //Create url
        for (int i = 1; i < RequestName.length; i++)
        {
            url +=  "&" + RequestName[i];
        }

        //Add session id
        if (UserProfile.SessionID != null && !UserProfile.SessionID.isEmpty())
            url += "&SessionID=" + UserProfile.SessionID;

        // Only spaces are encoded; other reserved characters in values pass through unchanged.
        url = url.replace(" ", "%20");

        JSONArray jArray = null;

        try {
            // Three seconds, used for both connecting and reading.
            int timeout = 3000;

            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setRequestProperty("Content-length", "0");
            c.setUseCaches(false);
            c.setAllowUserInteraction(false);
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.connect();
            int status = c.getResponseCode();

            String line = null;
            String json = "";

            // For any status other than 200 or 201, json stays empty, so the JSONObject
            // constructor throws and the outer catch returns an empty array.
            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line+"\n");
                    }
                    br.close();
                    json = sb.toString();
                    break;
            }

            //Parse response
            JSONObject jObject = new JSONObject(json);
            boolean success = jObject.getBoolean("Success");
            // getString throws if the reply lacks SessionID, which also ends in the empty array.
            UserProfile.SessionID = jObject.getString("SessionID");

            try {
                jArray = jObject.getJSONArray("Results");
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

            //Results may be a single object rather than an array
            if (jArray == null)
            {
                // A Results object is wrapped as a one-element array; if neither lookup works, the
                // method returns null rather than an empty array.
                try{
                    JSONObject SingleJSONRow = jObject.getJSONObject("Results");
                    jArray = new JSONArray();
                    jArray.put(SingleJSONRow);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            jArray = new JSONArray();
        }

        return jArray;
    }
}
