/*
 * Stand-in for the photo editor library's parameters of the photo selection screen: the images chosen so far.
 */
package com.prisario.photoeditor.manager.params;

import java.util.List;

public class PhotoSelectParams extends ImageParams {

    public PhotoSelectParams(List<String> paths) {
        super(paths);
    }
}
