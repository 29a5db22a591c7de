package com.hpplay.plist2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Writes a binary property list ("bplist00"): the objects in the order they were numbered, then
 * the offset table and the trailer.
 */
public final class PlistWriter {
    private final Map<NSObject, Integer> ids = new IdentityHashMap<>();
    private final java.util.List<NSObject> objects = new java.util.ArrayList<>();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int idSize = 1;

    /**
     * The binary form of root and everything it contains.
     */
    public static byte[] writeToArray(NSObject root) throws IOException {
        PlistWriter writer = new PlistWriter();
        root.collectOffsets(writer);
        writer.idSize = writer.objects.size() < 256 ? 1 : 2;
        writer.out.write("bplist00".getBytes("US-ASCII"));
        long[] offsets = new long[writer.objects.size()];
        for (int i = 0; i < writer.objects.size(); i++) {
            offsets[i] = writer.out.size();
            writer.objects.get(i).writeBinary(writer);
        }
        long tableOffset = writer.out.size();
        int offsetSize = tableOffset < 256 ? 1 : tableOffset < 65536 ? 2 : 4;
        for (long offset : offsets) {
            writer.writeNumber(offset, offsetSize);
        }
        writer.out.write(new byte[6]);
        writer.out.write(offsetSize);
        writer.out.write(writer.idSize);
        writer.writeNumber(offsets.length, 8);
        writer.writeNumber(0, 8);
        writer.writeNumber(tableOffset, 8);
        return writer.out.toByteArray();
    }

    void assignId(NSObject object) {
        if (!ids.containsKey(object)) {
            ids.put(object, objects.size());
            objects.add(object);
        }
    }

    int getObjectId(NSObject object) {
        return ids.get(object);
    }

    /**
     * A marker byte of kind (high nibble) and count, with a following int object when the count
     * does not fit the low nibble.
     */
    void writeHeader(int kind, int count) throws IOException {
        if (count < 15) {
            writeByte((kind << 4) + count);
        } else {
            writeByte((kind << 4) + 15);
            if (count < 256) {
                writeByte(0x10);
                writeNumber(count, 1);
            } else if (count < 65536) {
                writeByte(0x11);
                writeNumber(count, 2);
            } else {
                writeByte(0x12);
                writeNumber(count, 4);
            }
        }
    }

    void writeReference(int id) throws IOException {
        writeNumber(id, idSize);
    }

    void writeByte(int b) throws IOException {
        out.write(b);
    }

    void writeBytes(byte[] bytes) throws IOException {
        out.write(bytes);
    }

    private void writeNumber(long value, int size) {
        for (int i = size - 1; i >= 0; i--) {
            out.write((int) (value >> (8 * i)));
        }
    }
}
