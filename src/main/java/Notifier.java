/*
 * Shows a banner for the last reached achievement: onAchievement stores its id and a countdown,
 * and paint, called each frame, draws the box and both texts while counting down.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Shows a reached achievement's name in the centre box for a couple of seconds.
 */
public final class Notifier {
    public static byte id;
    public static int time;

    public static final void onAchievement(byte achievement) {
        id = achievement;
        // 2 * Game.fps ticks, so the banner lasts two seconds when paint runs once per frame.
        time = 2 * Game.fps;
        MenuScreen.boxSize = 8;
    }

    public static final void paint(Graphics g) {
        if (time > 0) {
            time--;
            MenuScreen.drawLayoutBox(g, 327683);
            TextRenderer.drawString(g, "达成成就", 120, 150, Graphics.HCENTER | Graphics.BOTTOM, 0xffd356, 0);
            TextRenderer.drawString(g, Achievements.getAchievementLabel(id), 120, 175, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, 0);
        }
    }
}
