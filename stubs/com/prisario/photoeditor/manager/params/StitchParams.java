/*
 * Stand-in for the photo editor library's parameters of the stitch screen: several images joined edge to edge.
 */
package com.prisario.photoeditor.manager.params;

import java.util.List;

public class StitchParams extends ImageParams {

    public StitchParams(List<String> paths) {
        super(paths);
    }
}
