import java.util.Vector;

final public class KeyInput {

	/**
     * The default keycode to be returned when the buffer is empty.
     */
    public static int fallback;
    
    /**
     * Determines if a key script is being used to drive the input.
     */
    public static boolean scripted;
    
    /**
     * The buffer array used to hold keycodes.
     */
    private static int[] buffer;
    
    /**
     * The buffer write index.
     */
    private static int writeIndex;
    
    /**
     * The buffer read index.
     */
    private static int readIndex;
    
    /**
     * A bitfield of currently pressed keys.
     */
    private static int pressedKeys;
    
    /**
     * Cache of the previously pressed keys for repeat detection.
     */
    private static int lastPressed;

    /**
     * A bitfield of recognized "just pressed" keys.
     */
    private static int justPressed;
    
    /**
     * A bitfield of keys pressed again shortly after their previous press.
     */
    private static int repeatKeys;
    
    /**
     * Internal tick counter for repeat detection.
     */
    private static int tickCount;
    
    /**
     * Vector queue keeping track of scripted keys.
     */
    private static Vector scriptQueue;
    
    static {
        // Six slots hold at most five queued values: one stays empty so that equal indices mean
        // empty. With read 0 and write 5 the buffer is full.
        KeyInput.buffer = new int[6];
        KeyInput.scriptQueue = new Vector();
    }

	/**
	 * Character codes '0' (48) to '9' (57), '*' (42) and '#' (35) map alongside codes 1 to 7, so 2
	 * and 50 both give 1. Unknown codes give 0, which matches no key.
	 */
	public static final int keyCodeToMask(int keyCode) {
		switch (keyCode) {
			case -1: {
				return 524288;
			}
			case 1:
			case 50: {
				return 1;
			}
			case 2:
			case 56: {
				return 2;
			}
			case 3:
			case 52: {
				return 4;
			}
			case 4:
			case 54: {
				return 8;
			}
			case 5:
			case 53: {
				return 262144;
			}
			case 6: {
				return 65536;
			}
			case 7: {
				return 131072;
			}
			case 35: {
				return 32768;
			}
			case 42: {
				return 16384;
			}
			case 48: {
				return 16;
			}
			case 49: {
				return 32;
			}
			case 51: {
				return 128;
			}
			case 55: {
				return 2048;
			}
			case 57: {
				return 8192;
			}
			default: {
				return 0;
			}
		}
	}

    public static final boolean anyKeyPressed() {

        // If there are newly pressed keys...
        if (KeyInput.justPressed != 0) {
            
            // An arbitrary key has been pressed.
            return true;
        }

        return false;
    }

    public static final boolean isHeld(int mask) {

        if ((KeyInput.pressedKeys & mask) != 0) {

            // The keycode is being held down.
            return true;
        }

        return false;
    }

    public static final boolean isJustPressed(int mask) {

        // Just pressed with no mask?
        if (mask == 0 && KeyInput.justPressed == 0) {
            // A zero mask asks the reverse: true only when nothing was newly pressed this tick.
            return true;
        }

        // Just pressed with mask?
        if ((KeyInput.justPressed & mask) != 0) {
            return true;
        }

        return false;
    }

    final static public int nextKey() {

        // No keys left in the buffer?
        if (KeyInput.readIndex == KeyInput.writeIndex) {

            // Return the default keycode.
            return KeyInput.fallback;
        }

        // Return the next key in the read buffer.
        int key = KeyInput.buffer[KeyInput.readIndex];

        // Increment the read index and wrap it.
        KeyInput.readIndex = (KeyInput.readIndex + 1) % 6;

        return key;
    }

    final static public boolean queueKey(int keyCode) {

        // Key buffer full?
        if ((KeyInput.writeIndex + 1) % 6 == KeyInput.readIndex) {
            // The key is dropped, not queued over the oldest one.
            return false;
        }

        KeyInput.buffer[KeyInput.writeIndex] = keyCode;

        // Increment the write index and wrap it.
        KeyInput.writeIndex = (KeyInput.writeIndex + 1) % 6;

        return true;
    }

    final static public void update() {

        // If we're currently using scripted input...
        if (KeyInput.scripted) {
            
            // Out of scripted entries?
            if (KeyInput.scriptQueue.size() == 0) {
                
                // Scripting finished, switch back to normal input.
                KeyInput.scripted = false;
                
                // At script end the current routine is applied again when it is 8; this tick skips
                // the repeat detection below.
                if (DisplayCanvas.routine == 8) {
                    DisplayCanvas.setState(DisplayCanvas.routine);
                }
                return;
            }

            // Each scripted entry is four values: key index, kind, hold ticks, repeats.
            int hold = Integer.parseInt((String) scriptQueue.elementAt(2));
            // Values are always read from the head, so the queue length must be a multiple of
            // four; otherwise elementAt throws once fewer than four remain.
            int kind = Integer.parseInt((String) scriptQueue.elementAt(1));
            int repeats = Integer.parseInt((String) scriptQueue.elementAt(3));

            int mask;
            // An index outside 0 to 11 gives -1, which sets every bit.
            int key = mask = keyIndexToMask(Integer.parseInt((String) scriptQueue.elementAt(0)));
            // Kind 2 drops the key from the previous state, so it counts as just pressed even
            // while already held.
            if (kind == 2) {
                KeyInput.pressedKeys &= ~mask;
            }

            // Hold 2 with repeats 1 gives two pressed ticks, one tick with all input reset, then a
            // released tick that removes the entry. A negative hold is never consumed and keeps
            // the key pressed.
            if (hold == 0) {
                key &= ~mask;
                if (repeats > 0) {
                    // reset also empties the key buffer and fallback. Hold stays zero, so each
                    // repeat costs one reset tick rather than another press.
                    reset();
                    repeats--;
                    scriptQueue.removeElementAt(3);
                    scriptQueue.insertElementAt(String.valueOf(repeats), 3);
                    return;
                }
                // Highest index first, so the lower indices do not shift before removal.
                scriptQueue.removeElementAt(3);
                scriptQueue.removeElementAt(2);
                scriptQueue.removeElementAt(1);
                scriptQueue.removeElementAt(0);
            } else if (hold > 0) {
                hold--;
                scriptQueue.removeElementAt(2);
                scriptQueue.insertElementAt(String.valueOf(hold), 2);
            }
            KeyInput.justPressed = ~KeyInput.pressedKeys & key;
            KeyInput.pressedKeys = key;

        } else {
            
            // Each queued value is taken as the whole set of held bits, not a single key; an empty
            // buffer yields fallback.
            int keys;
            
            // Get the list of pressed keys from the input queue.
            keys = KeyInput.nextKey();
            
            // Compute the just pressed keys.
            KeyInput.justPressed = ~KeyInput.pressedKeys & keys;
            
            // At last, assign the new current keys.
            KeyInput.pressedKeys = keys;
        }
        
        // Detect the same keys being pressed again within a few ticks.
        KeyInput.tickCount++;
        if (KeyInput.justPressed != 0) {

            // The second press must come within three updates of the first: press sets tickCount
            // 0, release makes it 1, pressing again makes it 2. Clearing lastPressed makes a third
            // press start a new pair, and repeatKeys lasts one tick.
            if (KeyInput.lastPressed != 0 && KeyInput.tickCount < 4 && KeyInput.lastPressed == KeyInput.justPressed) {
                
                // Repeated press.
                KeyInput.repeatKeys = KeyInput.justPressed;
                KeyInput.lastPressed = 0;
            }
            else {
                
                // First press.
                KeyInput.tickCount = 0;
                KeyInput.repeatKeys = 0;
                KeyInput.lastPressed = KeyInput.justPressed;
            }
        }
        else if (KeyInput.repeatKeys != 0) {
            
            // Clear repeat keys.
            KeyInput.repeatKeys = 0;
        }

        return;
    }

    public static final int keyIndexToMask(int index) {
        switch (index) {
            case 0:{
                return 16;
            }
            case 1:{
                return 32;
            }
            case 2:{
                return 1;
            }
            case 3:{
                return 128;
            }
            case 4:{
                return 4;
            }
            case 5:{
                return 262144;
            }
            case 6:{
                return 8;
            }
            case 7:{
                return 2048;
            }
            case 8:{
                return 2;
            }
            case 9:{
                return 8192;
            }
            case 10:{
                return 16384;
            }
            case 11:{
                return 32768;
            }
        }
        return -1;
    }

    final static public void scheduleKeys(int[] keys) {

        // Enable scripted input.
        KeyInput.scripted = true;

        // Add every value as an element to the script queue.
        for (int i = 0; i < keys.length; i++) {
            // Appends, so scheduling during a running script extends it.
            KeyInput.scriptQueue.addElement(String.valueOf(keys[i]));
        }

        return;
    }

    public static final void reset() {

        // Clear all global values.
        KeyInput.pressedKeys = 0;
        KeyInput.justPressed = 0;
        KeyInput.repeatKeys = 0;
        KeyInput.lastPressed = 0;
        KeyInput.tickCount = 0;
        // fallback is cleared too; scripted and scriptQueue are left as they are.
        KeyInput.fallback = 0;

        // Zero-fill the key buffer.
        for (int i = 0; i < 6; i++) {
            KeyInput.buffer[i] = 0;
        }

        // Reset the buffer indices.
        KeyInput.readIndex = 0;
        KeyInput.writeIndex = 0;

        return;
    }
}
