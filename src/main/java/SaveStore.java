import javax.microedition.rms.RecordStore;

/**
 * Data structure for managing game save data.
 * <p/>
 * At most 64 bytes.
 */
public final class SaveStore {
    private byte[] data;
    
    public SaveStore() {
        this.data = new byte[64];
        // The 64-byte buffer is replaced by whatever load() finds; it stays zeroed only if loading
        // fails.
        this.load();
    }
    
    public final void save() {
        RecordStore open = null;
        try {
            if ((open = RecordStore.openRecordStore("pipework_v1", true)) == null) {
                return;
            }
            // Always overwrites record 1, which load() creates when the store is empty.
            open.setRecord(1, this.data, 0, this.data.length);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            closeQuietly(open);
        }
    }
    
    private void load() {
        RecordStore open = null;
        try {
            if ((open = RecordStore.openRecordStore("pipework_v1", true)) == null) {
                return;
            }
            if (open.getNumRecords() == 0) {
                this.data = null;
                open.addRecord(this.data = new byte[64], 0, this.data.length);
            }
            else {
                this.data = null;
                // The stored record's length is taken as is, so a record shorter than 64 bytes
                // makes reads and writes near the end throw.
                this.data = open.getRecord(1);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (this.data == null) {
                this.data = new byte[64];
            }
        }
        finally {
            closeQuietly(open);
        }
    }
    
    private static void closeQuietly(final RecordStore store) {
        if (store == null) {
            return;
        }
        try {
            store.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Read a little-endian `int` from the save data.
     *
     * @param field packed field descriptor: size in bytes => low 4b, offset => higher bits
     * @param index element index; the read starts at offset + index * size
     */
    public final int readInt(final int field, final int index) {
        int value = 0;
        final int size = field & 0xF;
        int pos;
        // An out-of-range start returns 0 rather than failing; a field running past byte 63 is cut
        // short.
        if ((pos = (field >> 4) + size * index) >= 64) {
            return 0;
        }
        int i = 0;
        while (pos < 64 && i < size) {
            // Byte i goes to bits 8*i; for size 4 the top byte can make the result negative.
            value |= (0xFF & this.data[pos]) << (i << 3);
            ++i;
            pos += 1;
        }
        return value;
    }
    
    /**
     * Write an `int` little-endian into the save data.
     *
     * @param value value to write
     * @param field packed at low 4b(size), higher bits(offset)
     * @param index element index; the write starts at offset + index * size
     */
    public final void writeInt(int value, final int field, final int index) {
        final int size = field & 0xF;
        int pos;
        // Writes beyond the buffer are silently dropped, and bytes past the size are left
        // unchanged.
        if ((pos = (field >> 4) + size * index) >= 64) {
            return;
        }
        for (int i = 0; i < size && pos < 64; ++i, ++pos) {
            this.data[pos] = (byte)(0xFF & value);
            value >>= 8;
        }
    }
}
