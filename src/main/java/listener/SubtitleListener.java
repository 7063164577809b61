package listener;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

/**
 * Told, on the main thread, how a subtitle search (SubtitleSearcher) or download (SubtitleSaver)
 * ended. SubtitleDownloadDialog implements it.
 */
public interface SubtitleListener {
    /**
     * The search's results (SubtitleInfo), empty when nothing was found or the service could not
     * be reached.
     */
    void onSubtitleResult(SubtitleRequest request, ArrayList subtitleInfoList);

    /**
     * The chosen subtitle was downloaded to filePath, or filePath is null when the download
     * failed.
     */
    void onSubtitleSaved(SubtitleRequest request, SubtitleInfo info, String filePath);
}
