/*
 * Finds and parses the subtitle file for a video entity, then posts the result on EventBus from
 * whatever thread runs it. The static parsers map links each lowercase extension to a parser. The
 * same map drives the extension lists, the search for a file beside the video and the choice of
 * parser. run uses the stored subtitle path when that file exists. Otherwise it tries each known
 * extension on the video's path without its own extension. A SubtitleLoadedEvent is posted in
 * every case, with a null subtitle when nothing is found or parsed.
 */
package app.subtitle;

import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;

import app.util.FileNameUtil;

import app.event.SubtitleLoadedEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.subtitle.parser.AssParser;
import app.subtitle.parser.DfxpParser;
import app.subtitle.parser.SamiParser;
import app.subtitle.parser.SbvParser;
import app.subtitle.parser.SrtParser;
import app.subtitle.parser.StlParser;
import app.subtitle.parser.SubtitleParser;
import app.subtitle.parser.TtmlParser;
import app.subtitle.parser.VttParser;
import app.subtitle.parser.XmlParser;

public class SubtitleFileFinder implements Runnable {
    /**
     * Eleven lowercase keys. ass and ssa share AssParser, and smi and sami share SamiParser.
     * HashMap order is not fixed, so the order of the lists and of the search is not fixed either.
     */
    public static final HashMap parsers = new HashMap<>();
    private final ImageEntity entity;

    static {
        parsers.put("srt", new SrtParser());
        parsers.put("ass", new AssParser());
        parsers.put("ssa", new AssParser());
        parsers.put("ttml", new TtmlParser());
        parsers.put("stl", new StlParser());
        parsers.put("vtt", new VttParser());
        parsers.put("sbv", new SbvParser());
        parsers.put("smi", new SamiParser());
        parsers.put("sami", new SamiParser());
        parsers.put("dfxp", new DfxpParser());
        parsers.put("xml", new XmlParser());
    }

    public SubtitleFileFinder(ImageEntity imageEntity) {
        this.entity = imageEntity;
    }

    public static List listDotExtensions(boolean includeXml) {
        List extensions = new ArrayList<>();
        Iterator it = parsers.keySet().iterator();
        while (it.hasNext()) {
            String extension = (String) it.next();
            // "xml" is left out unless includeXml is true. Without it, the result has ten entries
            // such as ".srt" and ".vtt".
            if (!"xml".equals(extension) || includeXml) {
                extensions.add("." + extension);
            }
        }
        return extensions;
    }

    public static List listExtensions(boolean includeXml) {
        List extensions = new ArrayList<>();
        Iterator it = parsers.keySet().iterator();
        while (it.hasNext()) {
            String extension = (String) it.next();
            if (!"xml".equals(extension) || includeXml) {
                extensions.add(extension);
            }
        }
        return extensions;
    }

    private void postResult(Subtitle subtitle) {
        EventBus.getDefault().post(new SubtitleLoadedEvent(this.entity, subtitle));
    }

    private Subtitle parseSubtitle(String path, String extension) {
        // The extension is lowercased, so "SRT" finds the srt parser. An unknown extension gives
        // null without reading the file.
        SubtitleParser parser = (SubtitleParser) parsers.get(extension.toLowerCase());
        if (parser != null) {
            return parser.parse(path, CharsetDetector.detectCharset(path));
        }
        return null;
    }

    // Returns the path without its extension, or null when the file name has none
    private String stripExtension(String path) {
        // "/v/movie.mp4" gives "/v/movie". "/v/.hidden", "/v.d/movie" and a path with no separator
        // give null.
        int dot = path.lastIndexOf('.');
        int separator = path.lastIndexOf(File.separatorChar);
        // dot <= separator + 1 covers both cases: a dot that lies in a directory name, and a name
        // that starts with a dot.
        if (dot == -1 || separator == -1 || dot <= separator + 1) {
            return null;
        }
        return path.substring(0, dot);
    }

    // Uses the stored subtitle file if it exists, else looks for a file beside the video with a known subtitle extension
    @Override
    public void run() {
        String path = this.entity.getSubtitlePath();
        String extension = null;
        // A stored subtitle file that exists is used as it is, even when its extension has no
        // parser. In that case parseSubtitle returns null.
        if (FileNameUtil.isFileExists(path)) {
            extension = FileNameUtil.getExtension(path, false);
        } else {
            String basePath = stripExtension(this.entity.getFilePath());
            if (basePath != null) {
                // For "/v/movie.mp4" the candidates are "/v/movie.srt", "/v/movie.ass" and so on,
                // including ".xml". The first one that exists wins.
                Iterator it = parsers.keySet().iterator();
                while (it.hasNext()) {
                    String candidateExtension = (String) it.next();
                    String candidatePath = basePath + "." + candidateExtension;
                    if (FileNameUtil.isFileExists(candidatePath)) {
                        path = candidatePath;
                        extension = candidateExtension;
                        break;
                    }
                }
            }
        }
        // When no candidate exists, extension stays null and a null subtitle is posted, so
        // listeners still get an event.
        postResult(!TextUtils.isEmpty(extension) && path != null ? parseSubtitle(path, extension) : null);
    }
}
