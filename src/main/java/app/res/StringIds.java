package app.res;

/** Resource ids of type 0x7f06. */
public abstract class StringIds {
    /**
     * Declaration order does not follow id value. 0x7f060172 (entry 370) comes before 0x7f06001c
     * (entry 28), so nothing may rely on field position to find or sort ids.
     */
    public static int string7f060172 = 0x7f060172;
    public static int string7f060175 = 0x7f060175;
    public static int string7f060176 = 0x7f060176;
    /**
     * Each number must match the matching entry in the packaged resource table. Changing it makes
     * this name resolve to a different string or to none.
     */
    public static int string7f06001c = 0x7f06001c;
    public static int string7f06003a = 0x7f06003a;
    public static int string7f06003c = 0x7f06003c;
    public static int string7f06003e = 0x7f06003e;
    public static int string7f060040 = 0x7f060040;
    public static int string7f060041 = 0x7f060041;
    public static int string7f060057 = 0x7f060057;
    public static int string7f060058 = 0x7f060058;
    public static int string7f060082 = 0x7f060082;
    public static int string7f060085 = 0x7f060085;
    public static int string7f060093 = 0x7f060093;
    public static int string7f0600c0 = 0x7f0600c0;
    public static int string7f0600c1 = 0x7f0600c1;
    public static int string7f0600c2 = 0x7f0600c2;
    public static int string7f0600c5 = 0x7f0600c5;
    public static int string7f0600cc = 0x7f0600cc;
    public static int string7f0600de = 0x7f0600de;
    public static int string7f060142 = 0x7f060142;
    public static int string7f060143 = 0x7f060143;
    public static int string7f060146 = 0x7f060146;
    public static int string7f060154 = 0x7f060154;
    public static int string7f06015f = 0x7f06015f;
    public static int string7f060160 = 0x7f060160;
    public static int string7f060161 = 0x7f060161;
    public static int string7f060162 = 0x7f060162;
    /**
     * All values in this class are distinct. A duplicate would make two names fetch the same
     * resource.
     */
    public static int string7f06016c = 0x7f06016c;
}
