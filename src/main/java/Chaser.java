/*
 * Drives an actor that, while its state in props[3] is 100, takes one move per update toward
 * (targetX, targetY). It snaps onto the target when a move overshoots, and gives up after four
 * failed moves. initState must run first, because it allocates the timers that update and
 * chasePlayer write into. render reads back the flip flag that initState stores in props[16].
 */
import javax.microedition.lcdui.Graphics;

public final class Chaser extends Actor {

    
    /**
     * Indexed by the state in props[3] inside updateFrame, so any state used there other than 100
     * must be below 15. Column 0 is the action passed to setAction.
     */
    public static final short[][] directionFrames = {{0}, {1}, {0}, {3}, {4}, {5}, {6}, {7}, {8}, {10}, {11}, {12}, {13}, {14}, {15}};
    /**
     * Direction picked by chasePlayer: 1 when x is below targetX, 0 when above, 3 when y is below
     * targetY, 2 when above.
     */
    public byte mode = 0;
    public Chaser() {
    }

    public final void initState() {
        // Slot 1 is the move delay that update may override and chasePlayer resets to 8.
        super.timers = new short[14];
        super.timers[1] = (short) baseTimer();
        // Stores 0 when flag 1 is set and 1 otherwise; render treats 0 as flipped, and falls back
        // to flag 1 when props is too short to hold it.
        if (props.length > 16) {
            if (super.hasFlag(1)) {
                props[16] = 0;
            } else {
                props[16] = 1;
            }
        }
    }

    public final boolean update() {
        // A nonzero override replaces timer 1 on every update before the busy check, so it applies
        // even on frames that return early.
        if ((this.hasTimerOverride() && this.timerOverride() != 0)) {
            super.timers[1] = (short) this.timerOverride();
        }
        if (isBusy()) {
            return false;
        }
        switch (props[3]) {
            case 100:
                chasePlayer();
                break;
            default:
                break;
        }

        return false;
    }

    // 朝目标坐标移动，受阻四次或到达目标后恢复默认朝向
    public final void chasePlayer() {
        // X is settled before y, so a target at dx=5, dy=3 is approached along x first. If both
        // coordinates already match, mode stays 1.
        mode = 1;
        if (props[8] < targetX) {
            mode = 1;
        } else if (props[8] > targetX) {
            mode = 0;
        } else if (props[9] < targetY) {
            mode = 3;
        } else if (props[9] > targetY) {
            mode = 2;
        }
        if (mode != props[15]) {
            setDirection((short) mode);
        }
        animId = animForDirection((short) mode);
        refreshAnimation();
        super.timers[1] = 8;
        // stuckCount is not cleared here, so failures add up across calls.
        if (!tryMove(props[15], 0, 0)) {
            ++stuckCount;
        }
        // Clamps overshoot: with direction 0 and targetX=100, a step from 103 that lands at 98 is
        // set back to 100.
        switch (props[15]) {
            case 0: {
                if (props[8] < targetX) {
                    props[8] = targetX;
                }
                break;
            }
            case 1: {
                if (props[8] > targetX) {
                    props[8] = targetX;
                }
                break;
            }
            case 2: {
                if (props[9] < targetY) {
                    props[9] = targetY;
                }
                break;
            }
            case 3: {
                if (props[9] > targetY) {
                    props[9] = targetY;
                }
                break;
            }
        }

        // Ending the chase returns to state 0 and restores the default facing and animation. It
        // also drops flag 2048 along with one count from flaggedCount.
        if ((stuckCount >= 4) ||
                ((props[8] == targetX) && (props[9] == targetY))) {
            this.setState((short) 0);
            setDirection(defaultDirection);
            animId = animForDirection(defaultDirection);
            refreshAnimation();
            if (super.hasFlag(2048)) {
                clearFlag(2048);
                --flaggedCount;
            }
        }

    }

    public final void render(Graphics g, int x, int y) {
        Sprite sprite = getSprite();
        if (sprite == null) {
            return;
        }
        boolean needFlip = props.length > 16 ? props[16] == 0 : super.hasFlag(1);

        sprite.drawFrame(g, props[7], animSlot[0],
                x, y, needFlip);

        if (!super.hasFlag(8192)) {
            // The bubble sits 50 pixels above the drawing position unless flag 8192 is set.
            drawBubble(g, x, y - 50);
        }
    }

    /**
     * Chasers never jump, block, collide or expose a path; these overrides return constants.
     */
    public final boolean canJump() {
        return false;
    }

    public final boolean isBlocked() {
        return false;
    }

    public final boolean collidesWith(Actor actor, int range) {
        return false;
    }

    public final byte[][] getPath() {
        return null;
    }

    public final void updateFrame() {
        if (props[3] == 100) {
            super.setAction(directionFrames[1][0]);
        } else {
            super.setAction(directionFrames[super.props[3]][0]);
        }
    }
}
