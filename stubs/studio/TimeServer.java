// Stand-in for the studio's time server that MainActivity.TimeSyncTask asks: answers {"time": <now in ms>} at /php/time.php.
package studio;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Listens on 127.0.0.1 only. The app sends its request with a body, which makes Java's
 * HttpURLConnection turn GET into POST, so any method gets the answer.
 */
public final class TimeServer {

    private TimeServer() {
    }

    /** Starts the server on the given port (0 picks a free one; see getAddress()). Stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/php/time.php", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                body.readAllBytes();
            }
            byte[] reply = ("{\"time\": " + System.currentTimeMillis() + "}\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    /** For manual runs: the port is the first argument, 80 if none. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server = start(port);
        System.out.println("Time server at http://127.0.0.1:" + server.getAddress().getPort() + "/php/time.php");
    }
}
