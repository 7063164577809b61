/*
 * Stand-in for the photo editor library's parameters of the multi-fit screen: each image fitted into a frame of the same shape.
 */
package com.prisario.photoeditor.manager.params;

import java.util.List;

public class MultiFitParams extends ImageParams {

    public MultiFitParams(List<String> paths) {
        super(paths);
    }
}
