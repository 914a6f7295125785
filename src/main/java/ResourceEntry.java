import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One image of animation.bin: an int length, then a PNG's bytes.
 */
public final class ResourceEntry {
    public Image image;

    public static final ResourceEntry read(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        ResourceEntry entry = new ResourceEntry();
        entry.image = Image.createImage(data, 0, data.length);
        return entry;
    }
}
