// Stand-in for the media host that the app calls (media-host.example and www.media-host.example), which
// can't be had here: an HTTP server on 127.0.0.1 that serves one folder. The app reaches it as its HTTP
// proxy (http.proxyHost=127.0.0.1, http.proxyPort=PORT), so the URLs in the code stay as written.
//   act=bayan_list       -> [{"title","url"}] for each .mp3 in the folder
//   bayan_bunch.php      -> [{"package","app_image"}] for each <package>.png in the folder's apps/
//   any other path       -> that file's bytes, or 404
// Run alone: java stubs/host/mediahost/MediaHost.java FOLDER [PORT]
package mediahost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class MediaHost {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + args[0] + " at 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts serving folder on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(folder, exchange);
            } catch (URISyntaxException e) {
                throw new IOException(e);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(File folder, HttpExchange exchange) throws IOException, URISyntaxException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        if (path.equals("/android_bayan/fahad_shah.php") && "act=bayan_list".equals(uri.getQuery())) {
            StringBuilder json = new StringBuilder();
            for (String name : names(folder, ".mp3")) {
                String title = name.substring(0, name.length() - 4);
                json.append(",{\"title\":").append(quote(title))
                        .append(",\"url\":").append(quote(url("media-host.example", "/" + name))).append('}');
            }
            send(exchange, 200, "application/json", list(json));
        } else if (path.equals("/android_adver/bayan_bunch.php")) {
            StringBuilder json = new StringBuilder();
            for (String name : names(new File(folder, "apps"), ".png")) {
                String pkg = name.substring(0, name.length() - 4);
                json.append(",{\"package\":").append(quote(pkg))
                        .append(",\"app_image\":").append(quote(url("www.media-host.example", "/apps/" + name))).append('}');
            }
            send(exchange, 200, "application/json", list(json));
        } else {
            File file = new File(folder, path);
            if (file.isFile()) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String[] names(File dir, String ending) {
        String[] names = dir.list((d, name) -> name.endsWith(ending));
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    private static String url(String host, String path) throws URISyntaxException {
        return new URI("http", host, path, null).toASCIIString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static byte[] list(StringBuilder entries) {
        return ("[" + (entries.length() > 0 ? entries.substring(1) : "") + "]").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
