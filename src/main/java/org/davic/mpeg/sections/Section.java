/*
 * Read-only view over one section's bytes. getData and getByteAt count positions from 1, while the
 * header accessors read the array by position directly.
 */
package org.davic.mpeg.sections;

import java.util.Arrays;

/**
 * One MPEG-2 private section. Byte indexes count from 1: getByteAt(1) is the table_id.
 */
public class Section {
    private final byte[] data;

    public Section(byte[] data) {
        // Copies the array, so later changes to the caller's bytes do not reach this section.
        this.data = data.clone();
    }

    /**
     * Returns length bytes from the index-th byte on.
     */
    public byte[] getData(int index, int length) {
        if (index < 1 || length < 0 || index - 1 + length > data.length) {
            throw new IndexOutOfBoundsException("bytes " + index + ".." + (index + length - 1) + " of " + data.length);
        }
        // getData(4, 2) returns the 4th and 5th bytes, which are array positions 3 and 4. A length
        // of 0 gives an empty array.
        return Arrays.copyOfRange(data, index - 1, index - 1 + length);
    }

    /**
     * Returns the index-th byte.
     */
    public byte getByteAt(int index) {
        if (index < 1 || index > data.length) {
            throw new IndexOutOfBoundsException("byte " + index + " of " + data.length);
        }
        return data[index - 1];
    }

    /**
     * The number of bytes after the 3-byte section header.
     */
    public int section_length() {
        // Takes twelve bits, from the low nibble of the 2nd byte and all of the 3rd byte: bytes
        // 0xB0 0x1D give 0x01D, which is 29.
        return ((data[1] & 0x0F) << 8) | (data[2] & 0xFF);
    }

    public int section_number() {
        // Reads array position 6, which getByteAt calls byte 7; last_section_number below likewise
        // reads getByteAt's byte 8.
        return data[6] & 0xFF;
    }

    public int last_section_number() {
        return data[7] & 0xFF;
    }
}
