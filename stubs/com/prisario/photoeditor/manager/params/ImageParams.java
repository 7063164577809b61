/*
 * Stand-in for the photo editor library's screen parameters (com.prisario.photoeditor.manager
 * .params): what every editor screen is opened with, the paths of the images to work on. Each
 * screen has its own subclass, as EditorLauncher passes them.
 */
package com.prisario.photoeditor.manager.params;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageParams implements Serializable {
    private final ArrayList<String> paths;

    protected ImageParams(List<String> paths) {
        this.paths = new ArrayList<>(paths);
    }

    public ArrayList<String> getPaths() {
        return paths;
    }
}
