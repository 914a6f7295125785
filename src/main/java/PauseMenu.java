import javax.microedition.lcdui.Graphics;

/**
 * The pause menu of the level: items, pets and achievements.
 */
public final class PauseMenu {
    public static final void open() {
        Game.paused = true;
    }

    public static final void update() {
        if (KeyInput.isJustPressed(131072)) {
            Game.paused = false;
        }
    }

    public static final void paint(Graphics g) {
    }
}
