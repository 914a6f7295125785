/*
 * Checks KeyInput's five-slot key queue and its scripted key sequences against the static state
 * shared by KeyInput, DisplayCanvas and ScreenManager. Each test resets or boots that state first,
 * because all tests share one emulator and one set of statics.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The key buffer and the key scripts.
 */
public class KeyInputTest {

    @Test
    public void fullBufferDropsTheSixthKey() {
        KeyInput.reset();
        // nextKey returns fallback once the queue is empty, so 99 tells exhaustion apart from the
        // queued keys 1 to 5.
        KeyInput.fallback = 99;
        for (int i = 1; i <= 5; i++) {
            assertTrue(KeyInput.queueKey(i));
        }
        assertFalse(KeyInput.queueKey(6));
        for (int i = 1; i <= 5; i++) {
            assertEquals(i, KeyInput.nextKey());
        }
        assertEquals(99, KeyInput.nextKey());
        KeyInput.reset();
    }

    @Test
    public void scriptHoldsRepeatsAndReentersTheGameAtItsEnd() throws Exception {
        Phone.boot();
        DisplayCanvas.setState(8);
        ScreenManager.loadPrompt();
        KeyInput.scheduleKeys(new int[] {5, 0, 2, 1}); // fire, hold 2, repeat 1
        KeyInput.update();
        assertTrue(KeyInput.isJustPressed(262144));
        KeyInput.update();
        assertTrue(KeyInput.isHeld(262144));
        assertFalse(KeyInput.isJustPressed(262144));
        // Set nonzero so that the next update can be seen clearing it to 0 along with the held
        // keys.
        KeyInput.fallback = 4;
        KeyInput.update(); // the repeat: all input reset
        assertFalse(KeyInput.isHeld(262144));
        assertEquals(0, KeyInput.fallback);
        KeyInput.update(); // released, entry removed
        assertFalse(KeyInput.isHeld(-1));
        assertTrue(KeyInput.scripted);
        KeyInput.fallback = 4;
        // Routine 8 is entered again, which is why the prompt image loaded above is gone.
        KeyInput.update(); // end of script: routine 8 entered again
        assertFalse(KeyInput.scripted);
        assertEquals(8, DisplayCanvas.routine);
        assertNull(ScreenManager.promptImage);
        assertEquals(0, KeyInput.fallback);
        DisplayCanvas.setState(0);
    }
}
