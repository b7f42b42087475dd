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
            try {
                if (open != null) {
                    open.closeRecordStore();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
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
            try {
                if (open != null) {
                    open.closeRecordStore();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Read a little-endian `int` from the save data.
     *
     * @param n packed field descriptor: size in bytes => low 4b, offset => higher bits
     * @param n2 element index; the read starts at offset + n2 * size
     */
    public final int readInt(final int n, final int n2) {
        int n3 = 0;
        final int n4 = n & 0xF;
        int n5;
        // An out-of-range start returns 0 rather than failing; a field running past byte 63 is cut
        // short.
        if ((n5 = (n >> 4) + n4 * n2) >= 64) {
            return 0;
        }
        int i = 0;
        int n6 = n5;
        while (n6 < 64 && i < n4) {
            // Byte i goes to bits 8*i; for size 4 the top byte can make the result negative.
            n3 |= (0xFF & this.data[n6]) << (i << 3);
            ++i;
            n6 += 1;
        }
        return n3;
    }
    
    /**
     * Write an `int` little-endian into the save data.
     *
     * @param n value to write
     * @param n2 packed at low 4b(size), higher bits(offset)
     * @param n3 element index; the write starts at offset + n3 * size
     */
    public final void writeInt(int n, final int n2, final int n3) {
        final int n4 = n2 & 0xF;
        int n5;
        // Writes beyond the buffer are silently dropped, and bytes past the size are left
        // unchanged.
        if ((n5 = (n2 >> 4) + n4 * n3) >= 64) {
            return;
        }
        int n6 = n5;
        for (int i = 0; i < n4 && n6 < 64; ++i, ++n6) {
            this.data[n6] = (byte)(0xFF & n);
            n >>= 8;
        }
    }
}
