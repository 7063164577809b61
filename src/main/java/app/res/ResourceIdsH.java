/*
 * Nine static int fields, each holding 0x7f0e0000 plus the hex suffix in its name, from 0x0000
 * through 0x0008.
 */
package app.res;

public abstract class ResourceIdsH {
	public static int id0000 = 0x7f0e0000;
	public static int id0001 = 0x7f0e0001;
	public static int id0002 = 0x7f0e0002;
	public static int id0003 = 0x7f0e0003;
	public static int id0004 = 0x7f0e0004;
	public static int id0005 = 0x7f0e0005;
	public static int id0006 = 0x7f0e0006;
	public static int id0007 = 0x7f0e0007;
	public static int id0008 = 0x7f0e0008;
}
