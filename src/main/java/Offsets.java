/**
 * Holds one shared static table of nine ascending byte values, starting at zero.
 */
public class Offsets {

	public static final byte[] offsets = {0,
			5, 10, 12, 16,
			21, 23, 29, 33};
}
