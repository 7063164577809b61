/*
 * Stand-in for the photo editor library's parameters of the freestyle screen: several images placed freely on one canvas.
 */
package com.prisario.photoeditor.manager.params;

import java.util.List;

public class FreestyleParams extends ImageParams {

    public FreestyleParams(List<String> paths) {
        super(paths);
    }
}
