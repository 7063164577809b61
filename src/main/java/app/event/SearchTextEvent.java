package app.event;

/**
 * Posted by a search result before the preview opens, so the search text is saved to history.
 */
public class SearchTextEvent {
    private SearchTextEvent() {
    }

    public static SearchTextEvent create() {
        return new SearchTextEvent();
    }
}
