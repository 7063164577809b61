/*
 * Stand-in for the online subtitle service the subtitle dialogs name (www.opensubtitles.org),
 * which cannot be reached here: a small local HTTP server (the JDK's com.sun.net.httpserver) that
 * searches and serves the subtitle files of a folder. The app's client, search.SubtitleSearcher,
 * reads the service's address from SettingsPrefs.getSubtitleServer(); the start and the tests
 * point it at http://127.0.0.1:<port> of this server.
 *
 * The folder holds one subfolder per language, named by its ISO 639 code, with the subtitle files
 * of that language: <folder>/en/movie.srt, <folder>/fr/movie.fr.srt ...
 *
 * Protocol (the one SubtitleSearcher speaks; plain HTTP GET, UTF-8 text):
 *   GET /search?name={video file name}&languages={code},{code}
 *       200, one result a line: {language code} TAB {size in bytes} TAB {file name} TAB {download address}
 *       (here relative: /download?language=..&name=..); an empty body when nothing matches.
 *       A subtitle file matches when its name contains the video's name without its extension,
 *       ignoring case, and it lies in a requested language's subfolder (any when none is named).
 *   GET /download?language={code}&name={file name}
 *       200 with the file's bytes; 404 when there is no such file.
 *
 * Run alone: java subtitleserver.SubtitleServer <folder> [port]
 */
package subtitleserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SubtitleServer {
    /** The extensions the app's SubtitleFileFinder can read. */
    private static final List<String> EXTENSIONS = Arrays.asList("srt", "ass", "ssa", "ttml", "stl", "vtt",
            "sbv", "smi", "sami", "dfxp", "xml");

    private final File folder;
    private HttpServer server;

    public SubtitleServer(File folder) {
        this.folder = folder;
    }

    /**
     * Starts listening on 127.0.0.1 at the port (0 picks a free one) and returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", this::search);
        server.createContext("/download", this::download);
        server.start();
        return server.getAddress().getPort();
    }

    /** The base address to store with SettingsPrefs.setSubtitleServer. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String name = query.getOrDefault("name", "").toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        List<String> languages = new ArrayList<>();
        for (String code : query.getOrDefault("languages", "").split(",")) {
            if (!code.trim().isEmpty()) {
                languages.add(code.trim());
            }
        }
        if (languages.isEmpty()) {
            String[] all = folder.list();
            languages.addAll(Arrays.asList(all == null ? new String[0] : all));
        }
        StringBuilder body = new StringBuilder();
        for (String language : languages) {
            File[] files = isPlainName(language) ? new File(folder, language).listFiles() : null;
            if (files == null || stem.isEmpty()) {
                continue;
            }
            Arrays.sort(files);
            for (File file : files) {
                String fileName = file.getName();
                String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                if (file.isFile() && EXTENSIONS.contains(extension) && fileName.toLowerCase(Locale.ROOT).contains(stem)) {
                    body.append(language).append('\t').append(file.length()).append('\t').append(fileName)
                            .append('\t').append("/download?language=").append(encode(language))
                            .append("&name=").append(encode(fileName)).append('\n');
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String language = query.getOrDefault("language", "");
        String name = query.getOrDefault("name", "");
        // Only a file directly inside a language folder may be served, never a path outside it.
        File file = new File(new File(folder, language), name);
        if (!isPlainName(language) || !isPlainName(name) || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static boolean isPlainName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..") && name.indexOf('/') < 0
                && name.indexOf('\\') < 0;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: SubtitleServer <folder> [port]");
            System.exit(2);
        }
        SubtitleServer server = new SubtitleServer(new File(args[0]));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Subtitle service on http://127.0.0.1:" + port);
    }
}
