/*
 * Stand-in for the app's content server (https://api.guide-service.example, see
 * MYTBaseServerJob), which can't be had here. A plain-JDK HTTP server that serves a content folder
 * of its own (stubs/server/content) in the formats the app's parsers read:
 *   GET /api/v2/app[?language=xx]            app.json, or app_<xx>.json when there is one
 *   GET /api/v2/collections/<id>/items       collections/<id>/collection.json and items/*.json,
 *       ?page=n&since=yyyy-MM-dd'T'HH:mm:ss.SSSZ[&per_page=k]  only items updated at or after
 *       since, paged, with {"meta":{"total_pages",...},"collection":{...},"items":[...]}
 *   GET /api/v2/tours/<id>/download          tours/<id>/ zipped on the fly; honours Range (206)
 *   GET /images/<name>                       images/<name>, no auth
 *   GET /tiles/<z>/<x>/<y>.png               tiles/<z>/<x>/<y>.png, the online map tiles (MYTTileProvider), no auth
 * The /api calls need the Basic auth the app sends (app id and token, from server.properties);
 * others get 401. JSON files name their URLs under https://api.guide-service.example, and those
 * are served rewritten to the host the request came to.
 *
 * Start: java stubs/server/ContentServer.java [contentFolder] [port]   (port 0 = a free port)
 * then run the app with -Dbase.url=<the printed URL>.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer implements HttpHandler {
    /** The host the content's JSON names in its URLs; rewritten to this server's own. */
    public static final String CONTENT_BASE_URL = "https://api.guide-service.example";

    /** Items per collection page when the app sends no per_page (it never does); small so that the sample spans pages. */
    public static final int DEFAULT_PER_PAGE = 2;

    private static final Pattern UPDATED_AT = Pattern.compile("\"updated_at\"\\s*:\\s*\"([^\"]+)\"");
    private static final long ZIP_ENTRY_TIME = 1461920400000L; // fixed, so every zip of a tour has the same bytes

    private final File mContentFolder;
    private final String mCredentials;
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final List<String> mRequestLog = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Starts serving the content folder on the loopback address; port 0 takes a free port.
     */
    public static ContentServer start(File contentFolder, int port) throws IOException {
        return new ContentServer(contentFolder, port);
    }

    private ContentServer(File contentFolder, int port) throws IOException {
        mContentFolder = contentFolder;
        Properties auth = new Properties();
        try (InputStream in = new FileInputStream(new File(contentFolder, "server.properties"))) {
            auth.load(in);
        }
        mCredentials = auth.getProperty("app_id") + ":" + auth.getProperty("token");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** The base URL to give the app, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** One line per request served: method, path and query, Range header if any, and the status. */
    public List<String> getRequestLog() {
        return new ArrayList<>(mRequestLog);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        try {
            status = serve(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            status = send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (range != null ? " Range: " + range : "") + " -> " + status;
        mRequestLog.add(line);
        System.out.println(line);
    }

    private int serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/");
        if (!"GET".equals(exchange.getRequestMethod())) {
            return send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
        }
        if (parts.length == 2 && parts[0].equals("images")) {
            return sendFile(exchange, new File(mContentFolder, "images/" + parts[1]));
        }
        if (path.matches("/tiles/\\d+/\\d+/\\d+\\.png")) {
            return sendFile(exchange, new File(mContentFolder, path.substring(1)));
        }
        if (!path.startsWith("/api/v2/")) {
            return notFound(exchange);
        }
        if (!isAuthorised(exchange)) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"api\"");
            return send(exchange, 401, "text/plain", "Unauthorised".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.equals("/api/v2/app")) {
            File file = new File(mContentFolder, "app_" + query.get("language") + ".json");
            return sendJson(exchange, new String(Files.readAllBytes((file.isFile() ? file : new File(mContentFolder, "app.json")).toPath()), StandardCharsets.UTF_8));
        }
        if (parts.length == 5 && parts[2].equals("collections") && parts[3].matches("\\d+") && parts[4].equals("items")) {
            return serveCollectionItems(exchange, new File(mContentFolder, "collections/" + parts[3]), query);
        }
        if (parts.length == 5 && parts[2].equals("tours") && parts[3].matches("\\d+") && parts[4].equals("download")) {
            File tourFolder = new File(mContentFolder, "tours/" + parts[3]);
            return tourFolder.isDirectory() ? sendRange(exchange, zipTour(tourFolder)) : notFound(exchange);
        }
        return notFound(exchange);
    }

    private boolean isAuthorised(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        try {
            return mCredentials.equals(new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private int serveCollectionItems(HttpExchange exchange, File folder, Map<String, String> query) throws IOException {
        File[] itemFiles = new File(folder, "items").listFiles();
        if (itemFiles == null || !new File(folder, "collection.json").isFile()) {
            return notFound(exchange);
        }
        int page;
        int perPage;
        Date since = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
            perPage = query.containsKey("per_page") ? Integer.parseInt(query.get("per_page")) : DEFAULT_PER_PAGE;
            if (query.get("since") != null) {
                // a '+' sent unencoded arrives as a space
                since = format.parse(query.get("since").replace(' ', '+'));
            }
        } catch (NumberFormatException | ParseException e) {
            return send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (page < 1 || perPage < 1) {
            return send(exchange, 400, "text/plain", "page and per_page start at 1".getBytes(StandardCharsets.UTF_8));
        }

        // items in id order, only those updated at or after since
        Arrays.sort(itemFiles);
        List<Long> ids = new ArrayList<>();
        Map<Long, String> items = new HashMap<>();
        for (File file : itemFiles) {
            String name = file.getName();
            if (!name.matches("\\d+\\.json")) {
                continue;
            }
            String item = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            Matcher updatedAt = UPDATED_AT.matcher(item);
            try {
                if (since != null && updatedAt.find() && format.parse(updatedAt.group(1)).before(since)) {
                    continue;
                }
            } catch (ParseException e) {
                throw new IOException("Bad updated_at in " + file, e);
            }
            long id = Long.parseLong(name.substring(0, name.length() - 5));
            ids.add(id);
            items.put(id, item);
        }
        Collections.sort(ids);

        int totalPages = Math.max(1, (ids.size() + perPage - 1) / perPage);
        StringBuilder sb = new StringBuilder();
        sb.append("{\"meta\":{\"total_pages\":").append(totalPages).append(",\"current_page\":").append(page)
                .append(",\"per_page\":").append(perPage).append(",\"total_count\":").append(ids.size()).append("},\n")
                .append("\"collection\":").append(new String(Files.readAllBytes(new File(folder, "collection.json").toPath()), StandardCharsets.UTF_8).trim())
                .append(",\n\"items\":[");
        for (int i = (page - 1) * perPage; i < Math.min(page * perPage, ids.size()); i++) {
            sb.append(i > (page - 1) * perPage ? ",\n" : "\n").append(items.get(ids.get(i)));
        }
        sb.append("]}\n");
        return sendJson(exchange, sb.toString());
    }

    /**
     * The tour package: every file under the tour folder, at the zip's root (tour.xml, point_*.xml,
     * attachments/..., tiles/...), in name order and with a fixed time, so a resumed download
     * continues the same bytes.
     */
    public static byte[] zipTour(File tourFolder) throws IOException {
        List<String> names = new ArrayList<>();
        listFiles(tourFolder, "", names);
        Collections.sort(names);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(ZIP_ENTRY_TIME);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(new File(tourFolder, name).toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void listFiles(File folder, String prefix, List<String> names) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                listFiles(file, prefix + file.getName() + "/", names);
            } else if (!file.getName().startsWith(".")) {
                names.add(prefix + file.getName());
            }
        }
    }

    private int sendRange(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches()) {
            return send(exchange, 200, "application/zip", body);
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? body.length - 1 : Math.min(Long.parseLong(m.group(2)), body.length - 1);
        if (start >= body.length || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            return send(exchange, 416, "text/plain", new byte[0]);
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
        return send(exchange, 206, "application/zip", Arrays.copyOfRange(body, (int) start, (int) end + 1));
    }

    private int sendJson(HttpExchange exchange, String json) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        json = json.replace(CONTENT_BASE_URL, host != null ? "http://" + host : getUrl());
        return send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private int sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || file.getName().startsWith(".")) {
            return notFound(exchange);
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        return send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private int notFound(HttpExchange exchange) throws IOException {
        return send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return status;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        File content = new File(args.length > 0 ? args[0] : "stubs/server/content");
        ContentServer server = start(content, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Content server for " + content + " at " + server.getUrl() + " (run the app with -Dbase.url=" + server.getUrl() + ")");
    }
}
