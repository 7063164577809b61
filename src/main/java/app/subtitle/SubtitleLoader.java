/*
 * Binds the subtitle view to the entity right away, then queues the file search and parse on a
 * background executor. The parsed result arrives later as a SubtitleLoadedEvent.
 */
package app.subtitle;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.view.SubtitleView;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class SubtitleLoader {
    /**
     * With core size 0, at most 1 thread and an unbounded queue, tasks run one at a time in the
     * order they were sent. The idle thread ends after 100 ms.
     */
    public static final Executor executor = new ThreadPoolExecutor(0, 1, 100L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque());

    public static void loadSubtitle(ImageEntity imageEntity, SubtitleView subtitleView) {
        // Binding happens before the task is queued, so the view already knows its entity when the
        // result event is posted.
        subtitleView.bindEntity(imageEntity);
        executor.execute(new SubtitleFileFinder(imageEntity));
    }
}
