import javax.microedition.lcdui.Graphics;

/**
 * Draws one line of text in FontResource.font, optionally with a 1 px outline.
 */
public final class TextRenderer2 {

    /**
     * outlineColor -1 draws no outline; any other colour is drawn at the four 1 px offsets first.
     */
    public static final void drawString(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        g.setFont(FontResource.font);
        if (outlineColor != -1) {
            g.setColor(outlineColor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        drawString(g, text, x, y, anchor, color, -1);
    }
}
