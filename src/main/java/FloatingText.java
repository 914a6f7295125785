/*
 * Holds one label that rises one pixel a frame over a level point and fades toward black: update
 * ages it and returns false once the age reaches LIFE, and paint lifts it by its age and dims its
 * palette color by the frames left.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A text that rises over a level point and fades.
 */
public final class FloatingText {
    private static final int[] COLORS = {0xffffff, 0xff4040, 0x40ff40, 0xffff40};
    private static final int LIFE = 30;
    public int style;
    public String text;
    public int x;
    public int y;
    public int age;

    public FloatingText(int style, String text, int x, int y) {
        this.style = style;
        this.text = text;
        this.x = x;
        this.y = y;
    }

    /**
     * Rises one pixel; false once it has faded out.
     */
    public final boolean update() {
        return ++age < LIFE;
    }

    public final void paint(Graphics g) {
        short[] point = TextRenderer.calcAnchoredPosition(new short[] {(short) x, (short) (y - age), 0, 0},
            Graphics.HCENTER | Graphics.BOTTOM, true);
        int color = COLORS[style % COLORS.length];
        int left = LIFE - age;
        // Each channel is scaled by left / LIFE; at age 15, 0xff4040 becomes 0x7f2020.
        color = ((color >> 16 & 0xff) * left / LIFE << 16) | ((color >> 8 & 0xff) * left / LIFE << 8) | ((color & 0xff) * left / LIFE);
        TextRenderer.drawText(g, text, point[0], point[1], Graphics.HCENTER | Graphics.BOTTOM, color);
    }
}
