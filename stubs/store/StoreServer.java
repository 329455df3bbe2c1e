/*
 * Stand-in for the app store, which can't be had here: a small HTTP server that answers
 * /store/apps/details?id=<package> with a page holding the version that a properties file of
 * package=version lines gives, in the element marked itemprop="softwareVersion", and 404 for a
 * package that the file doesn't list. The file is read on each request.
 * Start: java stubs/store/StoreServer.java <port> <versions.properties>
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class StoreServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Store stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves on 127.0.0.1 at the port, or at a free one for 0. */
    public static HttpServer start(int port, final Path versions) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/store/apps/details", exchange -> answer(exchange, versions));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path versions) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String id = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("id=")) {
                id = URLDecoder.decode(pair.substring(3), "UTF-8");
            }
        }
        int status;
        String page;
        try (Reader reader = Files.newBufferedReader(versions, StandardCharsets.UTF_8)) {
            Properties properties = new Properties();
            properties.load(reader);
            String version = id == null ? null : properties.getProperty(id);
            status = version == null ? 404 : 200;
            page = version == null ? "<html><body>Not found</body></html>"
                    : "<html><body><div itemprop=\"softwareVersion\">" + version
                    + "</div></body></html>";
        } catch (IOException e) {
            // Without its versions file the store can't answer.
            status = 500;
            page = "<html><body>" + e + "</body></html>";
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
