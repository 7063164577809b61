/*
 * Stand-in for the photo editor library's parameters of the single-image editor: the image to
 * edit.
 */
package com.prisario.photoeditor.manager.params;

import java.util.Collections;

public class EditorParams extends ImageParams {

    public EditorParams(String path) {
        super(Collections.singletonList(path));
    }

    public String getPath() {
        return getPaths().get(0);
    }
}
