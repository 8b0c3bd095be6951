// Replacement for the top-video web service, which can't be had here. GET /?url=PAGE fetches PAGE
// and answers with the videos it holds (video and source tags, og:video meta) as JSON:
// {"videos":[{"url":"...","label":"clip.mp4"}]}. It also answers requests sent to it as an HTTP
// proxy, so the app reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
// Start: java stubs/topvideo/TopVideoServer.java [port, default 8090]
package topvideo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopVideoServer {
    private static final Pattern TAG = Pattern.compile("<(video|source|meta)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*[\"']([^\"']*)[\"']");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Top-video service replacement on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", TopVideoServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int code = 200;
        StringBuilder json = new StringBuilder("{\"videos\":[");
        try {
            if (query == null || !query.startsWith("url=")) {
                throw new IOException("the url parameter is missing");
            }
            URL page = new URL(URLDecoder.decode(query.substring(4), "UTF-8"));
            String html = new String(page.openStream().readAllBytes(), StandardCharsets.UTF_8);
            Set<String> videos = new LinkedHashSet<>();
            Matcher tag = TAG.matcher(html);
            while (tag.find()) {
                String src = null, property = "", content = null;
                Matcher attribute = ATTRIBUTE.matcher(tag.group(2));
                while (attribute.find()) {
                    String name = attribute.group(1).toLowerCase(), value = attribute.group(2).replace("&amp;", "&");
                    if (name.equals("src")) src = value;
                    if (name.equals("property")) property = value;
                    if (name.equals("content")) content = value;
                }
                String video = tag.group(1).equalsIgnoreCase("meta") ? (property.startsWith("og:video") ? content : null) : src;
                if (video != null && !video.isEmpty()) {
                    videos.add(new URL(page, video).toString());
                }
            }
            for (String video : videos) {
                String name = new URL(video).getPath();
                json.append(json.charAt(json.length() - 1) == '}' ? "," : "").append("{\"url\":\"").append(escape(video))
                        .append("\",\"label\":\"").append(escape(name.substring(name.lastIndexOf('/') + 1))).append("\"}");
            }
            json.append("]}");
        } catch (IOException e) {
            code = 502;
            json = new StringBuilder("{\"error\":\"").append(escape(e.toString())).append("\"}");
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
