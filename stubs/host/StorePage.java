package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the app store's details page, not the real store: serves, for each package it
 * holds, a page that shows its version. The setting "market.url" points MarketVersionChecker here.
 */
public class StorePage
{
    public static final int PORT = 18811;
    public static final String URL = "http://127.0.0.1:" + PORT + "/store/apps/details?id=";

    /** Package name to the version its page shows. */
    public final Map<String, String> versions = new HashMap<>();

    /** Where it prints what it is asked; null for none. */
    public PrintStream out = null;

    private final HttpServer server;

    public StorePage() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/store/apps/details", this::details);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void details(HttpExchange ex) throws java.io.IOException
    {
        String query = ex.getRequestURI().getQuery();
        String version = (query != null && query.startsWith("id=")) ? versions.get(query.substring(3)) : null;
        byte[] page = ("<html><body><h1>" + query + "</h1>"
                + (version != null ? "<div itemprop=\"softwareVersion\"> " + version + " </div>" : "")
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        if (out != null)
        {
            out.println("store: GET details?" + query + " -> " + (version != null ? version : "404"));
        }
        ex.sendResponseHeaders(version != null ? 200 : 404, page.length);
        try (OutputStream os = ex.getResponseBody())
        {
            os.write(page);
        }
    }
}
