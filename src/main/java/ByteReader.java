/**
 * Reads values at caller-given offsets from a wrapped byte array: 16- and 32-bit integers low byte
 * first, one 32-bit integer high byte first, and trimmed strings in the platform default charset;
 * these methods never move position.
 */
public class ByteReader
{

	public ByteReader(byte bytes[])
	{
		position = 0;
		data = bytes;
	}

	public byte byteAt(int offset)
	{
		return data[offset];
	}

	public short readShort(int offset)
	{
		return (short)((data[offset] & 0xff) | (data[++offset] & 0xff) << 8);
	}

	public int readInt(int offset)
	{
		return (data[offset] & 0xff) | (data[++offset] & 0xff) << 8 | (data[++offset] & 0xff) << 16 | (data[++offset] & 0xff) << 24;
	}
	
	public int readIntBigEndian(int offset)
	{
		return (data[offset] & 0xff) << 24| (data[++offset] & 0xff) << 16 | (data[++offset] & 0xff) << 8 | (data[++offset] & 0xff);
	}	

	public String readString(int offset, int length)
	{
		String s = null;
		try
		{
			s = new String(data, offset, length);
		}
		catch(Exception exception) { }
		return s.trim();
	}

	public int position;
	public byte data[];

}
