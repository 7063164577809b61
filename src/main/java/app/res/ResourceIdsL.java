/*
 * Seven int fields, each 0x7f130000 plus its name's hex suffix; id02ff therefore holds 0x7f1302ff.
 */
package app.res;

public abstract class ResourceIdsL {
	public static int id000b = 0x7f13000b;
	public static int id0014 = 0x7f130014;
	public static int id0015 = 0x7f130015;
	public static int id0017 = 0x7f130017;
	public static int id02ff = 0x7f1302ff;
	public static int id030a = 0x7f13030a;
	public static int id030b = 0x7f13030b;
}
