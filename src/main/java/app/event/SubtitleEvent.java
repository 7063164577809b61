package app.event;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

/**
 * Posted by SubtitleDownloadDialog after a download is saved. It extends SubtitleDownloadEvent,
 * the name the previews subscribe to, so one post reaches both.
 */
public class SubtitleEvent extends SubtitleDownloadEvent {
    public SubtitleEvent(SubtitleRequest request, SubtitleInfo info, String filePath) {
        super(request, info, filePath);
    }
}
