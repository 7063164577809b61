/*
 * Stand-in for the app wall library's badge rule (appwall.util.GiftStyleChecker): which badge a
 * gift tile carries. The stand-in gifts carry no style, so neither badge is ever set.
 */
package appwall.util;

import com.prisario.appwall.GiftEntity;

public final class GiftStyleChecker {

    private GiftStyleChecker() {
    }

    /**
     * Index 0: show the primary badge; index 1: show the secondary badge.
     */
    public static boolean[] check(GiftEntity gift) {
        return new boolean[]{false, false};
    }
}
