/*
 * Writes an int, a byte, a padded string and a negative int with ByteWriter, then checks the raw
 * byte layout and reads each value back from its offset with ByteReader.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The little-endian, fixed-width format that the save record and the sprite archives rest on. */
public class ByteRecordTest {

    @Test
    public void intsAndShortsAreLittleEndianAndStringsFixedWidth() {
        ByteWriter writer = new ByteWriter();
        writer.writeInt(0x12345678);
        writer.writeByte((byte) -3);
        writer.writeString("abc", 5);
        writer.writeInt(-2);
        byte[] bytes = writer.toByteArray();

        assertEquals(4 + 1 + 5 + 4, bytes.length);
        assertEquals(0x78, bytes[0] & 0xff);
        assertEquals(0x12, bytes[3] & 0xff);
        // "abc" fills offsets 5 to 7, so offset 8 is the first padding byte of the five-byte
        // field.
        assertEquals(0, bytes[8]);

        ByteReader reader = new ByteReader(bytes);
        assertEquals(0x12345678, reader.readInt(0));
        assertEquals(0x5678, reader.readShort(0));
        assertEquals(0x78563412, reader.readIntBigEndian(0));
        assertEquals(-3, reader.byteAt(4));
        assertEquals("abc", reader.readString(5, 5));
        // The offset is 4 + 1 + 5, past the int, the byte and the string.
        assertEquals(-2, reader.readInt(10));
    }
}
