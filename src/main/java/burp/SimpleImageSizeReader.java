/*
 * Reads an image's width and height from the header bytes in a slice of an array, returning them
 * as {width, height} or null when the header isn't recognised or is cut short. getImageSize picks
 * a format from the leading signature bytes and hands the buffer, positioned past those bytes, to
 * a scanner that walks length-prefixed chunks or segments.
 */
package burp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SimpleImageSizeReader {

    private static final int MIN_LENGTH = 12;

    public static int[] getImageSize(final byte[] rawImage, int offset, int length) {

        if (length < MIN_LENGTH) {
            return null;
        }

        // wrap keeps the whole array's indexing, so the absolute reads below add offset
        // themselves.
        final ByteBuffer in = ByteBuffer.wrap(rawImage, offset, length).order(ByteOrder.BIG_ENDIAN);

        final int magic = in.getInt();

        if (magic == 0x89_50_4E_47 && in.getInt() == 0x0D_0A_1A_0A) {
            return getPngSize(in);

        } else if (magic == 0x47_49_46_38 && (in.get() - 0x37 | 0x02) == 0x02 && in.get() == 0x61) {
            // Reached only when the byte after the signature is 0x37 or 0x39, the only values for
            // which (b - 0x37 | 0x02) is 0x02.
            in.order(ByteOrder.LITTLE_ENDIAN);
            return new int[]{in.getShort(), in.getShort()};

        } else if (magic == 0xFF_D8_FF_E0 && in.getInt(offset + 6) == 0x4A_46_49_46 && in.get(offset + 10) == 0x00) {
            // The unsigned length at offset+4 excludes the four bytes before it, so length 16
            // moves to offset+20.
            in.position(Math.min(in.limit(), offset + (in.getShort(offset + 4) & 0xFFFF) + 4));
            return getJfifSize(in);

        }

        return null;
    }

    private static int[] getPngSize(ByteBuffer in) {

        // assumes PNG magic has already been read

        while (in.remaining() >= 4) {
            final int len = in.getInt();

            // After the length, a chunk still holds a 4-byte type, len data bytes and a 4-byte
            // CRC.
            if (len + 8 > in.remaining()) {
                return null;
            } else if (len < 0) {
                return null;
            } else if (in.getInt() == 0x49_48_44_52) {
                return new int[]{in.getInt(), in.getInt()};
            } else {
                in.position(in.position() + len + 4);
            }
        }

        return null;
    }

    private static int[] getJfifSize(ByteBuffer in) {

        // assumes JFIF magic has already been read

        // A marker, its length and SOF0's precision, height and width take nine bytes.
        while (in.remaining() >= 9) {
            if (in.get() != (byte) 0xFF) {
                return null;
            } else if (in.get() == (byte) 0xC0) {
                int offset = in.position();
                // Position is at the length field, so height sits at +3 and width at +5.
                return new int[]{in.getShort(offset + 5), in.getShort(offset + 3)};
            } else {
                final short segLen = in.getShort();
                // The length counts its own two bytes, which have already been read.
                in.position(Math.min(in.limit(), in.position() + (segLen & 0xFFFF) - 2));
            }
        }

        return null;
    }
}
