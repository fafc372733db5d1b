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

	public void writeByte(byte byte0)
	{
		out.write(byte0);
	}

	// little-endian
	public void writeInt(int i)
	{
		out.write((byte)(i >>> 0 & 0xff));
		out.write((byte)(i >>> 8 & 0xff));
		out.write((byte)(i >>> 16 & 0xff));
		out.write((byte)(i >>> 24 & 0xff));
	}

	// writes exactly i bytes, padding with zeros
	public void writeString(String s, int i)
	{
		byte bytes[] = s.getBytes();
		for(int j = 0; j < i; j++)
			if(j < bytes.length)
				out.write(bytes[j]);
			else
				out.write(0);

	}

}
