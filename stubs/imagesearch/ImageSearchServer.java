/*
 * Stand-in for the web image search (www.google.com/search?tbm=isch&...&q=...) that
 * HttpHelper fetches and whose results page it reads images from. That server can't be reached
 * here, so runs and tests point HttpHelper at this one with -Dimage.search.origin=http://HOST:PORT.
 * It answers /search with an HTML page embedding, as Base64 data URIs in <img> tags, each image
 * file of its folder whose name contains the query q (case-insensitive), in file name order.
 *
 * Start: java imagesearch.ImageSearchServer FOLDER [PORT]   (PORT defaults to 8089)
 */
package imagesearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

/**
 * Runs on the JDK's built-in HttpServer, bound to the loopback address only. It answers nothing
 * until start is called, and stop(0) closes it at once. Port 0 takes a free port, which getPort
 * then reports.
 */
public class ImageSearchServer {

    private final File folder;
    private final HttpServer server;

    public ImageSearchServer(File folder, int port) {
        this.folder = folder;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only q is read: tbm and every other parameter the real search takes are ignored.
                byte[] page = resultsPage(query(exchange.getRequestURI().getRawQuery())).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                OutputStream body = exchange.getResponseBody();
                body.write(page);
                body.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The URL-decoded value of q, or "" when the query has none
    private static String query(String rawQuery) throws IOException {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("q=")) {
                    return URLDecoder.decode(pair.substring(2), "UTF-8");
                }
            }
        }
        return "";
    }

    private String resultsPage(String q) throws IOException {
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><body>\n");
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            // Matching goes by file name alone, and the content type is guessed from the file's
            // extension, not from its bytes.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type != null && type.startsWith("image/")
                    && file.getName().toLowerCase().contains(q.toLowerCase())) {
                page.append("<img src=\"data:").append(type).append(";base64,")
                        .append(Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())))
                        .append("\">\n");
            }
        }
        return page.append("</body></html>\n").toString();
    }

    public static void main(String[] args) {
        ImageSearchServer server = new ImageSearchServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        server.start();
        System.out.println("Image search stand-in on http://127.0.0.1:" + server.getPort()
                + " (set image.search.origin to this)");
    }
}
