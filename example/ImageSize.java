/*
 * Prints each command-line file's image size as widthxheight, reading the whole file into memory
 * and printing "unknown" when SimpleImageSizeReader.getImageSize returns null.
 */
import burp.SimpleImageSizeReader;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ImageSize {

    public static void main(String[] args) throws Exception {
        for (String file : args) {
            final byte[] raw = Files.readAllBytes(Paths.get(file));
            final int[] size = SimpleImageSizeReader.getImageSize(raw, 0, raw.length);
            System.out.println(file + ": " + (size == null ? "unknown" : size[0] + "x" + size[1]));
        }
    }
}
