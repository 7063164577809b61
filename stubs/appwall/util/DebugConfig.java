/*
 * Stand-in for the app wall library's debug switch (appwall.util.DebugConfig): debug logging is
 * off.
 */
package appwall.util;

public final class DebugConfig {

    private DebugConfig() {
    }

    public static boolean isDebug() {
        return false;
    }
}
