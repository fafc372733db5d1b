/*
 * Loads sprite archives, either one packed PZX file or separate .pza, .pzf and .pzd files, into
 * static section buffers, and fills a SpriteSet with animations, sequences and images from them.
 * loadArchive must run first, because the count getters, loadAllFrames, loadSequences and
 * decodeImages all read the readers and readPos it sets. As this state is static, loads must not
 * interleave. Images are rebuilt in memory as PNG files from stored chunks, with an optional
 * palette swap from a .mpl table. stepSequence then times a SpriteAnim through an animation and
 * draws each step's sequence.
 */
import javax.microedition.lcdui.Image;

public class PzxSpriteLoader {
    /**
     * Bits 4 and 6 of the data section's flag byte; decodeImages handles layout 1, or both 0, and
     * returns null otherwise.
     */
    private static byte layoutFlag;
    private static byte mirrorFlag;
    /**
     * Whole PNG chunks, with length, type, data and CRC, that buildPng joins; in layout 1 the
     * palette and alpha chunks are shared by every image of a batch.
     */
    private static byte[] paletteChunk;
    private static byte[] alphaChunk;
    private static byte[] idatChunk;
    private static byte[] archiveBytes;
    /**
     * indexBytes holds animations, frameBytes sequences and dataBytes image data, each with its
     * count as a short at readPos-2; the animation and sequence sections have an int offset table
     * at readPos, while the data section has its header there first.
     */
    private static byte[] indexBytes;
    private static byte[] frameBytes;
    private static byte[] dataBytes;
    /**
     * Section starts in a packed archive, whose stored offsets count from the file start and are
     * reduced by these to index the copied sections.
     */
    private static int indexOffset;
    private static int frameOffset;
    private static int dataOffset;
    /**
     * Set for the image being decoded and written into its IHDR by writePngHeader.
     */
    private static int width;
    private static int height;
    private static int ihdrCrc;
    /**
     * 3 for packed sections and 7 for separate files; decodeImages moves it past the data header
     * while decoding and puts it back.
     */
    private static int readPos;
    public static byte[] pngBytes;
    public static boolean packed;
    public static byte formatVersion;
    private static ByteReader frameReader;
    private static ByteReader indexReader;
    private static ByteReader dataReader;
    private static ByteReader headerReader;
    private static final byte[] PNG_SIGNATURE = new byte[] {-119, 80, 78, 71, 13, 10, 26, 10};
    private static final byte[] IHDR_TYPE = new byte[] {0, 0, 0, 13, 73, 72, 68, 82};
    private static final byte[] IHDR_TAIL = new byte[] {8, 3, 0, 0, 0};
    private static final byte[] IEND_CHUNK = new byte[] {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    /**
     * A value of -1 means no palette mapping; decodeImages resets it to -1 after every batch, so
     * setPaletteKey must be called again before each load that needs it.
     */
    private static int paletteKey = -1;
    /**
     * Loaded from the .mpl file when a palette key is set as an archive load starts.
     */
    private static byte[] mappingBytes;
    private static ByteReader mappingReader;
    private static StringBuffer pathBuffer;

    /**
     * Draws sequence frameIndex by drawing each of its images at its own offset from (x, y).
     */
    public static void drawFrame(SpriteSet sprites, int x, int y, int frameIndex) {
        for (int index = 0; index < sprites.sequences[frameIndex].count; ++index) {
            drawImage(sprites.images[sprites.sequences[frameIndex].imageIndices[index]], x + sprites.sequences[frameIndex].offsetsX[index], y + sprites.sequences[frameIndex].offsetsY[index]);
        }
    }

    public static SpriteSet loadSprites(String fileName) {
        return loadArchive(fileName, false, false);
    }

    /**
     * The name must end in a four-character extension, which is cut off to name the .mpl, .pza,
     * .pzf and .pzd files. A palette key must be set before this call for the .mpl table to be
     * read.
     */
    public static SpriteSet loadArchive(String fileName, boolean skipFrameData, boolean unusedFlag) {
        archiveBytes = DrawUtil.readResource(PzxSpriteLoader.getPathBuffer().append(fileName).toString());
        headerReader = new ByteReader(archiveBytes);
        String magic = headerReader.readString(0, 3);
        String baseName = fileName.substring(0, fileName.length() - 4);
        formatVersion = headerReader.byteAt(3);
        if (paletteKey > -1) {
            PzxSpriteLoader.loadMappings(baseName);
        }
        // The three ints after the magic and version byte give the starts of the data, sequence
        // and animation sections, which follow in that order to the end of the file; each is
        // copied to its own array.
        if (magic.equals("PZX")) {
            packed = true;
            dataOffset = headerReader.readInt(4);
            frameOffset = headerReader.readInt(8);
            indexOffset = headerReader.readInt(12);
            indexBytes = new byte[archiveBytes.length - indexOffset];
            System.arraycopy(archiveBytes, indexOffset, indexBytes, 0, archiveBytes.length - indexOffset);
            indexReader = new ByteReader(indexBytes);
            frameBytes = new byte[indexOffset - frameOffset];
            System.arraycopy(archiveBytes, frameOffset, frameBytes, 0, indexOffset - frameOffset);
            frameReader = new ByteReader(frameBytes);
            dataBytes = new byte[frameOffset - dataOffset];
            System.arraycopy(archiveBytes, dataOffset, dataBytes, 0, frameOffset - dataOffset);
            dataReader = new ByteReader(dataBytes);
            readPos = 3;
            archiveBytes = null;
            headerReader = null;
        } else {
            packed = false;
            headerReader = null;
            indexBytes = DrawUtil.readResource(PzxSpriteLoader.getPathBuffer().append(baseName).append(".pza").toString());
            indexReader = new ByteReader(indexBytes);
            // When frame data is skipped, loadSequences reads the .pzf lazily, but the .pzd is
            // never loaded and image decoding will fail.
            if (!skipFrameData) {
                frameBytes = DrawUtil.readResource(PzxSpriteLoader.getPathBuffer().append(baseName).append(".pzf").toString());
                frameReader = new ByteReader(frameBytes);
                dataBytes = DrawUtil.readResource(PzxSpriteLoader.getPathBuffer().append(baseName).append(".pzd").toString());
                dataReader = new ByteReader(dataBytes);
            } else {
                // Drops the previous archive's sections, which are not this archive's data.
                frameBytes = null;
                frameReader = null;
                dataBytes = null;
                dataReader = null;
            }
            readPos = 7;
        }
        // SpriteSet's field initializers read the counts through the getters, so it must be
        // created after the readers are set; a failing step is printed and the partly filled set
        // is still returned.
        SpriteSet sprites = new SpriteSet();
        try {
            PzxSpriteLoader.loadAllFrames(sprites);
            PzxSpriteLoader.loadSequences(baseName, sprites);
            PzxSpriteLoader.loadImages(sprites);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        GameCanvas.tickIfActive();
        return sprites;
    }

    /**
     * Each getter returns 0 when its section is not loaded, as when loadArchive skips frame data.
     */
    public static short getSequenceCount() {
        if (frameReader != null) {
            return frameReader.readShort(readPos - 2);
        }
        return 0;
    }

    public static short getFrameCount() {
        if (indexReader != null) {
            return indexReader.readShort(readPos - 2);
        }
        return 0;
    }

    public static short getImageCount() {
        if (dataReader != null) {
            return dataReader.readShort(readPos - 2);
        }
        return 0;
    }

    /**
     * A failing animation is printed and left null, and the rest still load.
     */
    public static void loadAllFrames(SpriteSet sprites) {
        for (int frameIndex = 0; frameIndex < sprites.frameCount; ++frameIndex) {
            try {
                PzxSpriteLoader.loadFrame(sprites, frameIndex);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * After the count byte come 8-byte steps: a short sequence index at +1, a delay byte at +3 and
     * shorts for x and y at +4 and +6, so step 2 starts 17 bytes after the count.
     */
    public static void loadFrame(SpriteSet sprites, int frameIndex) {
        if (sprites.frameCount <= 0) {
            return;
        }
        try {
            int offset = indexReader.readInt(frameIndex * 4 + readPos);
            if (packed) {
                offset -= indexOffset;
            }
            short count = indexBytes[offset];
            sprites.createFrame(frameIndex, count);
            sprites.frames[frameIndex].frameCount = count;
            for (int j = 0; j < count; ++j) {
                sprites.frames[frameIndex].frameIndices[j] = indexReader.readShort(offset + 1 + j * 8);
                sprites.frames[frameIndex].delays[j] = indexReader.byteAt(offset + 3 + j * 8);
                sprites.frames[frameIndex].offsetsX[j] = indexReader.readShort(offset + 4 + j * 8);
                sprites.frames[frameIndex].offsetsY[j] = indexReader.readShort(offset + 6 + j * 8);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When loadArchive skipped frame data, the .pzf is read here and the count is read again,
     * since the SpriteSet got 0 from the null reader.
     */
    public static void loadSequences(String baseName, SpriteSet sprites) {
        if (frameBytes == null) {
            frameBytes = DrawUtil.readResource(PzxSpriteLoader.getPathBuffer().append(baseName).append(".pzf").toString());
            frameReader = new ByteReader(frameBytes);
        }
        sprites.sequenceCount = frameReader.readShort(readPos - 2);
        if (sprites.sequenceCount <= 0) {
            return;
        }
        sprites.sequences = new SpriteSheet[sprites.sequenceCount];
        for (int sequenceIndex = 0; sequenceIndex < sprites.sequenceCount; ++sequenceIndex) {
            try {
                sprites.sequences[sequenceIndex] = PzxSpriteLoader.loadSequence(baseName, sequenceIndex);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            sprites.sequences[sequenceIndex].frames = null;
        }
    }

    /**
     * A sequence holds a count byte, then a byte whose two nibbles each give a number of 4-byte
     * groups to skip; for 0x21 that is 2*4+1*4 = 12 bytes. Each entry is 7 bytes: shorts for image
     * index, x and y, then a byte of extra bytes to skip.
     */
    public static SpriteSheet loadSequence(String baseName, int sequenceIndex) {
        int pos = frameReader.readInt(readPos + sequenceIndex * 4);
        if (packed) {
            pos -= frameOffset;
        }
        byte count = frameBytes[pos++];
        byte hiNibble = (byte)(frameBytes[pos] >> 4 & 0xF);
        byte loNibble = (byte)(frameBytes[pos++] & 0xF);
        SpriteSheet sheet = new SpriteSheet(count);
        int dataPos = pos + (hiNibble * 4 + loNibble * 4);
        sheet.count = count;
        for (int i = 0; i < count; ++i) {
            sheet.imageIndices[i] = frameReader.readShort(dataPos + i * 7);
            sheet.offsetsX[i] = frameReader.readShort(dataPos + 2 + i * 7);
            sheet.offsetsY[i] = frameReader.readShort(dataPos + 4 + i * 7);
            byte skip = frameBytes[dataPos + 6 + i * 7];
            // A positive skip moves dataPos, so it shifts every later entry.
            if (skip <= 0) continue;
            dataPos += skip;
        }
        return sheet;
    }

    /**
     * Replaces the palette bytes in dest using the .mpl table. Mode 1 copies a whole palette, 17
     * overrides some colours and reads the rest from the data palette, and 33 jumps through an
     * offset table. Returns false when the key or slot is absent so the caller can fall back to
     * fillPalette.
     */
    private static boolean applyMapping(byte[] dest, int destPos, byte targetIndex, int key, int colorCount, int rowBase, int paletteBase) {
        // Callers pass the image index as key and the palette key as targetIndex, so key picks a
        // block for the image and targetIndex a slot in it.
        int pos = 0;
        byte mode = mappingReader.byteAt(pos);
        ++pos;
        if (mode == 1 || mode == 17) {
            short entryCount = mappingReader.readShort(pos);
            pos += 2;
            int matchIndex = 0;
            for (short j = 0; j < entryCount; ++j) {
                matchIndex = mappingReader.readShort(pos);
                pos += 2;
                if (matchIndex == key) {
                    // This puts tableEnd on offset slot j, just after the keys: with 3 keys and a
                    // match at j = 1, the keys fill bytes 3 to 8 and tableEnd is 9 + 4 = 13.
                    matchIndex = j - 1;
                    pos += 2 * (entryCount - matchIndex);
                    break;
                }
                if (j < entryCount - 1) continue;
                return false;
            }
            int tableEnd = pos + 4 * matchIndex;
            // The stored int is an absolute table position, so pos becomes that value.
            pos = tableEnd + (mappingReader.readInt(tableEnd) - tableEnd);
        }
        byte slotCount = mappingReader.byteAt(pos);
        ++pos;
        if (targetIndex >= slotCount) {
            return false;
        }
        // Mode 33 follows the slot count with one absolute int offset per slot; the chosen offset
        // becomes pos, and the loop below skips one byte there and copies the rest.
        if (mode == 33) {
            for (int slot = 0; slot < slotCount; ++slot) {
                int offset = mappingReader.readInt(pos);
                pos += 4;
                if (slot != targetIndex) continue;
                pos += offset - pos;
                break;
            }
        }
        for (int slot = 0; slot < slotCount; ++slot) {
            if (mode == 1) {
                byte entrySize = mappingReader.byteAt(pos);
                ++pos;
                if (slot == targetIndex) {
                    // The copy is the colours plus CRC: for 16 colours written at 8 into a 60-byte
                    // chunk, that is 52 bytes.
                    System.arraycopy(mappingBytes, pos, dest, destPos, dest.length - destPos);
                    return true;
                }
                pos += entrySize * 3 + 4;
                continue;
            }
            if (mode == 17) {
                byte entrySize = mappingReader.byteAt(pos);
                ++pos;
                // Slot sizes all come from the first slot's size byte: each slot is a size byte,
                // 4-byte overrides of colour index then RGB, and a CRC, so slot t starts
                // t*(4*size+5) bytes on.
                int pixelPos = pos + targetIndex * (4 * entrySize + 1 + 4);
                byte remaining = entrySize;
                for (int entry = 1; entry <= colorCount; ++entry) {
                    byte targetSlot = mappingReader.byteAt(pixelPos);
                    // Only the next override is checked, so overrides must be sorted by colour
                    // index: with overrides for colours 0 and 5, entries 1 and 6 take them and
                    // entries 2 to 5 come from the data palette.
                    if (remaining > 0 && entry == targetSlot + 1) {
                        dest[destPos++] = mappingBytes[pixelPos + 1];
                        dest[destPos++] = mappingBytes[pixelPos + 2];
                        dest[destPos++] = mappingBytes[pixelPos + 3];
                        pixelPos += 4;
                        --remaining;
                        continue;
                    }
                    // The image's colour list indexes the shared palette chunk at paletteBase,
                    // whose colours start after its 8-byte length and type.
                    int paletteIndex = dataBytes[rowBase + entry] & 0xFF;
                    dest[destPos++] = dataBytes[paletteBase + 8 + paletteIndex * 3];
                    dest[destPos++] = dataBytes[paletteBase + 9 + paletteIndex * 3];
                    dest[destPos++] = dataBytes[paletteBase + 10 + paletteIndex * 3];
                }
                dest[dest.length - 4] = mappingReader.byteAt(pixelPos++);
                dest[dest.length - 3] = mappingReader.byteAt(pixelPos++);
                dest[dest.length - 2] = mappingReader.byteAt(pixelPos++);
                dest[dest.length - 1] = mappingReader.byteAt(pixelPos++);
                return true;
            }
            if (mode != 33) continue;
            ++pos;
            System.arraycopy(mappingBytes, pos, dest, destPos, dest.length - destPos);
            return true;
        }
        return false;
    }

    /**
     * Byte rowBase is the image's colour count, the next colorCount bytes index the shared
     * palette, and the 4 bytes after those become the chunk's CRC. Returns the position after the
     * last colour.
     */
    private static int fillPalette(byte[] dest, int destPos, int colorCount, int rowBase, int paletteBase) {
        for (int j = 1; j <= colorCount; ++j) {
            int paletteIdx = dataBytes[rowBase + j] & 0xFF;
            dest[destPos++] = dataBytes[paletteBase + 8 + paletteIdx * 3];
            dest[destPos++] = dataBytes[paletteBase + 9 + paletteIdx * 3];
            dest[destPos++] = dataBytes[paletteBase + 10 + paletteIdx * 3];
        }
        dest[dest.length - 4] = dataBytes[rowBase + 1 + colorCount];
        dest[dest.length - 3] = dataBytes[rowBase + 2 + colorCount];
        dest[dest.length - 2] = dataBytes[rowBase + 3 + colorCount];
        dest[dest.length - 1] = dataBytes[rowBase + 4 + colorCount];
        return destPos;
    }

    public static void loadImages(SpriteSet sprites) {
        sprites.images = PzxSpriteLoader.decodeImages(0, sprites.imageCount, true);
    }

    /**
     * With useRequestedCount false, the total is the data header's image count and can exceed
     * count, so only the range [first, first+count) is decoded. The shared read position is
     * restored at the end, so the count getters and a later call read from the header again.
     */
    public static Image[] decodeImages(int first, int count, boolean useRequestedCount) {
        int savedPos = readPos;
        int total;
        // With total equal to count, any first above 0 returns null.
        if (useRequestedCount) {
            total = count;
        } else {
            total = PzxSpriteLoader.getImageCount();
        }
        if (total < first + count) {
            return null;
        }
        Image[] images = new Image[count];
        int headerStart = 0;
        byte headerFlags = dataReader.byteAt(readPos);
        layoutFlag = (byte)((headerFlags & 0x10) >> 4);
        mirrorFlag = (byte)((headerFlags & 0x40) >> 6);
        int paletteSize;
        // Layout 1 copies the shared chunks once for all images; layout 0 only records where the
        // shared palette chunk starts, as each image builds its own. The null return leaves
        // readPos as it was and paletteKey still set.
        if (layoutFlag == 1) {
            paletteSize = dataReader.readIntBigEndian(++readPos);
            readPos += PzxSpriteLoader.copyChunk(readPos, paletteSize, 1);
            int alphaSize = dataReader.readIntBigEndian(readPos);
            readPos += PzxSpriteLoader.copyChunk(readPos, alphaSize, 2);
        } else if (layoutFlag == 0 && mirrorFlag == 0) {
            headerStart = ++readPos;
            paletteSize = dataReader.readIntBigEndian(readPos);
            readPos += 12 + paletteSize;
            int alphaSize = dataReader.readIntBigEndian(readPos);
            readPos += 12 + alphaSize;
        } else {
            return null;
        }
        // readPos now points at the offset table, one int per image.
        for (int index = 0; index < total; ++index) {
            if (index < first || index >= first + count) continue;
            int entryPos = readPos + index * 4;
            int srcPos = dataReader.readInt(entryPos);
            // headerPos is a size, not a position: readPos less the header bytes before the shared
            // chunks, so adding the image-data chunk gives buildPng's dataSize. Packed sections
            // have 4 fewer header bytes, hence the +4.
            int headerPos = layoutFlag == 0 && mirrorFlag == 0 ? readPos - 20 : readPos - 7;
            if (packed) {
                headerPos += 4;
                srcPos -= dataOffset;
            }
            if (layoutFlag == 0 && mirrorFlag == 0) {
                int paletteStart = 8;
                // Per-image record: colour count, colour indices, 4-byte CRC, alpha chunk, width,
                // height, IHDR CRC and image-data chunk.
                int colorCount = dataBytes[srcPos] & 0xFF;
                // A PLTE chunk is 4 length bytes, 4 type bytes, 3 bytes per colour and a 4-byte
                // CRC. For 16 colours, that is 48 bytes of data and 60 in total.
                paletteChunk = new byte[colorCount * 3 + 12];
                paletteChunk[0] = (byte)(colorCount * 3 >> 24 & 0xFF);
                paletteChunk[1] = (byte)(colorCount * 3 >> 16 & 0xFF);
                paletteChunk[2] = (byte)(colorCount * 3 >> 8 & 0xFF);
                paletteChunk[3] = (byte)(colorCount * 3 & 0xFF);
                System.arraycopy(dataBytes, headerStart + 4, paletteChunk, 4, 4);
                if (paletteKey > -1) {
                    if (PzxSpriteLoader.applyMapping(paletteChunk, paletteStart, (byte)paletteKey, index, colorCount, srcPos, headerStart)) {
                        srcPos += 4;
                    } else {
                        PzxSpriteLoader.fillPalette(paletteChunk, paletteStart, colorCount, srcPos, headerStart);
                        srcPos += 4;
                    }
                } else {
                    PzxSpriteLoader.fillPalette(paletteChunk, paletteStart, colorCount, srcPos, headerStart);
                    srcPos += 4;
                }
                // srcPos was moved 4, so pixelEnd + 1 is past the count byte, indices and CRC,
                // where the alpha chunk begins.
                int pixelEnd = srcPos + colorCount;
                int alphaSize = dataReader.readIntBigEndian(++pixelEnd);
                srcPos = pixelEnd + PzxSpriteLoader.copyChunk(pixelEnd, alphaSize, 2);
            } else if (paletteKey > -1) {
                // In layout 1 a palette key rewrites the shared palette chunk in place with key 0,
                // once per image.
                PzxSpriteLoader.applyMapping(paletteChunk, 8, (byte)paletteKey, 0, 0, 0, 0);
            }
            width = dataReader.readShort(srcPos);
            srcPos += 2;
            height = dataReader.readShort(srcPos);
            srcPos += 2;
            ihdrCrc = dataReader.readIntBigEndian(srcPos);
            srcPos += 4;
            int chunkEnd = headerPos + PzxSpriteLoader.copyChunk(srcPos, dataReader.readIntBigEndian(srcPos), 3);
            if (layoutFlag == 0 && mirrorFlag == 0) {
                // The sum held the shared palette's size, which is swapped for this image's
                // palette chunk. Unpacked, with a 48-byte shared palette, 16 alpha bytes, 4
                // colours and 100 bytes of image data: headerPos is 12+48+16 = 76, chunkEnd is
                // 76+112 = 188, and 188-(48-24) = 164 = 24+28+112.
                chunkEnd -= paletteSize - paletteChunk.length;
            }
            int pngSize = PzxSpriteLoader.buildPng(index, chunkEnd);
            try {
                images[index - first] = Image.createImage(pngBytes, 0, pngSize);
            }
            catch (Exception ex) {}
            pngBytes = null;
            if (layoutFlag == 0) {
                paletteChunk = null;
                alphaChunk = null;
            }
            idatChunk = null;
        }
        paletteChunk = null;
        alphaChunk = null;
        paletteKey = -1;
        readPos = savedPos;
        return images;
    }

    public static void drawImage(SpriteSet sprites, int x, int y, int imageIndex) {
        PzxSpriteLoader.drawImage(sprites.images[imageIndex], x, y);
    }

    /**
     * Starts animation sequence, an index into frames, at step 0, skipping leading zero-delay
     * steps but never past the last. The looping flag is written on the set's shared FrameData, so
     * every user of that animation sees it.
     */
    public static void startSequence(SpriteAnim anim, SpriteSet sprites, int sequence, boolean looping, int loopCount) {
        if (sprites.frameCount <= sequence) {
            return;
        }
        sprites.frames[sequence].looping = looping;
        anim.sequence = sequence;
        anim.loopCount = (byte)loopCount;
        anim.repeatCount = 0;
        anim.frameIndex = 0;
        anim.timer = sprites.frames[sequence].delays[0];
        while (anim.timer == 0 && anim.frameIndex < sprites.frames[sequence].frameCount - 1) {
            ++anim.frameIndex;
            anim.timer = PzxSpriteLoader.getFrameDelay(anim, sprites, sequence);
        }
    }

    /**
     * When scene state is 3, or menu 5 is open with flightPaused set, the frame index is put back
     * after stepping, so the picture holds while the timer still runs.
     */
    public static void advanceSequence(SpriteAnim anim, SpriteSet sprites, int x, int y, int sequence, int loopCount) {
        anim.loopCount = (byte)loopCount;
        if (StageController.sceneState == 3 || GameFlow.menuId == 5 && StageController.flightPaused) {
            StageController.savedFrame = anim.frameIndex;
        }
        PzxSpriteLoader.stepSequence(anim, sprites, x, y, sequence);
        if (StageController.sceneState == 3 || GameFlow.menuId == 5 && StageController.flightPaused) {
            anim.frameIndex = StageController.savedFrame;
        }
    }

    /**
     * Draws the current step, then counts the timer down; when it is 1, moves to the next step or,
     * at the last, restarts or holds as loopCount says.
     */
    public static void stepSequence(SpriteAnim anim, SpriteSet sprites, int x, int y, int sequence) {
        if (sprites.frameCount <= sequence) {
            return;
        }
        PzxSpriteLoader.drawFrame(sprites, x + sprites.frames[sequence].offsetsX[anim.frameIndex], y + sprites.frames[sequence].offsetsY[anim.frameIndex], sprites.frames[sequence].frameIndices[anim.frameIndex]);
        if (anim.timer == 1) {
            if ((anim.repeatCount < anim.loopCount || anim.loopCount == 0) && anim.frameIndex < sprites.frames[sequence].frameCount - 1) {
                ++anim.frameIndex;
            } else {
                // 0 and 96 repeat forever. With loopCount 2, the first end restarts and sets
                // repeatCount to 1, the second stays on the last step and sets it to 2, and that
                // step is then held.
                switch (anim.loopCount) {
                    case 0: 
                    case 96: {
                        anim.frameIndex = 0;
                        break;
                    }
                    default: {
                        if (anim.repeatCount < anim.loopCount - 1) {
                            anim.frameIndex = 0;
                        }
                        if (anim.repeatCount < anim.loopCount) {
                            ++anim.repeatCount;
                        }
                    }
                }
            }
            anim.timer = PzxSpriteLoader.getFrameDelay(anim, sprites, sequence);
        } else if (anim.timer > 1) {
            --anim.timer;
        }
        // A zero delay skips to the next step at once; on the last step it stops the timer,
        // holding that step until startSequence runs again.
        while (anim.timer == 0 && anim.frameIndex < sprites.frames[sequence].frameCount - 1) {
            ++anim.frameIndex;
            anim.timer = PzxSpriteLoader.getFrameDelay(anim, sprites, sequence);
        }
    }

    public static int getFrameDelay(SpriteAnim anim, SpriteSet sprites, int sequence) {
        return sprites.frames[sequence].delays[anim.frameIndex];
    }

    /**
     * Returns the number of bytes written, which is the length to decode from pngBytes.
     */
    public static synchronized int buildPng(int index, int dataSize) {
        // 45 bytes cover the 8-byte signature, the 25-byte IHDR and the 12-byte IEND. The caller's
        // dataSize must already include the palette, alpha and image-data chunks.
        pngBytes = new byte[dataSize + 45];
        System.arraycopy(PNG_SIGNATURE, 0, pngBytes, 0, PNG_SIGNATURE.length);
        int afterSig = PNG_SIGNATURE.length;
        int afterIhdr = afterSig + PzxSpriteLoader.writePngHeader(afterSig);
        System.arraycopy(paletteChunk, 0, pngBytes, afterIhdr, paletteChunk.length);
        int afterPalette = afterIhdr + paletteChunk.length;
        System.arraycopy(alphaChunk, 0, pngBytes, afterPalette, alphaChunk.length);
        int afterAlpha = afterPalette + alphaChunk.length;
        System.arraycopy(idatChunk, 0, pngBytes, afterAlpha, idatChunk.length);
        int afterIdat = afterAlpha + idatChunk.length;
        System.arraycopy(IEND_CHUNK, 0, pngBytes, afterIdat, IEND_CHUNK.length);
        return afterIdat + IEND_CHUNK.length;
    }

    /**
     * Copies a whole chunk (4 length bytes, 4 type bytes, size data bytes, 4 CRC bytes) into the
     * buffer chosen by which: 1 palette, 2 alpha, 3 image data. Returns its length so callers can
     * step past it: 28 for a size of 16.
     */
    private static int copyChunk(int pos, int size, int which) {
        int chunkLen = 12 + size;
        switch (which) {
            case 1: {
                paletteChunk = new byte[chunkLen];
                System.arraycopy(dataBytes, pos, paletteChunk, 0, chunkLen);
                break;
            }
            case 2: {
                alphaChunk = new byte[chunkLen];
                System.arraycopy(dataBytes, pos, alphaChunk, 0, chunkLen);
                break;
            }
            case 3: {
                idatChunk = new byte[chunkLen];
                System.arraycopy(dataBytes, pos, idatChunk, 0, chunkLen);
            }
        }
        return chunkLen;
    }

    /**
     * Writes IHDR as 8-bit palette-indexed with default compression, filter and interlace.
     * ihdrCrc is written where the CRC goes, so the file must store the real CRC.
     */
    private static int writePngHeader(int pos) {
        // Only 25 bytes are filled and copied: 8 of length and type, 8 of width and height, 5 of
        // tail and 4 of CRC.
        byte[] header = new byte[26];
        System.arraycopy(IHDR_TYPE, 0, header, 0, IHDR_TYPE.length);
        int p = IHDR_TYPE.length;
        header[p++] = (byte)(width >> 24 & 0xFF);
        header[p++] = (byte)(width >> 16 & 0xFF);
        header[p++] = (byte)(width >> 8 & 0xFF);
        header[p++] = (byte)(width & 0xFF);
        header[p++] = (byte)(height >> 24 & 0xFF);
        header[p++] = (byte)(height >> 16 & 0xFF);
        header[p++] = (byte)(height >> 8 & 0xFF);
        header[p++] = (byte)(height & 0xFF);
        System.arraycopy(IHDR_TAIL, 0, header, p, IHDR_TAIL.length);
        int end = p + IHDR_TAIL.length;
        header[end++] = (byte)(ihdrCrc >> 24 & 0xFF);
        header[end++] = (byte)(ihdrCrc >> 16 & 0xFF);
        header[end++] = (byte)(ihdrCrc >> 8 & 0xFF);
        header[end++] = (byte)(ihdrCrc & 0xFF);
        System.arraycopy(header, 0, pngBytes, pos, end);
        return end;
    }

    public static void setPaletteKey(int key) {
        paletteKey = key;
    }

    public static void loadMappings(String baseName) {
        mappingBytes = DrawUtil.readResource(PzxSpriteLoader.getPathBuffer().append(baseName).append(".mpl").toString());
        mappingReader = new ByteReader(mappingBytes);
    }

    /**
     * Each call clears and returns the same buffer, so a path must be made a String before the
     * next call.
     */
    public static StringBuffer getPathBuffer() {
        if (pathBuffer == null) {
            pathBuffer = new StringBuffer(400);
        } else {
            pathBuffer.delete(0, 400);
        }
        return pathBuffer;
    }

    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the top-left corner.
     */
    public static void drawImage(Image image, int x, int y) {
        DrawUtil.graphics.drawImage(image, x, y, 20);
    }
}
