/*
 * Stand-in for the photo editor library's parameters of the collage screen: several images laid out in one picture.
 */
package com.prisario.photoeditor.manager.params;

import java.util.List;

public class CollageParams extends ImageParams {

    public CollageParams(List<String> paths) {
        super(paths);
    }
}
