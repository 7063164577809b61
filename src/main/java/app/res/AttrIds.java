/*
 * Holds resource ids as static int fields for other code to read: a run of hexadecimal literals
 * whose names repeat their own values, then animation ids copied from the generated R.anim when
 * the class initializes. Nothing here computes or checks an id, and the abstract class declares
 * only fields.
 */
package app.res;

import com.prisario.gallery.R;

/** Resource ids of type 0x7f01. */
public abstract class AttrIds {
    /**
     * Each literal is fixed as written, so it keeps its value even if the resource table is
     * regenerated; only the R-derived fields below follow such changes.
     */
    public static int attr7f01000c = 0x7f01000c;
    public static int attr7f01000d = 0x7f01000d;
    public static int attr7f010010 = 0x7f010010;
    public static int attr7f010011 = 0x7f010011;
    public static int attr7f010012 = 0x7f010012;
    public static int attr7f010013 = 0x7f010013;
    public static int attr7f010014 = 0x7f010014;
    public static int attr7f010015 = 0x7f010015;
    public static int attr7f010016 = 0x7f010016;
    public static int attr7f010017 = 0x7f010017;
    public static int attr7f010018 = 0x7f010018;
    public static int attr7f010019 = 0x7f010019;
    public static int attr7f01001d = 0x7f01001d;
    public static int attr7f01001e = 0x7f01001e;
    public static int attr7f01001f = 0x7f01001f;
    public static int attr7f010020 = 0x7f010020;
    public static int attr7f010021 = 0x7f010021;
    public static int attr7f010022 = 0x7f010022;
    public static int attr7f010023 = 0x7f010023;
    public static int attr7f010048 = 0x7f010048;
    public static int attr7f010049 = 0x7f010049;

    /** Resources the code reads by name; each value comes from the app's generated R. */
    public static int hideAnim = R.anim.hideAnim;
    public static int showAnim = R.anim.showAnim;
    public static int slideInBottom = R.anim.slideInBottom;
    public static int slideOutBottom = R.anim.slideOutBottom;
}
