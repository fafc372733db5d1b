/*
 * Builds a byte array in memory from single bytes, 32-bit integers written low byte first, and
 * strings cut or zero-padded to a fixed width; toByteArray returns what was written since
 * construction or the last reset.
 */
import java.io.ByteArrayOutputStream;

public class ByteWriter
{

	private ByteArrayOutputStream out;

	public ByteWriter()
	{
		out = new ByteArrayOutputStream();
	}

	public void reset()
	{
		out.reset();
	}

	public byte[] toByteArray()
	{
		return out.toByteArray();
	}

	public void writeByte(byte value)
	{
		out.write(value);
	}

	// little-endian
	public void writeInt(int value)
	{
		out.write((byte)(value & 0xff));
		out.write((byte)(value >>> 8 & 0xff));
		out.write((byte)(value >>> 16 & 0xff));
		out.write((byte)(value >>> 24 & 0xff));
	}

	// writes exactly length bytes, padding with zeros
	public void writeString(String s, int length)
	{
		byte bytes[] = s.getBytes();
		for(int j = 0; j < length; j++)
			if(j < bytes.length)
				out.write(bytes[j]);
			else
				out.write(0);

	}

}
