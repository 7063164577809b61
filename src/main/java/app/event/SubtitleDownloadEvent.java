package app.event;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

/**
 * Posted when a downloaded subtitle has been saved and set on the request's entity; previews copy
 * it onto their own copy of the playing entity.
 */
public class SubtitleDownloadEvent {
    private final SubtitleRequest request;
    private final SubtitleInfo info;
    private final String filePath;

    public SubtitleDownloadEvent(SubtitleRequest request, SubtitleInfo info, String filePath) {
        this.request = request;
        this.info = info;
        this.filePath = filePath;
    }

    public SubtitleRequest getRequest() {
        return request;
    }

    public SubtitleInfo getInfo() {
        return info;
    }

    public String getFilePath() {
        return filePath;
    }
}
