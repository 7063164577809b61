package folder;

/**
 * Remembers the path of the file the user is working on in the current folder, so that when new
 * items are inserted into the folder being previewed, the preview can open that one.
 */
public class CurrentFolderHolder {
    private static final CurrentFolderHolder INSTANCE = new CurrentFolderHolder();

    private volatile String currentPath;

    private CurrentFolderHolder() {
    }

    public static CurrentFolderHolder getInstance() {
        return INSTANCE;
    }

    /**
     * The remembered path, or null when none is set.
     */
    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Set by the code that writes a new file into a folder (an edit's result, for example).
     */
    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }
}
