/*
 * Checks TextRenderer's wrapping, anchoring and scrolling by drawing white text onto a black
 * 240x320 image and counting lit pixels. image boots the emulator before the first Image is made.
 * wrap draws at the origin with width argument 120 and returns the height used. leftmost finds
 * where scrolling text currently starts.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Wrapped, anchored and scrolling text.
 */
public class TextRendererTest {
    static final int TL = Graphics.LEFT | Graphics.TOP;

    static Image image() throws Exception {
        Phone.boot();
        Image img = Image.createImage(240, 320);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        return img;
    }

    /** Lit pixels in the rectangle. */
    static int ink(Image img, int x0, int y0, int w, int h) {
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, x0, y0, w, h);
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            n += (rgb[i] & 0xffffff) != 0 ? 1 : 0;
        }
        return n;
    }

    /** The leftmost lit column, or -1. */
    static int leftmost(Image img) {
        for (int x = 0; x < 240; x++) {
            if (ink(img, x, 0, 1, 20) > 0) {
                return x;
            }
        }
        return -1;
    }

    static int wrap(Image img, String text) {
        return TextRenderer.drawWrappedText(img.getGraphics(), text, 0, 0, 0, 120, 100, TL, 0xffffff, -1);
    }

    @Test
    public void wrapsTenCharactersALineAndBreaksAtAmpersand() throws Exception {
        Image img = image();
        // Each line is 15 high: ten characters fill one line, twenty make two, and eleven put the
        // last one on a second line.
        assertEquals(15, wrap(img, "一二三四五六七八九十"));
        assertEquals(30, wrap(img, "一二三四五六七八九十一二三四五六七八九十"));
        img = image();
        assertEquals(30, wrap(img, "一二三四五六七八九十一"));
        // Columns 108 to 119 hold the tenth character, each character being 12 wide.
        assertTrue(ink(img, 108, 0, 12, 15) > 0); // the tenth character on the first line
        assertEquals(0, ink(img, 120, 0, 120, 40));
        assertTrue(ink(img, 0, 15, 12, 15) > 0);
        img = image();
        assertEquals(30, wrap(img, "一&二"));
        assertEquals(0, ink(img, 12, 0, 108, 15)); // '&' itself is not drawn
        assertTrue(ink(img, 0, 15, 12, 15) > 0);
    }

    @Test
    public void anchoredPositionFollowsAnchorAndCamera() {
        short[] rect = {10, 20, 40, 30};
        assertArrayEquals(new short[] {10, 20}, TextRenderer.calcAnchoredPosition(rect, TL, false));
        // With the rect {10, 20, 40, 30}, HCENTER|BOTTOM gives x 10+40/2=30 and y 20+30=50, and
        // RIGHT|TOP gives x 10+40=50.
        assertArrayEquals(new short[] {30, 50}, TextRenderer.calcAnchoredPosition(rect, Graphics.HCENTER | Graphics.BOTTOM, false));
        assertArrayEquals(new short[] {50, 20}, TextRenderer.calcAnchoredPosition(rect, Graphics.RIGHT | Graphics.TOP, false));
        int cx = Camera.x, cy = Camera.y;
        Camera.x = 5;
        Camera.y = 7;
        try {
            // With the camera flag set, the camera position is subtracted: 50-5=45 and 20-7=13.
            assertArrayEquals(new short[] {45, 13}, TextRenderer.calcAnchoredPosition(rect, Graphics.RIGHT | Graphics.TOP, true));
        } finally {
            Camera.x = cx;
            Camera.y = cy;
        }
    }

    @Test
    public void scrollingTextRestartsWhenTheTextChanges() throws Exception {
        Area area = new Area(0, 0, 120, 20);
        Image img = image();
        TextRenderer.drawScrollingText(img.getGraphics(), "一一", area, 0xffffff, -1);
        int start = leftmost(img);
        img = image();
        TextRenderer.drawScrollingText(img.getGraphics(), "一一", area, 0xffffff, -1);
        // The same text drawn again starts 3 pixels further left, so the scroll offset is kept
        // between calls. New text restarts at the first position.
        assertEquals(start - 3, leftmost(img));
        img = image();
        TextRenderer.drawScrollingText(img.getGraphics(), "一一一", area, 0xffffff, -1);
        assertEquals(start, leftmost(img));
    }
}
