// Stand-in for the app's web service, webrequest.php, which can't be had here: a small HTTP server
// that answers each request the app sends from its own data (stubs/host/webservice.txt) and keeps
// the reports it is sent in memory. The app reaches it through the JVM's http.proxyHost and
// http.proxyPort, set to this machine and getPort().
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WebService {
    /** Rows of station_name, line_name, latitude, longitude; each line's stations in line order. */
    private final List<String[]> stations = new ArrayList<>();
    private final Map<String, String[]> obstructionTypes = new LinkedHashMap<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private int sessions;
    private final HttpServer server;

    /** Starts the service on the given port of this machine; 0 takes a free one. */
    public WebService(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/host/webservice.txt"))) {
            String[] fields = line.split(",");
            if (fields[0].equals("station")) {
                stations.add(new String[]{fields[1], fields[2], fields[3], fields[4]});
            } else if (fields[0].equals("obstruction")) {
                obstructionTypes.put(fields[1], fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/webrequest.php", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", "UTF-8"));
        }
        byte[] body;
        try {
            String session = query.containsKey("SessionID") ? query.get("SessionID") : "session" + (++sessions);
            JSONObject reply = new JSONObject().put("Success", true).put("SessionID", session);
            Object results = answer(query);
            if (results instanceof JSONObject || (results instanceof JSONArray && ((JSONArray) results).length() > 0)) {
                reply.put("Results", results);
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The rows for one request: a JSONArray, a single JSONObject, or null for none. */
    private synchronized Object answer(Map<String, String> query) throws JSONException {
        JSONArray rows = new JSONArray();
        if (query.containsKey("GetAllStations")) {
            for (String[] station : stations) {
                if (findStation(station[0]) == station) {
                    rows.put(stationRow(station));
                }
            }
        } else if (query.containsKey("GetStations")) {
            String[] station = findStation(query.get("StationName"));
            return station == null ? null : stationRow(station);
        } else if (query.containsKey("GetConnectingStations")) {
            for (String name : neighbours(query.get("StationName"))) {
                rows.put(stationRow(findStation(name)));
            }
        } else if (query.containsKey("GetJourney")) {
            for (String name : journey(query.get("StationFrom"), query.get("StationTo"))) {
                rows.put(stationRow(findStation(name)));
            }
        } else if (query.containsKey("GetAllObstructionTypes")) {
            for (String[] type : obstructionTypes.values()) {
                rows.put(obstructionRow(type));
            }
        } else if (query.containsKey("GetObstructionType")) {
            String[] type = obstructionTypes.get(query.get("ObstructionName"));
            return type == null ? null : obstructionRow(type);
        } else if (query.containsKey("GetAllReports") || query.containsKey("GetReportsAtStation")) {
            String name = query.get("StationName");
            for (JSONObject report : reports) {
                if (name == null || name.equals(report.get("StationAt")) || name.equals(report.get("StationTo"))) {
                    rows.put(report);
                }
            }
        } else if (query.containsKey("CreateReport")) {
            return createReport(query.get("ReportType"), query.get("StartStation"), query.get("EndStation"));
        }
        return rows;
    }

    private JSONObject createReport(String type, String stationAt, String stationTo) throws JSONException {
        boolean staying = stationTo == null || stationTo.equals("Staying");
        if (!obstructionTypes.containsKey(type) || findStation(stationAt) == null || (!staying && findStation(stationTo) == null)) {
            return null;
        }
        JSONObject report = new JSONObject()
                .put("ReportID", reports.size() + 1)
                .put("ObstructionType", obstructionRow(obstructionTypes.get(type)))
                .put("StationAt", stationAt)
                .put("StationTo", staying ? JSONObject.NULL : stationTo)
                .put("ReportedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        reports.add(report);
        return new JSONObject().put("InsertedID", reports.size());
    }

    /** The stations next to the named one on each of its lines. */
    private List<String> neighbours(String name) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < stations.size(); i++) {
            if (!stations.get(i)[0].equals(name)) {
                continue;
            }
            for (int j = i - 1; j <= i + 1; j += 2) {
                if (j >= 0 && j < stations.size() && stations.get(j)[1].equals(stations.get(i)[1])
                        && !found.contains(stations.get(j)[0])) {
                    found.add(stations.get(j)[0]);
                }
            }
        }
        return found;
    }

    /** The stations from one to the other in travel order with the fewest stops; empty when none. */
    private List<String> journey(String from, String to) {
        Map<String, String> cameFrom = new HashMap<>();
        ArrayDeque<String> queue = new ArrayDeque<>();
        if (findStation(from) != null) {
            cameFrom.put(from, null);
            queue.add(from);
        }
        while (!queue.isEmpty() && !cameFrom.containsKey(to)) {
            String at = queue.poll();
            for (String next : neighbours(at)) {
                if (!cameFrom.containsKey(next)) {
                    cameFrom.put(next, at);
                    queue.add(next);
                }
            }
        }
        LinkedList<String> route = new LinkedList<>();
        for (String at = cameFrom.containsKey(to) ? to : null; at != null; at = cameFrom.get(at)) {
            route.addFirst(at);
        }
        return route;
    }

    private String[] findStation(String name) {
        for (String[] station : stations) {
            if (station[0].equals(name)) {
                return station;
            }
        }
        return null;
    }

    private static JSONObject stationRow(String[] station) throws JSONException {
        return new JSONObject().put("station_name", station[0]).put("line_name", station[1])
                .put("latitude", Double.parseDouble(station[2])).put("longitude", Double.parseDouble(station[3]));
    }

    private static JSONObject obstructionRow(String[] type) throws JSONException {
        return new JSONObject().put("ObstructionName", type[1]).put("CanTravel", Integer.parseInt(type[2]))
                .put("EffectsStart", Integer.parseInt(type[3])).put("EffectsEnd", Integer.parseInt(type[4]));
    }
}
