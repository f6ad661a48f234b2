// Small working replacement of the caller lookup API (/api/caller_lookup.php,
// /api/caller_lookup_batch.php) and its profile image host: an HTTPS server on 127.0.0.1 that
// answers from a JSON data file (see callers.json beside this file).
package lookupapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * start(dataFile, token, deviceUid) makes (once per JVM) a self-signed certificate for 127.0.0.1
 * with the JDK's keytool, installs it as the process's default trust store
 * (javax.net.ssl.trustStore), listens on a free port, points the app at itself through the
 * "lookup.api.base_url" system property and returns the server; baseUrl holds its address.
 * Both API paths answer 401 unless "Authorization: Bearer token" and "X-Device-UID: deviceUid"
 * are sent. Image paths in the data file ("/images/x.png") are served as solid-colour PNGs from
 * the file's "images" map and handed out as absolute https URLs.
 */
public final class LookupApiServer {
    private static final String PASSWORD = "lookupapi";

    public final HttpsServer server;
    public final String baseUrl;
    private final String token;
    private final String deviceUid;
    private final Map<String, JSONObject> callers = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private LookupApiServer(HttpsServer server, JSONObject data, String token, String deviceUid) throws Exception {
        this.server = server;
        this.baseUrl = "https://127.0.0.1:" + server.getAddress().getPort();
        this.token = token;
        this.deviceUid = deviceUid;
        JSONArray list = data.getJSONArray("callers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject caller = list.getJSONObject(i);
            String image = caller.optString("profile_image", "");
            if (image.startsWith("/")) caller.put("profile_image", baseUrl + image);
            callers.put(caller.getString("phone"), caller);
        }
        JSONObject colours = data.optJSONObject("images");
        for (Iterator<String> names = colours == null ? null : colours.keys(); names != null && names.hasNext(); ) {
            String name = names.next();
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(colours.getString(name)).getRGB();
            for (int p = 0; p < 64; p++) image.setRGB(p % 8, p / 8, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            images.put("/images/" + name, png.toByteArray());
        }
    }

    public static synchronized LookupApiServer start(String dataFile, String token, String deviceUid) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        LookupApiServer api = new LookupApiServer(server, data, token, deviceUid);
        server.createContext("/", api::handle);
        server.start();
        System.setProperty("lookup.api.base_url", api.baseUrl);
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The key store is made once per JVM (its path kept in a system property, so class loaders
     * that load this class again reuse it) and its certificate becomes the default trust store.
     */
    private static File keyStoreFile() throws Exception {
        String existing = System.getProperty("lookup.api.keystore");
        if (existing != null && new File(existing).isFile()) return new File(existing);
        File dir = Files.createTempDirectory("lookupapi").toFile();
        File keyFile = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "30", "-storetype", "PKCS12",
                "-keystore", keyFile.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        byte[] output = keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed: " + new String(output));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("server", keys.getCertificate("server"));
        File trustFile = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("lookup.api.keystore", keyFile.getPath());
        return keyFile;
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] image = images.get(path);
            if (image != null) {
                reply(exchange, 200, "image/png", image);
            } else if (!path.startsWith("/api/")) {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    || !deviceUid.equals(exchange.getRequestHeaders().getFirst("X-Device-UID"))) {
                replyJson(exchange, 401, new JSONObject().put("success", false).put("error", "unauthorized"));
            } else if (path.equals("/api/caller_lookup.php")) {
                String query = exchange.getRequestURI().getQuery();
                String phone = query != null && query.startsWith("phone=") ? query.substring(6) : "";
                replyJson(exchange, 200, new JSONObject().put("success", true).put("data", record(phone)));
            } else if (path.equals("/api/caller_lookup_batch.php") && "POST".equals(exchange.getRequestMethod())) {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONArray items = body.optJSONArray("items");
                JSONArray results = new JSONArray();
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    String phone = item != null ? item.optString("phone", "") : items.optString(i, "");
                    JSONObject data = record(phone);
                    // An entry is changed, and carries its data, unless the number is known and
                    // the client already holds both current versions.
                    boolean changed = item == null || !callers.containsKey(phone)
                            || !item.optString("data_version", "").equals(data.optString("data_version", ""))
                            || !item.optString("image_version", "").equals(data.optString("image_version", ""));
                    JSONObject result = new JSONObject().put("phone", phone).put("changed", changed)
                            .put("data_version", data.optString("data_version", ""))
                            .put("image_version", data.optString("image_version", ""));
                    results.put(changed ? result.put("data", data) : result);
                }
                replyJson(exchange, 200, new JSONObject().put("success", true).put("results", results));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The data file's record for the number, or a not-found record. */
    private JSONObject record(String phone) throws Exception {
        JSONObject caller = callers.get(phone);
        return caller != null ? new JSONObject(caller.toString()) : new JSONObject().put("phone", phone).put("found", false);
    }

    private static void replyJson(HttpExchange exchange, int status, JSONObject body) throws java.io.IOException {
        reply(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
