package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the config server (http://m.configserver.example), on 127.0.0.1: clients reach it through the
 * JVM's http.proxyHost/http.proxyPort. /olconfig.php answers olconfig.json (plain, or compressed: zlib with its
 * first byte changed, then Base64), /sdkparams.php answers sdkparams.json, /charge.php takes a payment report.
 * Run on its own: java configserver.ConfigServer PORT [compressed]
 */
public class ConfigServer {
    /** The bodies of the payment reports received, in order. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    /** The paths of the requests answered, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer mServer;

    public ConfigServer(int port, final boolean compressed) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/olconfig.php", exchange -> {
            String config = resource("/olconfig.json");
            answer(exchange, compressed ? compress(config) : config);
        });
        mServer.createContext("/sdkparams.php", exchange -> answer(exchange, resource("/sdkparams.json")));
        mServer.createContext("/charge.php", exchange -> {
            String report = read(exchange.getRequestBody());
            System.out.println("[config server] report: " + report);
            reports.add(report);
            answer(exchange, "{\"result\":\"1\"}");
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange, String body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println("[config server] " + exchange.getRequestMethod() + " " + path);
        requests.add(path);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = ConfigServer.class.getResourceAsStream(name)) {
            return read(in);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static String compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream zip = new DeflaterOutputStream(bytes)) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        byte[] data = bytes.toByteArray();
        data[0] = 0;
        return Base64.getEncoder().encodeToString(data);
    }

    public static void main(String[] args) throws IOException {
        ConfigServer server = new ConfigServer(Integer.parseInt(args[0]), args.length > 1 && "compressed".equals(args[1]));
        System.out.println("[config server] on 127.0.0.1:" + server.getPort());
    }
}
