package app.event;

import com.prisario.gallery.entity.ImageEntity;

import app.subtitle.Subtitle;

/**
 * Posted by SubtitleFileFinder once the subtitle file of a video has been looked for and parsed,
 * from the pool thread; the subtitle is null when none was found or parsed.
 */
public class SubtitleLoadedEvent {
    private final ImageEntity entity;
    private final Subtitle subtitle;

    public SubtitleLoadedEvent(ImageEntity entity, Subtitle subtitle) {
        this.entity = entity;
        this.subtitle = subtitle;
    }

    public ImageEntity getEntity() {
        return entity;
    }

    public Subtitle getSubtitle() {
        return subtitle;
    }
}
