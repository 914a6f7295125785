import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game channel prompt of the "more games" and exit screens.
 */
public final class ScreenManager {
    public static final String moreGamesUrl = "http://3g.gamechannel.example";
    public static Image promptImage;

    public static final void loadPrompt() {
        promptImage = ImageUtil.loadImage("prompt", promptImage);
    }

    public static final void releasePrompt() {
        promptImage = null;
    }

    /**
     * Takes the outline colour before the text colour.
     */
    public static final void drawBorderedText(Graphics g, String text, int x, int y, int anchor, int outline, int color) {
        TextRenderer.drawString(g, text, x, y, anchor, color, outline);
    }
}
