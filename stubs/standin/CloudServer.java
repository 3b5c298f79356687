// Stand-in for the vendor's cloud (see README): a small HTTPS server on this machine answering
// the URLs the app calls. Its accounts, lights and colours are in a data file (cloud.json beside
// this file is the first one); new accounts and issued tokens are written back to it. Each start
// makes a new certificate, so a pin saved at an earlier run no longer matches; /ssl tells the new
// one. Accounts are checked for real: password, token, a taken name, and a lock after five wrong
// passwords in a row.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.CertificatePinner;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {
    public static final int LOCK_AFTER = 5;

    public final String dataFile;
    public final JSONObject data;
    public final JSONObject passwords;
    public final JSONObject tokens;
    public final Map<String, Integer> wrongTries = new HashMap<>();
    public final HeldCertificate certificate;
    public final HttpsServer server;

    /**
     * Serves on the given port (0 for any free one) with the data file's accounts and lights, and
     * writes its certificate to trustStore, a PKCS12 file a client can trust.
     */
    public CloudServer(int port, String dataFile, String trustStore) throws Exception {
        this.dataFile = dataFile;
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        passwords = data.getJSONObject("accounts");
        if (!data.has("tokens")) {
            data.put("tokens", new JSONObject());
        }
        tokens = data.getJSONObject("tokens");
        certificate = new HeldCertificate.Builder().rsa2048().addSubjectAlternativeName("localhost").build();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("cloud", certificate.certificate());
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, "changeit".toCharArray());
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build().sslContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String user = userOf(exchange.getRequestHeaders().getFirst("Authorization"));
        int status = 200;
        String body;
        try {
            synchronized (this) {
                status = 200;
            if (path.equals("/oauth/access_token")) {
                String email = form.getOrDefault("username", "");
                if (wrongTries.containsKey(email) && wrongTries.get(email) >= LOCK_AFTER) {
                    status = 423;
                    body = message("Too many password retries, the account is locked");
                } else if (passwords.has(email) && passwords.getString(email).equals(form.get("password"))) {
                    wrongTries.remove(email);
                    body = issueToken(email);
                } else {
                    wrongTries.put(email, wrongTries.getOrDefault(email, 0) + 1);
                    status = 401;
                    body = message("User name or password is not correct");
                }
            } else if (path.equals("/auth/register")) {
                String email = form.getOrDefault("email", "");
                if (passwords.has(email)) {
                    status = 422;
                    body = message("The username has already been taken");
                } else if (!email.contains("@") || form.getOrDefault("password", "").length() < 6) {
                    status = 422;
                    body = message("An e-mail address and a password of six or more characters are needed");
                } else {
                    passwords.put(email, form.get("password"));
                    body = new JSONObject(issueToken(email)).put("message", "success").toString();
                }
            } else if (path.equals("/ssl")) {
                body = CertificatePinner.pin(certificate.certificate());
            } else if (user == null) {
                status = 401;
                body = message("Unauthenticated");
            } else if (path.equals("/device/searchlist")) {
                body = new JSONObject().put("devices", data.getJSONArray("devices")).toString();
            } else if (path.equals("/thing/linelist")) {
                JSONArray online = new JSONArray();
                for (int i = 0; i < data.getJSONArray("devices").length(); i++) {
                    JSONObject device = data.getJSONArray("devices").getJSONObject(i);
                    if (device.getInt("online") != 0) {
                        online.put(new JSONObject().put("mac", device.getString("mac")));
                    }
                }
                body = new JSONObject().put("devices", online).toString();
            } else if (path.equals("/diycolor/get")) {
                body = data.getJSONArray("diycolors").toString();
            } else {
                status = 404;
                body = message("Not found");
            }
            }
        } catch (JSONException e) {
            status = 500;
            body = String.valueOf(e.getMessage());
        }
        System.out.println("cloud: " + exchange.getRequestMethod() + " " + path + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public String issueToken(String email) throws JSONException, IOException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        Files.write(Paths.get(dataFile), data.toString(2).getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("access_token", token).put("refresh_token", UUID.randomUUID().toString()).toString();
    }

    public String userOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return tokens.optString(authorization.substring(7), null);
    }

    public static String message(String text) throws JSONException {
        return new JSONObject().put("message", text).toString();
    }

    public static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * Runs the stand-in alone: port, data file and trust-store file as arguments.
     */
    public static void main(String[] args) throws Exception {
        CloudServer cloud = new CloudServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("cloud stand-in on https://localhost:" + cloud.port());
    }
}
