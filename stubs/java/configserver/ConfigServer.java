package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the config server (https://m.configserver.example), on 127.0.0.1: clients reach it through the
 * JVM's https.proxyHost/https.proxyPort, a CONNECT tunnel to its HTTPS server, whose certificate for
 * m.configserver.example the build makes (configserver.p12, also the clients' trust store).
 * /olconfig.php answers olconfig.json (plain, or compressed: zlib with its first byte changed, then Base64),
 * /sdkparams.php answers sdkparams.json, /charge.php takes a payment report.
 * Run on its own: java configserver.ConfigServer PORT [compressed]
 */
public class ConfigServer {
    /** The bodies of the payment reports received, in order. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    /** The paths of the requests answered, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpsServer mServer;
    private final ServerSocket mProxy;

    public ConfigServer(int port, final boolean compressed) throws Exception {
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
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
        mProxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!mProxy.isClosed()) {
                Socket client = mProxy.accept();
                daemon(() -> tunnel(client));
            }
        });
    }

    public int getPort() {
        return mProxy.getLocalPort();
    }

    public void stop() throws IOException {
        mProxy.close();
        mServer.stop(0);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = ConfigServer.class.getResourceAsStream("/configserver.p12")) {
            keys.load(in, "configserver".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "configserver".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** Takes one proxy request (a CONNECT) and joins the connection to the HTTPS server. */
    private void tunnel(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        while (head.indexOf("\r\n\r\n") < 0) {
            int c = in.read();
            if (c < 0) {
                client.close();
                return;
            }
            head.append((char) c);
        }
        Socket server = new Socket("127.0.0.1", mServer.getAddress().getPort());
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        daemon(() -> pipe(server, client));
        pipe(client, server);
    }

    private static void pipe(Socket from, Socket to) throws IOException {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } finally {
            from.close();
            to.close();
        }
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                // the connection or the server closed
            }
        });
        thread.setDaemon(true);
        thread.start();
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

    public static void main(String[] args) throws Exception {
        ConfigServer server = new ConfigServer(Integer.parseInt(args[0]), args.length > 1 && "compressed".equals(args[1]));
        System.out.println("[config server] on 127.0.0.1:" + server.getPort());
    }
}
