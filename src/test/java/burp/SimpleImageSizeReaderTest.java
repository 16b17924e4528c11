package burp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Test;

public class SimpleImageSizeReaderTest {

    private static byte[] image(String format) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    private static int[] size(byte[] raw) {
        return SimpleImageSizeReader.getImageSize(raw, 0, raw.length);
    }

    @Test
    public void png() throws Exception {
        assertArrayEquals(new int[]{3, 5}, size(image("png")));
    }

    @Test
    public void gif() throws Exception {
        assertArrayEquals(new int[]{3, 5}, size(image("gif")));
    }

    @Test
    public void jpeg() throws Exception {
        assertArrayEquals(new int[]{3, 5}, size(image("jpeg")));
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
        System.arraycopy(jpeg, 0, raw, 7, jpeg.length);
        assertArrayEquals(new int[]{3, 5}, SimpleImageSizeReader.getImageSize(raw, 7, jpeg.length));
    }
}
