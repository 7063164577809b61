package video;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import player.VideoPlayer;

/**
 * What the previews and dialogs hold on to: the video playing and the videos around it. The
 * preview hands over its items and the one to play; the player screen's previous and next buttons
 * go through the videos among them.
 */
public class VideoPlayerManager {
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();
    private final List<ImageEntity> playlist = new ArrayList<>();

    public static VideoPlayerManager getInstance() {
        return INSTANCE;
    }

    public VideoPlayer getPlayer() {
        return VideoPlayer.getInstance();
    }

    /** The video playing, or the last one played; null before the first. */
    public ImageEntity getCurrentEntity() {
        return getPlayer().getEntity();
    }

    /**
     * Starts entity from position (milliseconds). The videos among items become the playlist; an
     * entity that is not among them plays alone.
     */
    public void play(List items, ImageEntity entity, int position) {
        playlist.clear();
        for (Object item : items) {
            if (item instanceof ImageEntity && ((ImageEntity) item).isVideo()) {
                playlist.add((ImageEntity) item);
            }
        }
        if (!playlist.contains(entity)) {
            playlist.clear();
            playlist.add(entity);
        }
        getPlayer().open(entity, position);
    }

    public void pause() {
        getPlayer().pause();
    }

    public boolean hasPrevious() {
        return playlist.indexOf(getCurrentEntity()) > 0;
    }

    public boolean hasNext() {
        int index = playlist.indexOf(getCurrentEntity());
        return index > -1 && index < playlist.size() - 1;
    }

    public void previous() {
        if (hasPrevious()) {
            getPlayer().open(playlist.get(playlist.indexOf(getCurrentEntity()) - 1), 0);
        }
    }

    public void next() {
        if (hasNext()) {
            getPlayer().open(playlist.get(playlist.indexOf(getCurrentEntity()) + 1), 0);
        }
    }

    /** Ends playback when the player screen closes. */
    public void stop() {
        getPlayer().release();
        playlist.clear();
    }
}
