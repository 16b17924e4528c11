/*
 * Checks SimpleImageSizeReader.getImageSize on PNG, GIF and JPEG bytes that ImageIO writes from a
 * 3x5 image, expecting {3, 5} for valid input and null for damaged, truncated or unsupported
 * input.
 */
package burp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import org.junit.Test;

public class SimpleImageSizeReaderTest {

    /**
     * Encodes a blank 3x5 RGB image with the first ImageIO writer for the format, attaching any
     * thumbnails.
     */
    private static byte[] image(String format, BufferedImage... thumbnails) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(new IIOImage(new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB), Arrays.asList(thumbnails), null));
        }
        return out.toByteArray();
    }

    private static int[] size(byte[] raw) {
        return SimpleImageSizeReader.getImageSize(raw, 0, raw.length);
    }

    @Test(timeout = 9000)
    public void png() throws Exception {
        final byte[] png = image("png");
        assertArrayEquals(new int[]{3, 5}, size(png));
        // Sets the first chunk's length to -12 and its type to zero bytes; null is expected, and
        // the timeout fails a call that never returns.
        ByteBuffer.wrap(png).putInt(8, -12).putInt(12, 0);
        assertNull(size(png));
    }

    @Test
    public void gif() throws Exception {
        final byte[] gif = image("gif");
        assertArrayEquals(new int[]{3, 5}, size(gif));
        // Changes the GIF header's version digit at byte 4; the size must still be read.
        gif[4] = '7';
        assertArrayEquals(new int[]{3, 5}, size(gif));
    }

    @Test
    public void jpeg() throws Exception {
        final byte[] jpeg = image("jpeg");
        // SOF0 ends at 167; every shorter cut gives null.
        for (int length = 12; length < 167; length++) {
            assertNull(SimpleImageSizeReader.getImageSize(jpeg, 0, length));
        }
        assertArrayEquals(new int[]{3, 5}, size(jpeg));
    }

    @Test
    public void shortOrOtherInputGivesNull() throws Exception {
        assertNull(size(Arrays.copyOf(image("gif"), 11)));
        assertNull(size(image("bmp")));
    }

    @Test
    public void imageAtOffset() throws Exception {
        final byte[] jpeg = image("jpeg");
        final byte[] raw = new byte[jpeg.length + 9];
        // Two spare bytes follow the image, so offset and length must both be honoured.
        System.arraycopy(jpeg, 0, raw, 7, jpeg.length);
        assertArrayEquals(new int[]{3, 5}, SimpleImageSizeReader.getImageSize(raw, 7, jpeg.length));
    }

    @Test
    public void pngWithChunkBeforeIhdr() throws Exception {
        final byte[] png = image("png");
        final ByteBuffer raw = ByteBuffer.allocate(png.length + 16).put(png, 0, 8);
        // Inserts a 16-byte chunk after the 8-byte signature: length 4, a type word, then eight
        // zero bytes for data and CRC, so IHDR is no longer first.
        raw.putInt(4).putInt(0x43_67_42_49).putLong(0).put(png, 8, png.length - 8);
        assertArrayEquals(new int[]{3, 5}, size(raw.array()));
    }

    @Test
    public void jfifWithThumbnail() throws Exception {
        // The 110x110 thumbnail must not be reported instead of the main image.
        assertArrayEquals(new int[]{3, 5}, size(image("jpeg", new BufferedImage(110, 110, BufferedImage.TYPE_INT_RGB))));
    }
}
