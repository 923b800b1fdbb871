/*
 * Stand-in server: a small working replacement for the ticketing, help-desk and car-rental back ends that the app
 * calls and that can't be had here. It answers over HTTPS on 127.0.0.1:443 for every host name the app names (the hosts
 * file beside it points them at this machine). Answers are computed from data/*.json and from what the app sent; what
 * the app creates is kept in memory. Each area of the app registers its operations in an *Api class of this package.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {

    /** One operation: the request's JSON in, the answer's JSON out. */
    public interface Op {
        JSONObject handle(JSONObject req) throws Exception;
    }

    /** An answer an Op sends as it is instead of as JSON 200: its status, type and bytes (a refusal, a page, a
     *  picture) and, for a redirect, where to. */
    static final class Raw extends JSONObject {
        final int status;
        final String type;
        final byte[] body;
        final String location;

        Raw(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    static final String DIR = System.getProperty("stub.dir", "stubs/server");
    private static final char[] PASS = "stubpass".toCharArray();
    static final Map<String, Op> OPS = new ConcurrentHashMap<>();
    private static SSLContext ssl;

    static {
        OPS.put("stub/reset", req -> {
            Data.reset();
            return new JSONObject();
        });
        OPS.put("stub/data", req -> {
            for (java.util.Iterator<String> k = req.keys(); k.hasNext(); ) {
                String key = k.next();
                Data.db.put(key, req.get(key));
            }
            return new JSONObject();
        });
        StartApi.register(OPS);
        StationApi.register(OPS);
        AccountApi.register(OPS);
        HelpApi.register(OPS);
        BuyApi.register(OPS);
        TicketApi.register(OPS);
        PaymentApi.register(OPS);
        CarApi.register(OPS);
    }

    private StubServer() {
    }

    /** Starts the server once per JVM (tests and the start command call it; a second call does nothing). */
    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperty("stub.server.up") != null) {
            return;
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.setProperty("stub.server.up", "true");
    }

    /** Key of an operation: the last path segment of the EybisRestApplication paths, "car-rental/<op>" for the car
     *  paths, "http:<action>" for the help desk, "stub/<op>" for the control calls of tests. */
    static String key(String path, JSONObject req) {
        path = path.replaceAll("/+$", "");
        if (path.startsWith("/stub/")) {
            return path.substring(1);
        }
        int car = path.indexOf("car-rental/");
        if (car >= 0) {
            return path.substring(car);
        }
        if (path.equals("/http")) {
            return "http:" + req.optString("action");
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void serve(HttpExchange ex) {
        try {
            String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    req.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            Op op = OPS.get(key(ex.getRequestURI().getPath(), req));
            if (op == null) {
                send(ex, 404, new JSONObject().put("error", "no such operation: " + ex.getRequestURI().getPath()));
                return;
            }
            JSONObject answer;
            synchronized (Data.class) {
                answer = op.handle(req);
            }
            if (answer instanceof Raw) {
                Raw raw = (Raw) answer;
                if (raw.location != null) {
                    ex.getResponseHeaders().set("Location", raw.location);
                }
                ex.getResponseHeaders().set("Content-Type", raw.type);
                ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(raw.body);
                }
                return;
            }
            send(ex, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, new JSONObject().put("error", String.valueOf(e)));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    /** UTF-8 bytes with no charset in the Content-Type, as the app's request classes expect; the help desk's
     *  request class does not re-decode, so its answers ("/http") name the charset. */
    private static void send(HttpExchange ex, int status, JSONObject answer) throws Exception {
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", ex.getRequestURI().getPath().equals("/http")
                ? "application/json; charset=utf-8" : "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toByteArray();
    }

    private static synchronized SSLContext sslContext() throws Exception {
        if (ssl == null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(DIR, "keystore.p12"))) {
                ks.load(in, PASS);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        }
        return ssl;
    }

    /** A call from a test or the start command to the running server (control paths: "/stub/..."). */
    public static JSONObject call(String url, JSONObject body) throws Exception {
        HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
        con.setSSLSocketFactory(sslContext().getSocketFactory());
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        InputStream in = con.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? con.getInputStream() : con.getErrorStream();
        return new JSONObject(new String(read(in), StandardCharsets.UTF_8));
    }

    /** Where the server sends a browser on from this URL (the Location of its redirect), or null: tests play the
     *  browser of a WebView, which loads nothing under Robolectric. */
    public static String follow(String url) throws Exception {
        HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
        con.setSSLSocketFactory(sslContext().getSocketFactory());
        con.setInstanceFollowRedirects(false);
        return con.getHeaderField("Location");
    }
}
