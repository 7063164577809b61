package app.res;

/** Resource ids of type 0x7f03. */
public abstract class LayoutIds {
    /**
     * These four ids are consecutive entries 6 to 9 of type 0x03. Because the fields are not final
     * they are not compile-time constants, so they cannot serve as switch case labels.
     */
    public static int layout7f030006 = 0x7f030006;
    public static int layout7f030007 = 0x7f030007;
    public static int layout7f030008 = 0x7f030008;
    public static int layout7f030009 = 0x7f030009;
}
