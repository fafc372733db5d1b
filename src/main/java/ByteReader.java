public class ByteReader
{

	public ByteReader(byte bytes[])
	{
		position = 0;
		data = bytes;
	}

	public byte byteAt(int i)
	{
		return data[i];
	}

	public short readShort(int i)
	{
		// Reads two bytes low first, as ByteWriter writes them; the index is taken from the caller
		// and position is left unchanged.
		return (short)((data[i] & 0xff) << 0 | (data[++i] & 0xff) << 8);
	}

	public int readInt(int i)
	{
		return (data[i] & 0xff) << 0 | (data[++i] & 0xff) << 8 | (data[++i] & 0xff) << 16 | (data[++i] & 0xff) << 24;
	}
	
	public int readIntBigEndian(int i)
	{
		return (data[i] & 0xff) << 24| (data[++i] & 0xff) << 16 | (data[++i] & 0xff) << 8 | (data[++i] & 0xff) << 0;
	}	

	public String readString(int i, int j)
	{
		String s = null;
		try
		{
			s = new String(data, i, j);
		}
		catch(Exception exception) { }
		// Bad bounds leave s null and trim then throws.
		return s.trim();
	}

	public int position;
	public byte data[];

}
