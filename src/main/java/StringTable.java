/*
 * Reads an unsigned short count, count+1 short offsets, an int length and that many UTF-8 bytes.
 * get returns the characters of the decoded text between offsets[id] and offsets[id+1], or an
 * empty string for ids outside 0..count-1.
 */
import java.io.DataInputStream;

public final class StringTable {

    public int count;
    private short[] offsets;
    private String  text;

    public StringTable(DataInputStream dis) {
        try {
            count   = dis.readUnsignedShort();
            offsets = new short[count + 1];
            
            for (int i = 0; i <= count; i++)
                offsets[i] = dis.readShort();

            int    bufferSize;
            byte[] buffer = new byte[bufferSize = dis.readInt()];
            dis.readFully(buffer, 0, bufferSize);
            
            text = new String(buffer, 0, buffer.length, "UTF-8");
            
        } catch (Exception e) {
        }
        
	System.gc();
    }

    public final String get(int id) {
        if (id < 0 || id >= count)
            return "";
        
        return text.substring(offsets[id], offsets[id + 1]);
    }
}
