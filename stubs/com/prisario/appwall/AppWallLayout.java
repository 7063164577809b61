/*
 * Stand-in for the app wall library's gift tile container (com.prisario.appwall.AppWallLayout):
 * a plain FrameLayout whose children carry the gift views (WallViewIds) that AppWallHolder binds.
 */
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppWallLayout extends FrameLayout {

    public AppWallLayout(Context context) {
        super(context);
    }

    /**
     * Used when the layout is inflated from XML.
     */
    public AppWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
