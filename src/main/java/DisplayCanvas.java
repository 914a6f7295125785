import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one full-screen canvas. Its loop thread runs Game.fps frames a second while running is set:
 * KeyInput.update(), the routine's update, then a repaint. Routines: 1 the story intro, 0 the title
 * flow, 8 the game. When running turns false the loop ends and the MIDlet is destroyed.
 */
public class DisplayCanvas extends Canvas implements Runnable {

    /**
     * The options the settings keep: difficulty 0 normal, 1 legendary.
     */
    public static final class Settings {
        public int difficulty;
    }

    public static boolean running;
    public static int routine = -1;
    public static boolean soundOn = true;
    public static AudioControl music;
    public static final Settings settings = new Settings();
    public static Player[] players;
    public static Sprite[] roleSprites = new Sprite[3];
    /**
     * Every image of animation.bin, shared by all its sprites.
     */
    public static ResourceEntry[] roleResources = new ResourceEntry[14];
    public static String[] textLines;
    public static String[] helpFiles = {"/help.txt"};
    public static String[] aboutFiles = {"/about.txt"};
    public static Image dialogCover;
    public static Image loadingBar;
    public static Image buttonImage;
    public static String buttonLabel = "";
    public static int buttonTextColor = 0xffffff;
    public static boolean requireDevice;
    public static boolean messageConnectionCreated;

    /**
     * The masks of the keys held now.
     */
    private int held;

    public DisplayCanvas() {
        setFullScreenMode(true);
        loadingBar = ImageUtil.loadImage("loading", loadingBar);
        buttonImage = ImageUtil.loadImage("button", buttonImage);
        running = true;
        setState(1);
        new Thread(this).start();
    }

    /**
     * Enters a routine with cleared input. Entering 8 again leaves the running level as it is.
     */
    public static final void setState(int state) {
        KeyInput.reset();
        switch (state) {
            case 1:
                MenuScreen.loadStoryAssets();
                break;
            case 0:
                MenuScreen.resetStory();
                MenuScreen.enterMainMenu();
                break;
            case 8:
                MenuScreen.unloadMenu();
                break;
        }
        routine = state;
    }

    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            long wait = 1000 / Game.fps - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (CMIDlet.instance != null) {
            CMIDlet.instance.destroyApp(true);
        }
    }

    /**
     * One frame's input and the current routine's update.
     */
    public static final void update() {
        KeyInput.update();
        switch (routine) {
            case 1:
                MenuScreen.advanceStory();
                break;
            case 0:
                MenuScreen.updateState();
                break;
            case 8:
                Game.update();
                break;
        }
    }

    public final void paint(Graphics g) {
        switch (routine) {
            case 1:
                MenuScreen.drawStory(g);
                break;
            case 0:
                MenuScreen.drawState(g);
                break;
            case 8:
                Game.paint(g);
                break;
        }
    }

    /**
     * Pausing stops the music.
     */
    public final void hideNotify() {
        AudioControl.stop();
    }

    protected final void keyPressed(int keyCode) {
        held |= toMask(keyCode);
        KeyInput.queueKey(held);
        KeyInput.fallback = held;
    }

    protected final void keyReleased(int keyCode) {
        held &= ~toMask(keyCode);
        KeyInput.queueKey(held);
        KeyInput.fallback = held;
    }

    /**
     * Digits, '*' and '#' keep their character; the soft keys give 6 and 7; other keys give their
     * game action as 1 up, 2 down, 3 left, 4 right, 5 fire.
     */
    private int toMask(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            return KeyInput.keyCodeToMask(-keyCode);
        }
        if ((keyCode >= '0' && keyCode <= '9') || keyCode == '*' || keyCode == '#') {
            return KeyInput.keyCodeToMask(keyCode);
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return KeyInput.keyCodeToMask(1);
            case DOWN:
                return KeyInput.keyCodeToMask(2);
            case LEFT:
                return KeyInput.keyCodeToMask(3);
            case RIGHT:
                return KeyInput.keyCodeToMask(4);
            case FIRE:
                return KeyInput.keyCodeToMask(5);
            default:
                return 0;
        }
    }

    public static final void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * The frame around the GameFlow screens.
     */
    public static final void drawFrame(Graphics g) {
        g.setColor(0x805020);
        g.drawRect(2, 2, 235, 315);
        g.drawRect(4, 4, 231, 311);
    }

    public static final void drawSoftKeys(Graphics g, String left, String right, int color, int outline) {
        TextRenderer.drawString(g, left, 5, 315, Graphics.LEFT | Graphics.BOTTOM, color, outline);
        TextRenderer.drawString(g, right, 235, 315, Graphics.RIGHT | Graphics.BOTTOM, color, outline);
    }

    public static final boolean isEmulator() {
        String platform = System.getProperty("microedition.platform");
        return platform != null && platform.toLowerCase().indexOf("emulator") >= 0;
    }

    /**
     * A stream on the resource /name, read into memory so that skip skips all it is asked to.
     */
    public static final DataInputStream openStream(String name) throws IOException {
        InputStream in = DisplayCanvas.class.getResourceAsStream("/" + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * A fresh hero array and game state for a new or continued game.
     */
    public static final void initGame() {
        players = Game.heroes = new Player[1];
        Game.player = null;
        Game.paused = false;
    }
}
