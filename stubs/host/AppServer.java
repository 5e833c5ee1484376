package host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * STAND-IN for the app's own server, not the real one: listens on this machine where the app's
 * settings (server_protocol, server_ip, server_port) point. GET /main/auth answers from the
 * versions it holds, POST /main/crash records the report it is sent.
 */
public class AppServer
{
    public static final int PORT = 18810;

    // The versions it holds.
    public String latestVersion = "1.00";
    public String minimumVersion = "1.00";
    public String marketUrl = "market://details?id=com.bradalia.secret810";
    public String description = "Secret810 update";

    /** Each auth request's parameters and App-Version header, and each crash report, as received. */
    public final List<Map<String, String>> auths = new ArrayList<>();
    public final List<JsonObject> crashes = new ArrayList<>();

    /** Where it prints what it receives; null for none. */
    public PrintStream out = null;

    private final HttpServer server;

    public AppServer() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/main/auth", this::auth);
        server.createContext("/main/crash", this::crash);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void auth(HttpExchange ex) throws java.io.IOException
    {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String version = ex.getRequestHeaders().getFirst("App-Version");
        query.put("App-Version", version);
        synchronized (this)
        {
            auths.add(query);
        }

        JsonObject update = new JsonObject();
        update.addProperty("app_version", latestVersion);
        update.addProperty("market_url", marketUrl);
        update.addProperty("description", description);
        JsonObject answer = new JsonObject();
        answer.add("app_update", update);
        int code = (version == null || compare(version, minimumVersion) < 0) ? 406 : 200;
        log("GET /main/auth " + query + " -> " + code);
        send(ex, code, answer.toString());
    }

    private void crash(HttpExchange ex) throws java.io.IOException
    {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try
        {
            JsonObject report = new Gson().fromJson(body, JsonObject.class);
            synchronized (this)
            {
                crashes.add(report);
            }
            log("POST /main/crash " + report);
            send(ex, 200, "{}");
        }
        catch (Exception e)
        {
            log("POST /main/crash unreadable: " + body);
            send(ex, 400, "{}");
        }
    }

    /** Compares dotted versions part by part as numbers: "1.00" is below "1.10". */
    static int compare(String a, String b)
    {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0)
            {
                return d;
            }
        }
        return 0;
    }

    /** Gzips the answer when the request accepts it. */
    private static void send(HttpExchange ex, int code, String body) throws java.io.IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip"))
        {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped))
            {
                gz.write(bytes);
            }
            bytes = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody())
        {
            os.write(bytes);
        }
    }

    private void log(String s)
    {
        if (out != null)
        {
            out.println("server: " + s);
        }
    }
}
