package app.util;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

/**
 * Matches subtitle search callbacks and list choices to the request or subtitle they belong to.
 */
public class SubtitleRequestUtil {

    /**
     * Whether a callback's request is the one a dialog started (or equal to it).
     */
    public static boolean isSame(SubtitleRequest request, SubtitleRequest other) {
        return request != null && (request == other || request.equals(other));
    }

    /**
     * Whether two list entries are the same subtitle; a null selection matches nothing.
     */
    public static boolean isSameSubtitle(SubtitleInfo subtitle, SubtitleInfo other) {
        return subtitle != null && (subtitle == other || subtitle.equals(other));
    }
}
