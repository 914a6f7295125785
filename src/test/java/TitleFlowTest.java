/*
 * Walks the title screens of the real canvas with key taps and checks MenuScreen.scene,
 * MenuScreen.menuIndex, DisplayCanvas.routine and painted pixels. setUp adds a single emulator
 * message listener for the whole run and collects each message's text, so leaving for the game
 * channel shows as ScreenManager.moreGamesUrl appearing there. menu re-enters the title and moves
 * the cursor with RIGHT taps. Tests that stop the game set DisplayCanvas.running back to true, so
 * later frames still run.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.media.Manager;

import org.junit.Before;
import org.junit.Test;

/**
 * The title flow through the real canvas: intro, title menu and its seven choices.
 */
public class TitleFlowTest {
    /**
     * The phone key codes the tests press; LevelTest, NewGameTest and PauseMenuTest tap the same
     * numbers.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;
    static final StringBuffer messages = new StringBuffer();
    static boolean listening;

    @Before
    public void setUp() throws Exception {
        Phone.boot();
        if (!listening) {
            listening = true;
            org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
                public void showMessage(int level, String title, String text, Throwable t) {
                    messages.append(text).append('\n');
                }
            });
        }
        // Set back because the channel and exit tests stop the running flag.
        DisplayCanvas.running = true;
    }

    /** The title menu with its first frame painted, cursor on row. */
    static void menu(int row) {
        MenuScreen.scene = 0;
        DisplayCanvas.setState(0);
        // The first frame after entering ignores input, so it is painted before the taps.
        Phone.frame();
        for (int i = 0; i < row; i++) {
            Phone.tap(RIGHT);
        }
        assertEquals(row, MenuScreen.menuIndex);
    }

    /** Pixels in the rectangle that differ from colour. */
    static int count(int x0, int y0, int w, int h, int colour) {
        int n = 0;
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                n += Phone.pixel(x, y) != colour ? 1 : 0;
            }
        }
        return n;
    }

    static String resource(String path) throws Exception {
        InputStream in = TitleFlowTest.class.getResourceAsStream(path);
        // The whole resource is read in one go, taking available() as its length.
        byte[] b = new byte[in.available()];
        new java.io.DataInputStream(in).readFully(b);
        // Line breaks are dropped because the screen's lines are compared joined with no
        // separator.
        return new String(b, "UTF-8").replace("\r", "").replace("\n", "");
    }

    /** The game ends and the phone is asked to open the game channel. */
    static void assertLeavesForChannel() throws Exception {
        assertFalse(DisplayCanvas.running);
        // The channel request arrives as an emulator message, possibly later, so the test waits up
        // to about 2 seconds for it.
        for (int i = 0; i < 200 && messages.indexOf(ScreenManager.moreGamesUrl) < 0; i++) {
            Thread.sleep(10);
        }
        assertTrue(messages.indexOf(ScreenManager.moreGamesUrl) >= 0);
        DisplayCanvas.running = true;
    }

    @Test
    public void introPlaysToTheTitleAndKeyZeroSkipsItsPhases() {
        MenuScreen.scene = 0;
        DisplayCanvas.setState(0);
        DisplayCanvas.setState(1);
        int frames = 0;
        // Up to 3000 frames are stepped, and the intro must take more than 300 before it returns
        // to the title.
        while (DisplayCanvas.routine == 1 && frames < 3000) {
            Phone.frame();
            frames++;
        }
        assertEquals(0, DisplayCanvas.routine);
        assertEquals(0, MenuScreen.scene);
        assertTrue("the intro played " + frames + " frames", frames > 300);

        DisplayCanvas.setState(0);
        DisplayCanvas.setState(1);
        int taps = 0;
        while (DisplayCanvas.routine == 1 && taps < 10) {
            // Key '0' skips one intro phase per tap, and four taps reach the title.
            Phone.tap('0');
            taps++;
        }
        assertEquals(4, taps);
        assertEquals(0, DisplayCanvas.routine);
        assertEquals(0, MenuScreen.scene);
        assertEquals(0, MenuScreen.menuIndex);
    }

    @Test
    public void titleMenuCyclesItsSevenItems() {
        MenuScreen.scene = 0;
        DisplayCanvas.setState(0);
        Phone.tap(RIGHT); // the first frame after entering ignores input
        assertEquals(0, MenuScreen.menuIndex);
        assertTrue(count(60, 277, 120, 15, 0x203060) > 0); // the title row is shown
        for (int i = 1; i <= 7; i++) {
            // DOWN and RIGHT both advance by one, and the seventh step wraps from 6 back to 0.
            Phone.tap(i % 2 == 0 ? RIGHT : DOWN);
            assertEquals(i % 7, MenuScreen.menuIndex);
        }
        // LEFT from 0 wraps back to 6, and UP steps back one more.
        Phone.tap(LEFT);
        assertEquals(6, MenuScreen.menuIndex);
        Phone.tap(UP);
        assertEquals(5, MenuScreen.menuIndex);
        Phone.tap(DOWN);
        Phone.tap(DOWN);
        assertEquals(0, MenuScreen.menuIndex);
        assertEquals(0, MenuScreen.scene);
    }

    @Test
    public void settingsTurnTheMusicOffAndOnThroughTheConfirmStage() throws Exception {
        DisplayCanvas.soundOn = true;
        // Music is turned on and playing, so the test starts from a known state.
        DisplayCanvas.music.resume();
        menu(3);
        Phone.tap(FIRE);
        assertEquals(4, MenuScreen.scene);
        assertEquals(0, MenuScreen.menuIndex);
        Phone.tap(SOFT_R);
        assertEquals(0, MenuScreen.scene);
        assertEquals(3, MenuScreen.menuIndex);

        Phone.tap(FIRE);
        Phone.tap(DOWN);
        assertTrue("the highlight alone leaves it", DisplayCanvas.soundOn);
        Phone.tap(SOFT_L); // confirm stage: the cursor stays
        Phone.tap(UP);
        assertEquals(1, MenuScreen.menuIndex);
        Phone.tap(SOFT_R); // back to the choice
        // The first left soft key chooses off and the second confirms it. The title returns on row
        // 3 and the music player is released.
        Phone.tap(SOFT_L);
        Phone.tap(SOFT_L);
        assertEquals(0, MenuScreen.scene);
        assertEquals(3, MenuScreen.menuIndex);
        assertNull(DisplayCanvas.music.player);

        // Settings now open with the cursor on row 1, the current off setting.
        Phone.tap(FIRE);
        assertEquals(1, MenuScreen.menuIndex);
        Phone.tap(UP);
        // UP back to on, one fire to choose it and one fire to confirm.
        Phone.tap(FIRE);
        Phone.tap(FIRE);
        assertEquals(0, MenuScreen.scene);
        assertTrue(DisplayCanvas.soundOn);
        boolean canPlay;
        // Checks whether the emulator can realize a MIDI player at all; when it cannot, a null
        // music player is accepted.
        try {
            javax.microedition.media.Player p = Manager.createPlayer(getClass().getResourceAsStream("/4.mid"), "audio/midi");
            p.realize();
            p.close();
            canPlay = true;
        } catch (Exception e) {
            canPlay = false;
        }
        assertTrue(DisplayCanvas.music.player != null || !canPlay);
    }

    @Test
    public void helpAndAboutPageTheirTextSixLinesAPage() throws Exception {
        menu(4);
        Phone.tap(FIRE);
        assertEquals(5, MenuScreen.scene);
        String[] lines = DisplayCanvas.textLines;
        StringBuffer all = new StringBuffer();
        int widest = 0;
        for (int i = 0; i < lines.length; i++) {
            widest = Math.max(widest, FontResource.font.stringWidth(lines[i]));
            all.append(lines[i]);
        }
        // The help pages together hold the whole of help.txt, split into lines between 201 and 220
        // pixels wide.
        assertEquals(resource("/help.txt"), all.toString());
        assertTrue("widest " + widest, widest <= 220 && widest > 200);
        // Six lines to a page: with n lines the last page index is (n-1)/6, so 13 lines give pages
        // 0 to 2.
        int last = (lines.length - 1) / 6;
        assertTrue(last > 0);
        assertTrue(count(0, 190, 240, 16, 0) > 0); // the sixth line of page 0
        assertEquals(0, count(0, 212, 240, 17, 0)); // no seventh
        for (int i = 1; i <= last + 1; i++) { // turns pages and stops at the last
            Phone.tap(RIGHT);
            assertEquals(Math.min(i, last), MenuScreen.menuIndex);
        }
        for (int i = last - 1; i >= -1; i--) { // and back, stopping at the first
            Phone.tap(LEFT);
            assertEquals(Math.max(i, 0), MenuScreen.menuIndex);
        }
        Phone.tap(SOFT_R);
        assertEquals(0, MenuScreen.scene);
        assertEquals(4, MenuScreen.menuIndex);

        // RIGHT moves from row 4 to row 5, and the left soft key opens it as fire would.
        Phone.tap(RIGHT);
        Phone.tap(SOFT_L);
        assertEquals(6, MenuScreen.scene);
        all.setLength(0);
        for (int i = 0; i < DisplayCanvas.textLines.length; i++) {
            all.append(DisplayCanvas.textLines[i]);
        }
        assertEquals(resource("/about.txt"), all.toString());
        // RIGHT leaves the page index at 0, so the about text takes a single page.
        Phone.tap(RIGHT);
        assertEquals(0, MenuScreen.menuIndex);
        Phone.tap(SOFT_R);
        assertEquals(0, MenuScreen.scene);
        assertEquals(5, MenuScreen.menuIndex);
    }

    @Test
    public void moreGamesPromptGoesBackOrLeavesForTheChannel() throws Exception {
        menu(2);
        Phone.tap(FIRE);
        assertEquals(3, MenuScreen.scene);
        // The prompt image is loaded on entering scene 3.
        assertNotNull(ScreenManager.promptImage);
        Phone.tap(SOFT_R);
        assertEquals(0, MenuScreen.scene);
        assertTrue(DisplayCanvas.running);
        // With row 2 still selected, the left soft key opens the prompt as fire did.
        Phone.tap(SOFT_L);
        assertEquals(3, MenuScreen.scene);
        messages.setLength(0);
        Phone.tap(SOFT_L);
        assertLeavesForChannel();
    }

    @Test
    public void exitDialogReturnsOrEndsTheGame() throws Exception {
        menu(0);
        // LEFT from row 0 wraps to row 6.
        Phone.tap(LEFT);
        Phone.tap(FIRE);
        assertEquals(7, MenuScreen.scene);
        Phone.tap(SOFT_L); // "no"
        assertEquals(0, MenuScreen.scene);
        assertEquals(6, MenuScreen.menuIndex);

        Phone.tap(FIRE);
        Phone.tap(SOFT_R); // "yes": the channel prompt
        assertEquals(7, MenuScreen.scene);
        assertTrue(DisplayCanvas.running);
        // A second right soft key on the prompt stops the running flag.
        Phone.tap(SOFT_R);
        assertFalse(DisplayCanvas.running);
        DisplayCanvas.running = true;

        // The scene is put back to the title directly, without re-entering routine 0, so the
        // cursor stays on row 6.
        MenuScreen.scene = 0;
        Phone.tap(FIRE);
        Phone.tap(SOFT_R);
        messages.setLength(0);
        // This time the left soft key on the prompt leaves for the channel.
        Phone.tap(SOFT_L);
        assertLeavesForChannel();
    }

    @Test
    public void startAndContinueReachTheirLoadingScenes() throws Exception {
        menu(1);
        // Only the press frame is stepped, so the scene and start mode are read on the frame that
        // picked continue; the key is released afterwards.
        Phone.canvas.keyPressed(FIRE);
        Phone.frame();
        assertEquals(2, MenuScreen.scene);
        assertEquals(1, GameFlow.startMode);
        Phone.canvas.keyReleased(FIRE);

        for (int i = 0; i < 3; i++) {
            // Cleared so that the new start has to load the role sprites again.
            DisplayCanvas.roleSprites[i] = null;
        }
        menu(0);
        Phone.tap(SOFT_L);
        assertEquals(1, MenuScreen.scene);
        assertEquals(0, GameFlow.startMode);
        // Frames keep running while the background load finishes, with 10 ms sleeps for up to 500
        // rounds.
        for (int i = 0; i < 500 && MenuScreen.isLoading; i++) {
            Phone.frame();
            Thread.sleep(10);
        }
        assertFalse(MenuScreen.isLoading);
        for (int i = 0; i < 3; i++) {
            assertNotNull(DisplayCanvas.roleSprites[i]);
        }
        // One more frame paints the role choice, still scene 1 in routine 0.
        Phone.frame(); // the role choice
        assertEquals(1, MenuScreen.scene);
        assertEquals(0, DisplayCanvas.routine);
    }
}
