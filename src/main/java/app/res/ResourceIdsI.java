/*
 * Two int fields, each 0x7f0f0000 plus the hex suffix in its name.
 */
package app.res;

public abstract class ResourceIdsI {
	public static int id0000 = 0x7f0f0000;
	public static int id0004 = 0x7f0f0004;
}
