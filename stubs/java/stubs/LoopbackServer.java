/* Stand-in for the servers this program talks to (remote configuration, IP-to-country, push): a
 * loopback HTTP server that answers what a test or run hands it and records what was sent. */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoopbackServer {
    /** What was sent to the server: method, path with query, and body. */
    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer mServer;
    private final Map<String, String[]> mAnswers = Collections.synchronizedMap(new HashMap<>());
    private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<>());

    public LoopbackServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The server's address, such as http://127.0.0.1:PORT. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Answers METHOD on path (without its query) with the status and body. */
    public LoopbackServer answer(String method, String path, int status, String body) {
        mAnswers.put(method + " " + path, new String[]{String.valueOf(status), body});
        return this;
    }

    public List<Request> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        mRequests.add(new Request(method, exchange.getRequestURI().toString(), body.toString("UTF-8")));
        String[] answer = mAnswers.get(method + " " + path);
        int status = answer == null ? 404 : Integer.parseInt(answer[0]);
        byte[] out = (answer == null ? "" : answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
