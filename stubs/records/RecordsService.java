/*
 * Stand-in for the state immunization registry's records service, which cannot be had here.
 *
 * An HTTPS server on 127.0.0.1, port 443, with the self-signed records.example certificate in
 * stubs/records.p12. It answers GET /MyVaxIndiana/Services/Mobile.svc/Request?data=<request JSON>
 * with the patient record, from the Patients array of the data file stubs/records/patients.json (or
 * the file that -Drecords.data names; read again on every request), whose guardian last name, birth
 * date and PIN match the request's GrdLastName, Birthdate and PINNum, ignoring case, when the
 * request's AcceptedConfidentiality is "true". Any other request gets 404 with an empty body.
 */
package records;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class RecordsService {

    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Records service stand-in serving https://records.example/ on 127.0.0.1:443");
    }

    /** Starts the server once per JVM; a server already bound to the port is left serving. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = "changeit".toCharArray();
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("records.keystore", "stubs/records.p12"))) {
            keystore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keystore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyServing) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/MyVaxIndiana/Services/Mobile.svc/Request", RecordsService::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        byte[] body = new byte[0];
        try {
            JSONObject patient = find(request(exchange.getRequestURI().getRawQuery()));
            if (patient != null) body = patient.toString().getBytes(UTF_8);
        } catch (JSONException | RuntimeException unreadable) {
            // Answered as an unknown patient.
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static JSONObject request(String query) throws JSONException {
        for (String parameter : query.split("&")) {
            if (parameter.startsWith("data=")) return new JSONObject(URLDecoder.decode(parameter.substring(5), UTF_8));
        }
        throw new JSONException("no data parameter");
    }

    private static JSONObject find(JSONObject request) throws IOException, JSONException {
        if (!"true".equals(request.optString("AcceptedConfidentiality"))) return null;
        String data = System.getProperty("records.data", "stubs/records/patients.json");
        JSONArray patients = new JSONObject(new String(Files.readAllBytes(Paths.get(data)), UTF_8)).getJSONArray("Patients");
        for (int i = 0; i < patients.length(); i++) {
            JSONObject info = patients.getJSONObject(i).getJSONObject("PatientInfo");
            if (info.optString("GrdLastName").equalsIgnoreCase(request.optString("GrdLastName"))
                    && info.optString("Birthdate").equalsIgnoreCase(request.optString("Birthdate"))
                    && info.optString("PINnum").equalsIgnoreCase(request.optString("PINNum"))) {
                return patients.getJSONObject(i);
            }
        }
        return null;
    }
}
