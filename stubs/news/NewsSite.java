// Stand-in for the news site's WordPress REST API (a server that can't be had here); see README.
package news;

import com.fasterxml.jackson.databind.*;
import com.fasterxml.jackson.databind.node.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.*;
import java.util.*;
import javax.net.ssl.*;

/** Serves a file {"ar": {"categories": [..], "posts": [..]}, "en": {..}}; lang=en picks "en". */
public class NewsSite {
    private static final ObjectMapper M = new ObjectMapper();
    private static final String NO_ROUTE = "{\"code\":\"rest_no_route\",\"message\":\"No route"
            + " was found matching the URL and request method.\",\"data\":{\"status\":404}}";

    /** Starts on 127.0.0.1 (port 0: any free); the caller stops it. */
    public static HttpsServer start(int port, String jsonFile, String keyStore, char[] password)
            throws Exception {
        JsonNode site = M.readTree(new File(jsonFile));
        // Robolectric's Conscrypt breaks JDK TLS: keep it out meanwhile (and x25519 off, pom.xml).
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        SSLContext ssl = SSLContext.getInstance("TLS");
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, password);
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> answer(ex, site));
        server.start();
        return server;
    }

    private static void answer(HttpExchange ex, JsonNode site) throws IOException {
        ArrayNode a = null;
        try {
            Map<String, String> q = new HashMap<>();
            for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                String[] p = URLDecoder.decode(kv, "UTF-8").split("=", 2);
                q.put(p[0], p.length > 1 ? p[1] : "");
            }
            JsonNode lang = site.path("en".equals(q.get("lang")) ? "en" : "ar");
            String route = q.get("rest_route");
            if ("/wp/v2/categories".equals(route)) {
                a = M.createArrayNode();
                for (JsonNode c : lang.path("categories")) {
                    a.addObject().<ObjectNode>setAll((ObjectNode) c)
                            .put("count", posts(lang, c.path("id").asInt()).size());
                }
            } else if ("/wp/v2/posts".equals(route)) {
                a = posts(lang, Integer.parseInt(q.get("categories")));
            }
        } catch (IllegalArgumentException e) {
            // bad %-escape or categories
        }
        // Arrays go out over several lines, as a site may send them.
        byte[] body = a == null ? NO_ROUTE.getBytes("UTF-8") : M.writerWithDefaultPrettyPrinter().writeValueAsBytes(a);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(a == null ? 404 : 200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Posts under category id, newest first, texts as {"rendered": ..}. */
    private static ArrayNode posts(JsonNode lang, int id) {
        List<JsonNode> r = new ArrayList<>();
        for (JsonNode p : lang.path("posts")) {
            ObjectNode o = p.deepCopy();
            for (String f : "title excerpt content".split(" ")) {
                o.putObject(f).put("rendered", p.path(f).asText());
            }
            if (M.convertValue(o.withArray("categories"), List.class).contains(id)) {
                r.add(o);
            }
        }
        r.sort((x, y) -> y.path("date").asText().compareTo(x.path("date").asText()));
        return M.createArrayNode().addAll(r);
    }

    /** Args: port, JSON file, key store, password. Runs until killed. */
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1], args[2], args[3].toCharArray());
    }
}
