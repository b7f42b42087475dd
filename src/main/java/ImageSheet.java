/*
 * Reads a resource named by one character, laid out as a count byte, that many int offsets, then
 * data back to back. With startIndex 0, as GameScene uses it, readImage decodes images in order
 * straight from the stream, and getStream hands the remaining bytes to another reader. With
 * startIndex above 0, the first offsets[startIndex] bytes are held in pixelData and createFrame
 * decodes frames from that buffer. load routes those frames through a small least-recently-used
 * cache.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ImageSheet {

    private char resourceName; //имя ресурса
    /**
     * Read from a single unsigned byte, so 0..255; offsets gets this many entries.
     */
    public int frameCount = 0; //количество картинок
    private int startIndex = 0; //индекс ресурса
    private byte[] pixelData; //пиксельдате
    private int[] offsets; //смещения
    private DataInputStream stream; //поток
    /**
     * Index of the next entry readImage decodes; starts at startIndex.
     */
    private int cursor; //курсор
    private short slotCount = 0; //колличество элементов в кэше
    private Image[] cachedImages; //картинки в кэше
    private short[] cacheKeys; //номер картинки в слоте
    /**
     * Ages form a permutation of 0..slotCount-1, where 0 is the least recently used slot and is
     * evicted next.
     */
    private short[] cacheAge; //давность слота
    /**
     * Variant each slot was built with, -1 for none; a buffered request reuses a slot only when
     * this matches.
     */
    private byte[] cacheVariants; //для перекраски

    // Сделаем потоковую загрузку
    public ImageSheet(char resourceName, int startIndex, int slotCount) {
        this.resourceName = resourceName;
        this.startIndex   = startIndex;
        this.cursor = 0;
        
        //открываем поток на чтение и определяем количество и размер ресурсов
        try {
            //создаем поток на чтение из рессурса
	    stream = new DataInputStream("".getClass().getResourceAsStream("/" + resourceName));
            //читаем количество
	    frameCount = stream.readUnsignedByte(); // 0 - 255 
            //массив смещений картинок
            offsets    = new int[frameCount];
            //читаем смещения
	    for (int i = 0; i < frameCount; i++)
                offsets[i] = stream.readInt();
          
        } catch (Exception e) {
        }

        // Any read error above is swallowed, leaving frameCount and offsets as far as they got.
        this.slotCount = (short) slotCount;
        loadData();
        this.cursor = this.startIndex;
    }
    
    //Загрузка данных
    private void loadData() {
        // With startIndex 0, neither the pixel buffer nor the cache arrays are created.
        if (this.startIndex <= 0) return;
        
        try {
            // Reads the whole block up to offsets[startIndex] at once; createFrame later decodes
            // frames out of it by offset.
            pixelData = new byte[offsets[this.startIndex]];
            stream.readFully(pixelData);
        } catch (Exception e) {
        }

        if (slotCount > 0) {
            cachedImages = new Image[slotCount];
            cacheKeys = new short[slotCount];
            cacheAge = new short[slotCount];
            cacheVariants = new byte[slotCount];
            resetCache();
        }
    }

    
    public final void close() {
        closeQuietly(stream);
        stream = null;
    }

    private static void closeQuietly(DataInputStream io) {
        if (io == null)
            return;
        
        try { 
            io.close(); 
        } catch (Exception e) {            
        }
    }
    
    public final DataInputStream getStream() {
        ++cursor;
        return stream;
    } 
    
    public final Image readImage() {
        Image image = null;
        
        int  imageSize = 0;
        try {
          // Size is the gap to the next offset, for example 100 and 340 give 240 bytes; if any
          // step fails, null is returned but cursor still advances.
          imageSize = offsets[cursor + 1] - offsets[cursor];
          byte[] buf = new byte[imageSize];
          stream.readFully(buf);
          image      = Image.createImage(buf, 0, buf.length);
        } catch (Exception e) {
        }
        
        ++cursor;
        return image;
    }
    
    private short findSlot(int key, byte[] buffer, int offset) {
        // Reuses a slot already holding key when no buffer is given or its variant matches;
        // otherwise it evicts the slot of age 0 and builds the frame there.
        for (short i = 0; i < slotCount; ++i) {
            if (cacheKeys[i] == key) {
                if (buffer != null && cacheVariants[i] != offset) {
                } else {
                    return i;
                }
            }
        }
 
        short slot = 0;
        for (short i = 0; i < slotCount; ++i)
            if (cacheAge[i] == 0) {
                slot = i;
                break;
            }

        cachedImages[slot] = createFrame(key, buffer, offset);
        cacheKeys[slot]    = (short) key;
        cacheVariants[slot] = (byte) offset;
        return slot;
    }

    private void resetCache() {
        for (short i = 0; i < slotCount; ++i) {
            cacheKeys[i] = -1;
            // Starting ages 0..slotCount-1 make slot 0 the first one evicted.
            cacheAge[i] = i;
            cachedImages[i] = null;
            cacheVariants[i] = -1;
        }
    }

    public final void load(int index) {
        cacheImage(index, null, -1);
    }

    private void cacheImage(int key, byte[] buffer, int offset) {
        if (slotCount > 0) {
            short slot = findSlot(key, buffer, offset);
            // Marks the slot most recent. Example: ages [0,1,2] and slot 0 used; it is set to 3,
            // and every age above 0 drops by one, giving [2,0,1].
            short curAge = cacheAge[slot];
            cacheAge[slot] = slotCount;
            for (short i = 0; i < slotCount; ++i)
                if (cacheAge[i] > curAge)
                    --cacheAge[i];

            return;
        }
        
        // Without slots, the frame is built and then discarded.
        createFrame(key, buffer, offset);
    }
    
    private Image createFrame(int index, byte[] buffer, int offset) {
        Image image = null;
            
        try {
            int imagePos  = offsets[index];
            int imageSize;
            // Entries of zero length give null.
            if ((imageSize = offsets[index + 1] - offsets[index]) == 0) return null;

            if (buffer != null) {
                // buffer[0] gives n, and each variant is 3*n+4 bytes long; variant number offset
                // is copied into pixelData 41 bytes past the frame start before decoding. Example:
                // n 2 gives si 10, so variant 1 comes from buffer[11..20].
                int si = 3 * buffer[0] + 4;
                System.arraycopy(buffer, 1 + offset * si, pixelData, 41 + imagePos, si);
            }

            image = Image.createImage(pixelData, imagePos, imageSize);
        } catch (Exception e) {
        }        
           
        return image;
    }

}
