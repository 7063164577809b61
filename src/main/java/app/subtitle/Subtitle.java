package app.subtitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A parsed subtitle file: its timed cues, ordered by start time. The parsers fill it on the loader
 * thread and then hand it to the view, which looks up the cue at the playing position.
 */
public class Subtitle {
    private final List<Cue> cues = new ArrayList<>();
    /**
     * maxEnd[i] is the latest end among cues 0..i, so a lookup can stop walking back as soon as
     * no earlier cue can still be showing.
     */
    private long[] maxEnd = new long[0];

    /**
     * One piece of text shown from start (inclusive) to end (exclusive), in milliseconds from the
     * start of the video. Lines are separated by '\n'.
     */
    public static class Cue {
        private final long start;
        private final long end;
        private final String text;

        public Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Adds a cue; cues without text, with an unreadable (negative) start or with no duration are
     * dropped, as nothing would show.
     */
    public void addCue(long start, long end, String text) {
        if (text != null && !text.trim().isEmpty() && start >= 0 && end > start) {
            cues.add(new Cue(start, end, text.trim()));
        }
    }

    /**
     * Orders the cues by start time (files may list them out of order) and prepares the lookup;
     * the parsers call it once when a file is read.
     */
    public Subtitle sort() {
        Collections.sort(cues, (a, b) -> Long.compare(a.start, b.start));
        maxEnd = new long[cues.size()];
        for (int i = 0; i < maxEnd.length; i++) {
            maxEnd[i] = Math.max(i > 0 ? maxEnd[i - 1] : Long.MIN_VALUE, cues.get(i).end);
        }
        return this;
    }

    public List<Cue> getCues() {
        return cues;
    }

    public int size() {
        return cues.size();
    }

    public boolean isEmpty() {
        return cues.isEmpty();
    }

    /**
     * The cues showing at the given position, earliest first; several when cues overlap.
     */
    public List<Cue> getCuesAt(long position) {
        List<Cue> result = new ArrayList<>();
        if (maxEnd.length != cues.size()) {
            sort();
        }
        // Binary search for the last cue starting at or before the position.
        int low = 0;
        int high = cues.size() - 1;
        int last = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (cues.get(mid).start <= position) {
                last = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        for (int i = last; i >= 0 && maxEnd[i] > position; i--) {
            if (cues.get(i).end > position) {
                result.add(0, cues.get(i));
            }
        }
        return result;
    }

    /**
     * The text to show at the given position: the lines of every showing cue, or "" when none.
     */
    public String getTextAt(long position) {
        StringBuilder builder = new StringBuilder();
        for (Cue cue : getCuesAt(position)) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(cue.text);
        }
        return builder.toString();
    }
}
