/*
 * Stand-in for the app wall library's tile parameters (com.prisario.appwall.model.switcher
 * .AnimParams): the layout a gift tile is inflated from and what it shows while no gift is set.
 */
package com.prisario.appwall.model.switcher;

public class AnimParams {
    private final int layoutId;
    private final int defaultIconId;
    private final CharSequence defaultTitle;
    private final CharSequence defaultSubtitle;

    public AnimParams(int layoutId, int defaultIconId, CharSequence defaultTitle, CharSequence defaultSubtitle) {
        this.layoutId = layoutId;
        this.defaultIconId = defaultIconId;
        this.defaultTitle = defaultTitle;
        this.defaultSubtitle = defaultSubtitle;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getDefaultIconId() {
        return defaultIconId;
    }

    public CharSequence getDefaultTitle() {
        return defaultTitle;
    }

    public CharSequence getDefaultSubtitle() {
        return defaultSubtitle;
    }
}
