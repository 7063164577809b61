package search;

import android.app.Activity;
import android.text.TextUtils;

import com.lb.country.Language;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.config.SettingsPrefs;
import app.thread.ThreadPool;
import listener.SubtitleListener;

/**
 * The app's client of the subtitle search service, whose base address is the setting
 * SettingsPrefs.getSubtitleServer(). The protocol (plain HTTP GET, UTF-8 text):
 * <pre>
 * GET {base}/search?name={video file name}&amp;languages={code},{code}
 *     200, one result a line: {language code} TAB {size in bytes} TAB {file name} TAB {download address}
 *     (the address absolute or relative to the base); an empty body when nothing matches.
 *     An empty languages parameter means any language.
 * GET {download address}
 *     200 with the subtitle file's bytes; 404 when it is gone.
 * </pre>
 * Every request carries the search request's User-Agent.
 */
public abstract class SubtitleSearcher {
    private static final int TIMEOUT = 15000;

    /**
     * Searches in the background and tells the listener on the main thread, with an empty list
     * when nothing was found or the service could not be reached (the listener tells the two
     * apart by the network state). Nothing is told once the activity is finishing, as the
     * listener would show its results on it.
     */
    public static void search(final Activity activity, final SubtitleRequest request, final SubtitleListener listener) {
        final String base = SettingsPrefs.getInstance().getSubtitleServer();
        ThreadPool.getExecutor().execute(() -> {
            final ArrayList<SubtitleInfo> results = find(base, request);
            activity.runOnUiThread(() -> {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    listener.onSubtitleResult(request, results);
                }
            });
        });
    }

    private static ArrayList<SubtitleInfo> find(String base, SubtitleRequest request) {
        ArrayList<SubtitleInfo> results = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            StringBuilder codes = new StringBuilder();
            for (Language language : request.getLanguages()) {
                if (codes.length() > 0) {
                    codes.append(',');
                }
                codes.append(language.getCode());
            }
            String address = trimSlash(base) + "/search?name=" + URLEncoder.encode(request.getName(), "UTF-8")
                    + "&languages=" + URLEncoder.encode(codes.toString(), "UTF-8");
            connection = open(address, request);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return results;
            }
            URL baseUrl = new URL(trimSlash(base) + "/");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split("\t");
                    // Lines that do not follow the protocol are skipped rather than failing all.
                    if (fields.length == 4) {
                        try {
                            results.add(new SubtitleInfo(fields[2], fields[0], Long.parseLong(fields[1].trim()),
                                    new URL(baseUrl, fields[3]).toString()));
                        } catch (IOException | NumberFormatException ignored) {
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // Unreachable service or broken answer: no results.
            results.clear();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return results;
    }

    /**
     * Opens a GET to the service with the request's User-Agent; SubtitleSaver downloads through
     * it too.
     */
    public static HttpURLConnection open(String address, SubtitleRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (request != null && !TextUtils.isEmpty(request.getUserAgent())) {
            connection.setRequestProperty("User-Agent", request.getUserAgent());
        }
        return connection;
    }

    private static String trimSlash(String base) {
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
}
