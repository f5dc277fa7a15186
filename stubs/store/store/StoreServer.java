/*
 * Stand-in for the app store's update check server, on this machine: HTTPS on 127.0.0.1:443 with
 * the certificate the build makes (target/store), reached through the hosts file of the run
 * (stubs/store/hosts). It answers /stub/stubUpdateCheck.as from the request's own appId
 * ("package@versionCode"): the latest version of a package is the one asked about, so no update,
 * unless publish() has put a newer one in its catalogue, or an error reply with only a result
 * code, while error() has set one.
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StoreServer {
    public static final String PASSWORD = "standin";
    private static final Map<String, Long> sCatalogue = new HashMap<>();
    private static String sErrorCode;
    private static HttpsServer sServer;

    private StoreServer() {
    }

    /** Starts the server once; the keystore is the one the build makes. */
    public static synchronized void start(String keystore) throws Exception {
        if (sServer != null) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/stub/stubUpdateCheck.as", StoreServer::updateCheck);
        server.start();
        sServer = server;
    }

    /** Puts a build of the package in the store; later checks of older builds find it. */
    public static synchronized void publish(String packageName, long versionCode) {
        sCatalogue.put(packageName, versionCode);
    }

    /** Makes every check answer with only this result code, as the server does when it fails. */
    public static synchronized void error(String resultCode) {
        sErrorCode = resultCode;
    }

    public static synchronized void clear() {
        sCatalogue.clear();
        sErrorCode = null;
    }

    private static void updateCheck(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String[] app = query.getOrDefault("appId", "").split("@");
        String body;
        String errorCode;
        synchronized (StoreServer.class) {
            errorCode = sErrorCode;
        }
        if (errorCode != null) {
            body = "<result><resultCode>" + errorCode + "</resultCode></result>";
        } else if (app.length != 2 || !app[1].matches("\\d+")) {
            body = "<result><resultCode>1000</resultCode><resultMsg>Invalid appId</resultMsg></result>";
        } else {
            long installed = Long.parseLong(app[1]);
            long latest;
            synchronized (StoreServer.class) {
                latest = Math.max(installed, sCatalogue.getOrDefault(app[0], installed));
            }
            boolean update = latest > installed;
            body = "<result><resultCode>0</resultCode><resultMsg>Success</resultMsg><appInfo>"
                    + "<appId>" + app[0] + "</appId>"
                    + "<resultCode>" + (update ? 2 : 1) + "</resultCode>"
                    + "<resultMsg>" + (update ? "Update available" : "Latest version") + "</resultMsg>"
                    + "<versionCode>" + latest + "</versionCode>"
                    + "<versionName>" + latest + "</versionName>"
                    + "<contentSize>0</contentSize>"
                    + "<productId>" + Math.abs(app[0].hashCode()) + "</productId>"
                    + "<productName>" + query.getOrDefault("callerId", app[0]) + "</productName>"
                    + "</appInfo></result>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
