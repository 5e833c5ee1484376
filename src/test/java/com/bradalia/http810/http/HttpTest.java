package com.bradalia.http810.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradalia.http810.http.TYPEDEF.E_HTTP_ERROR;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** http810 on the phone against a server on 127.0.0.1 that the test starts. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest
{
    private HttpServer server;
    private String base;

    // What the server last received.
    private volatile String method;
    private volatile String contentType;
    private volatile String contentLength;
    private volatile String custom;
    private volatile byte[] body;

    private static final byte[] LARGE = new byte[100000];

    @Before
    public void start() throws Exception
    {
        for (int i = 0; i < LARGE.length; i++)
        {
            LARGE[i] = (byte) ('a' + i % 26);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop()
    {
        server.stop(0);
    }

    private void answer(HttpExchange ex) throws java.io.IOException
    {
        method = ex.getRequestMethod();
        contentType = ex.getRequestHeaders().getFirst("Content-Type");
        contentLength = ex.getRequestHeaders().getFirst("Content-Length");
        custom = ex.getRequestHeaders().getFirst("X-Custom");
        body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        byte[] out = body;
        int code = 200;
        if (path.equals("/large"))
        {
            out = LARGE;
        }
        else if (path.equals("/gzip"))
        {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped))
            {
                gz.write("zipped answer".getBytes(StandardCharsets.UTF_8));
            }
            out = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        else if (path.equals("/latin1"))
        {
            out = "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
        }
        else if (path.equals("/missing"))
        {
            code = 404;
            out = "{\"error\":\"no such thing\"}".getBytes(StandardCharsets.UTF_8);
        }
        else if (path.equals("/slow"))
        {
            try
            {
                Thread.sleep(3000);
            }
            catch (InterruptedException ignored)
            {
            }
        }
        // Http_ asks to close each connection.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody())
        {
            os.write(out);
        }
    }

    private Http_ http(String path)
    {
        Http_ http = new Http_(null);
        http.putPath(base);
        http.putPath(path);
        return http;
    }

    @Test
    public void methodsSendHeadersAndJsonBody() throws Exception
    {
        String json = "{\"name\":\"caf\u00e9\"}";
        for (String m : new String[]{"POST", "PUT", "DELETE"})
        {
            Http_ http = http("/echo");
            http.putHeader("X-Custom", m);
            http.putBody(json);
            E_HTTP_ERROR error = m.equals("POST") ? http.post() : m.equals("PUT") ? http.put() : http.delete();
            assertEquals(m, E_HTTP_ERROR.SUCCEED, error);
            assertEquals(m, method);
            assertEquals(m, custom);
            assertEquals("application/json;charset=UTF-8", contentType);
            assertEquals(Integer.toString(json.getBytes(StandardCharsets.UTF_8).length), contentLength);
            assertEquals(json, http.getResponseContent());
        }

        Http_ get = http("/echo");
        assertEquals(E_HTTP_ERROR.SUCCEED, get.get());
        assertEquals("GET", method);
        assertEquals(200, get.getResponseCode());
    }

    @Test
    public void multipartSendsTextAndFileParts() throws Exception
    {
        File file = File.createTempFile("part", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[]{1, 2, 3, 0, 4});
        Http_ http = http("/echo");
        http.putMultipart("{\"a\":1}");
        http.putMultipart("photo", file);
        assertEquals(E_HTTP_ERROR.SUCCEED, http.post());

        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String sent = new String(body, StandardCharsets.ISO_8859_1);
        assertEquals(Integer.toString(body.length), contentLength);
        assertEquals(4, sent.split("--" + boundary).length);
        assertTrue(sent.contains("content-disposition: form-data;name=\"meta-data\"\r\ncontent-type: application/json;charset=utf-8\r\n\r\n{\"a\":1}\r\n"));
        assertTrue(sent.matches("(?s).*name=\"photo\";filename=\"[0-9a-f]{40}\\.bin\"\r\n.*\r\n\r\n\u0001\u0002\u0003\u0000\u0004\r\n.*"));
        assertTrue(sent.endsWith("--" + boundary + "--\r\n"));
    }

    @Test
    public void downloadToFileReportsProgress() throws Exception
    {
        File out = File.createTempFile("download", ".txt");
        out.deleteOnExit();
        List<int[]> progress = new CopyOnWriteArrayList<>();
        Http_ http = http("/large");
        http.putOutFile(out);
        http.getParam().setListener(7, new INTERFACE.HttpListener()
        {
            @Override
            public void onResponse(int reqid, E_HTTP_ERROR errno, HttpResponse response)
            {
            }

            @Override
            public void onProgress(int reqid, int current, int total)
            {
                progress.add(new int[]{reqid, current, total});
            }
        });
        assertEquals(E_HTTP_ERROR.SUCCEED, http.get());
        assertArrayEquals(LARGE, Files.readAllBytes(out.toPath()));
        assertTrue(progress.size() > 2);
        assertArrayEquals(new int[]{7, LARGE.length, LARGE.length}, progress.get(progress.size() - 1));
    }

    @Test
    public void gzipAndCharsetAreDecoded() throws Exception
    {
        Http_ zipped = http("/gzip");
        assertEquals(E_HTTP_ERROR.SUCCEED, zipped.get());
        assertEquals("zipped answer", zipped.getResponseContent());

        Http_ latin = http("/latin1");
        assertEquals(E_HTTP_ERROR.SUCCEED, latin.get());
        assertEquals("ISO-8859-1", latin.getResponseCharset());
        assertEquals("caf\u00e9", latin.getResponseContent());
    }

    @Test
    public void timersEndWithTheirRequests() throws Exception
    {
        List<Thread> before = new ArrayList<>(Thread.getAllStackTraces().keySet());
        assertEquals(E_HTTP_ERROR.SUCCEED, http("/echo").get());
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-"))
            {
                thread.join(2000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    /** A keystore made by the JDK's keytool with one self-signed certificate for localhost. */
    private static File keys(File dir, String name) throws Exception
    {
        File file = new File(dir, name + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "EC", "-alias", name, "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        return file;
    }

    private static HttpsServer https(File keys) throws Exception
    {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new java.io.FileInputStream(keys), "secret".toCharArray());
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        server.start();
        return server;
    }

    private static E_HTTP_ERROR get(String host, HttpsServer server)
    {
        Http_ http = new Http_(null);
        http.setVerifiedHosts(Arrays.asList(host));
        http.putPath("https://" + host + ":" + server.getAddress().getPort() + "/");
        return http.get();
    }

    @Test
    public void httpsTakesOnlyATrustedCertificateForTheHost() throws Exception
    {
        File dir = Files.createTempDirectory("tls").toFile();
        File trustedKeys = keys(dir, "trusted");
        HttpsServer trusted = https(trustedKeys);
        HttpsServer unknown = https(keys(dir, "unknown"));
        System.setProperty("javax.net.ssl.trustStore", trustedKeys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try
        {
            assertEquals(E_HTTP_ERROR.SUCCEED, get("localhost", trusted));
            // The certificate names localhost, not 127.0.0.1.
            assertEquals(E_HTTP_ERROR.IO_EXCEPTION, get("127.0.0.1", trusted));
            assertEquals(E_HTTP_ERROR.IO_EXCEPTION, get("localhost", unknown));
        }
        finally
        {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            trusted.stop(0);
            unknown.stop(0);
        }
    }

    @Test
    public void retriesUpToTheTriesGiven() throws Exception
    {
        // Drops the first two connections, answers the third.
        ServerSocket flaky = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try
            {
                for (int i = 0; i < 3; i++)
                {
                    Socket s = flaky.accept();
                    if (i == 2)
                    {
                        s.getInputStream().read(new byte[4096]);
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
                    }
                    s.close();
                }
            }
            catch (Exception ignored)
            {
            }
        });
        thread.start();
        Http_ http = new Http_(null);
        http.putPath("http://127.0.0.1:" + flaky.getLocalPort() + "/");
        http.putBody("{}");
        http.getParam().setMaxTries(3);
        long began = System.currentTimeMillis();
        assertEquals(E_HTTP_ERROR.SUCCEED, http.post());
        assertEquals("ok", http.getResponseContent());
        assertTrue(System.currentTimeMillis() - began >= 4000);
        flaky.close();
    }

    @Test
    public void errorPaths() throws Exception
    {
        // An error status comes back with its body.
        Http_ missing = http("/missing");
        assertEquals(E_HTTP_ERROR.SUCCEED, missing.get());
        assertEquals(404, missing.getResponseCode());
        assertEquals("{\"error\":\"no such thing\"}", missing.getResponseContent());

        // A refused connection.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        Http_ refused = new Http_(null);
        refused.putPath("http://127.0.0.1:" + port + "/");
        assertEquals(E_HTTP_ERROR.IO_EXCEPTION, refused.get());

        // The execution timeout.
        Http_ slow = http("/slow");
        slow.getParam().setExecTimeo(500);
        assertEquals(E_HTTP_ERROR.EXECUTE_TIMEOUT, slow.get());

        // The connect timeout: a server whose backlog is full takes no more connections.
        ServerSocket full = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        List<Socket> queued = new ArrayList<>();
        for (int i = 0; i < 3; i++)
        {
            try
            {
                Socket s = new Socket();
                s.connect(full.getLocalSocketAddress(), 300);
                queued.add(s);
            }
            catch (Exception ignored)
            {
            }
        }
        Http_ unanswered = new Http_(null);
        unanswered.putPath("http://127.0.0.1:" + full.getLocalPort() + "/");
        unanswered.getParam().setConnectTimeo(500);
        assertEquals(E_HTTP_ERROR.SOCKET_TIMEOUT, unanswered.get());
        full.close();

        // Cancel.
        Http_ canceled = http("/slow");
        new Thread(() -> {
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException ignored)
            {
            }
            canceled.cancel();
        }).start();
        assertEquals(E_HTTP_ERROR.CANCELED, canceled.get());
    }

    /** A sender as the app writes them: its request in onHttpRequest. */
    private class Sender extends HttpSender
    {
        final String path;

        Sender(String path)
        {
            super(null);
            this.path = path;
        }

        @Override
        protected String onHttpVerifiedHostAddress()
        {
            return "127.0.0.1";
        }

        @Override
        protected E_HTTP_ERROR onHttpRequest(Http_ http)
        {
            http.putPath(base + path);
            http.putBody("{\"seq\":1}");
            return http.post();
        }
    }

    private static class Listener implements INTERFACE.HttpListener
    {
        final List<HttpResponse> responses = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onResponse(int reqid, E_HTTP_ERROR errno, HttpResponse response)
        {
            responses.add(response);
            done.countDown();
        }

        @Override
        public void onProgress(int reqid, int current, int total)
        {
        }
    }

    @Test
    public void senderDeliversOnceToListenerAndObservers() throws Exception
    {
        Sender sender = new Sender("/echo");
        List<Object> observed = new CopyOnWriteArrayList<>();
        sender.addObserver((o, arg) -> observed.add(arg));
        Listener listener = new Listener();
        int seq = sender.request(42, listener);
        assertTrue(seq > 0);
        assertTrue(listener.done.await(10, TimeUnit.SECONDS));
        Thread.sleep(200);

        assertEquals(1, listener.responses.size());
        HttpResponse response = listener.responses.get(0);
        assertEquals(42, response.getInvokeType());
        assertEquals(E_HTTP_ERROR.SUCCEED, response.getHttpReason());
        assertTrue(response.HTTP_OK());
        assertEquals("{\"seq\":1}", response.getContents());
        assertEquals(1, observed.size());
        assertEquals(response, observed.get(0));
    }

    @Test
    public void senderCancelsBySequenceAndAll() throws Exception
    {
        Sender sender = new Sender("/slow");
        Listener one = new Listener();
        Listener two = new Listener();
        int seq = sender.request(1, one);
        sender.request(2, two);
        Thread.sleep(500);

        sender.cancel(seq);
        assertTrue(one.done.await(10, TimeUnit.SECONDS));
        assertEquals(E_HTTP_ERROR.CANCELED, one.responses.get(0).getHttpReason());
        assertEquals(1, two.done.getCount());

        sender.cancel();
        assertTrue(two.done.await(10, TimeUnit.SECONDS));
        assertEquals(E_HTTP_ERROR.CANCELED, two.responses.get(0).getHttpReason());
    }
}
