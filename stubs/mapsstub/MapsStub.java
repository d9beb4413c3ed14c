/*
 * A stand-in for Google's Maps web services, for tests and runs here: reverse geocoding
 * (/maps/api/geocode/json) and the Places nearby search (/maps/api/place/nearbysearch/json),
 * answered from places.tsv over HTTPS on 127.0.0.1 with the certificate target/maps-stub.p12
 * (made by keytool in the build). Clients reach it as maps.googleapis.com with
 * -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/maps-stub.p12
 * -Djavax.net.ssl.trustStorePassword=changeit. Start: java -cp target/test-classes mapsstub.MapsStub [port]
 */
package mapsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MapsStub {
    static final char[] PASS = "changeit".toCharArray();
    /** A locality farther than this is not "near" for reverse geocoding. */
    static final double NEAR_KM = 10;
    /** Rows of places.tsv: kind (C, L, M), lat, lon, ar, en, fr. */
    final List<String[]> rows = new ArrayList<>();
    HttpsServer server;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        new MapsStub().start(port);
        System.out.println("Maps stand-in on https://127.0.0.1:" + port);
    }

    public MapsStub start(int port) throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/mapsstub/places.tsv")))
            if (!line.startsWith("#"))
                rows.add(line.split("\t"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/maps-stub.p12")) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, PASS);
        // The default provider: under Robolectric that is Conscrypt, as SunJSSE fails to start there.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/maps/api/geocode/json", ex -> reply(ex, geocode(query(ex))));
        server.createContext("/maps/api/place/nearbysearch/json", ex -> reply(ex, nearby(query(ex))));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The nearest locality within NEAR_KM, with Google's field names. */
    String geocode(Map<String, String> q) {
        double[] p = latLng(q.get("latlng"));
        // Any non-empty key is accepted here, whereas Google answers REQUEST_DENIED for a key that
        // is not valid.
        if (q.get("key").isEmpty() || p == null)
            return status(q.get("key").isEmpty() ? "REQUEST_DENIED" : "INVALID_REQUEST");
        String[] town = nearest(p);
        if (town == null)
            return status("ZERO_RESULTS");
        int l = lang(q);
        // Google returns several results, from address up to country, each derived from the point.
        // Here there is only ever one locality result. The country is always the first row of
        // places.tsv, with short_name fixed at PS.
        String country = rows.get(0)[l];
        return "{\"status\":\"OK\",\"results\":[{\"address_components\":["
                + "{\"long_name\":" + str(town[l]) + ",\"short_name\":" + str(town[l]) + ",\"types\":[\"locality\",\"political\"]},"
                + "{\"long_name\":" + str(country) + ",\"short_name\":\"PS\",\"types\":[\"country\",\"political\"]}],"
                + "\"formatted_address\":" + str(town[l] + ", " + country) + ","
                + "\"geometry\":{\"location\":" + location(town) + "},\"types\":[\"locality\",\"political\"]}]}";
    }

    /** The mosques within the radius (meters) of the location; vicinity is their locality. */
    String nearby(Map<String, String> q) {
        double[] p = latLng(q.get("location"));
        // A radius is always required and any type argument is ignored, so only mosques come back.
        // Google accepts rankby=distance in place of a radius and filters by the type asked for.
        if (q.get("key").isEmpty() || p == null || !q.getOrDefault("radius", "").matches("[0-9.]+"))
            return status(q.get("key").isEmpty() ? "REQUEST_DENIED" : "INVALID_REQUEST");
        int l = lang(q);
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) {
            if (r[0].equals("M") && km(p, r) * 1000 <= Double.parseDouble(q.get("radius"))) {
                String[] town = nearest(new double[]{Double.parseDouble(r[1]), Double.parseDouble(r[2])});
                sb.append(sb.length() == 0 ? "" : ",").append("{\"name\":").append(str(r[l]))
                        .append(",\"vicinity\":").append(str(town == null ? "" : town[l]))
                        .append(",\"geometry\":{\"location\":").append(location(r))
                        .append("},\"types\":[\"mosque\",\"place_of_worship\",\"establishment\"]}");
            }
        }
        // All matches come back in one response. Google returns at most 20 per page and adds a
        // next_page_token for the rest.
        return sb.length() == 0 ? status("ZERO_RESULTS") : "{\"status\":\"OK\",\"results\":[" + sb + "]}";
    }

    String[] nearest(double[] p) {
        String[] best = null;
        for (String[] r : rows)
            if (r[0].equals("L") && km(p, r) <= NEAR_KM && (best == null || km(p, r) < km(p, best)))
                best = r;
        return best;
    }

    static double km(double[] p, String[] r) {
        double lat = Math.toRadians(Double.parseDouble(r[1])), lat0 = Math.toRadians(p[0]);
        double dLon = Math.toRadians(Double.parseDouble(r[2]) - p[1]);
        double h = Math.pow(Math.sin((lat - lat0) / 2), 2) + Math.cos(lat) * Math.cos(lat0) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    static double[] latLng(String s) {
        try {
            String[] a = s.split(",");
            double lat = Double.parseDouble(a[0]), lon = Double.parseDouble(a[1]);
            return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 ? new double[]{lat, lon} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int lang(Map<String, String> q) {
        String lang = q.getOrDefault("language", "en");
        return lang.startsWith("ar") ? 3 : lang.startsWith("fr") ? 5 : 4;
    }

    static String location(String[] r) {
        return "{\"lat\":" + r[1] + ",\"lng\":" + r[2] + "}";
    }

    static String status(String status) {
        return "{\"status\":\"" + status + "\",\"results\":[]"
                + (status.equals("REQUEST_DENIED") ? ",\"error_message\":\"You must use an API key.\"}" : "}");
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        q.put("key", "");
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            String[] a = kv.split("=", 2);
            q.put(a[0], a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static void reply(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
