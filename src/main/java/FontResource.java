import javax.microedition.lcdui.Font;

/**
 * The one font the game draws and measures its text with.
 */
public final class FontResource {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}
