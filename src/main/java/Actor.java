import javax.microedition.lcdui.Graphics;

/**
 * A moving thing of the level. Besides GameObject's slots, props holds: 3 state, 10 the speed of
 * an actor without stats of its own, 11 the step delay, 12 the step timer override, 13 the default
 * direction, 15 the direction / animation id, 16 the facing (0 drawn mirrored). Directions: 0 left,
 * 1 right, 2 up, 3 down. timers: 0 a countdown of the actor's own, 1 the step timer.
 */
public class Actor extends GameObject {
    public short[] stats;
    /**
     * {frame, tick} of the current action.
     */
    public short[] animSlot = new short[2];
    public short[] timers;
    public short prevState;
    public short faceDir;
    /**
     * A pending knock-back: -1 left, 1 right, 0 none.
     */
    public short pushDir;
    public short targetX;
    public short targetY;
    public short defaultDirection;
    public int stuckCount;
    public short animId;
    /**
     * How many walkers a script still waits for (flag 2048).
     */
    public static int flaggedCount;
    public static int lastValue;
    private boolean actionDone;
    private short bubble;
    private int bubbleTime;

    public final void loadProps(short[] props) {
        this.props = props;
        if (stats == null) {
            stats = new short[12];
            stats[1] = props[10];
        }
        timers = new short[2];
        defaultDirection = props[13];
        resetAnimation();
    }

    public boolean update() {
        return false;
    }

    public final Sprite getSprite() {
        return Game.animSets[props[6]];
    }

    public final void setAction(short action) {
        if (props[7] != action) {
            props[7] = action;
            resetAnimation();
        }
    }

    public final void resetAnimation() {
        animSlot[0] = 0;
        animSlot[1] = 0;
        actionDone = false;
    }

    /**
     * The current action has played to its end since it was set.
     */
    public final boolean isActionDone() {
        return actionDone;
    }

    /**
     * Advances the animation and counts down timer 0 and the bubble.
     */
    public final void preUpdate() {
        getSprite().nextFrame(props[7], animSlot);
        if (animSlot[0] == 0 && animSlot[1] == 0) {
            actionDone = true;
        }
        if (timers[0] > 0) {
            timers[0]--;
        }
        if (bubbleTime > 0) {
            bubbleTime--;
        }
    }

    public final boolean isSuspended() {
        return hasFlag(8192) || !hasFlag(16);
    }

    public final boolean needsPostUpdate() {
        return pushDir != 0;
    }

    /**
     * Applies the knock-back, inside the level, and clears it.
     */
    public final void postUpdate() {
        props[8] = (short) Math.max(0, Math.min(Game.LEVEL_WIDTH, props[8] + pushDir * 16));
        pushDir = 0;
    }

    /**
     * A new state starts with a fresh step timer and no blocked steps.
     */
    public final void refreshState() {
        stuckCount = 0;
        timers[1] = (short) baseTimer();
    }

    public final void setState(short state) {
        prevState = props[3];
        props[3] = state;
    }

    public final void enterState(short state) {
        props[3] = state;
        resetAnimation();
        refreshState();
    }

    public final void setBubble(short action) {
        bubble = action;
        bubbleTime = 20;
    }

    /**
     * The bubble, an effects action, over the head while it lasts.
     */
    public final void drawBubble(Graphics g, int x, int y) {
        if (bubbleTime > 0) {
            Game.animSets[Game.EFFECTS].drawFrame(g, bubble, 0, x, y, false);
        }
    }

    /**
     * 1 (right) when to lies right of from, else 0 (left).
     */
    public final short directionTo(int from, int to) {
        return (short) (to < from ? 0 : 1);
    }

    /**
     * The knock-back of a hit from an attacker with that facing.
     */
    public final short pushDirection(int facing) {
        return (short) (facing == 0 ? -1 : 1);
    }

    public boolean isAlive() {
        return stats[2] > 0;
    }

    public final int getSpeed() {
        return stats[1];
    }

    public static final void recordValue(int value) {
        lastValue = value;
    }

    public final int baseTimer() {
        return props[11];
    }

    public final boolean hasTimerOverride() {
        return props.length > 12;
    }

    public final int timerOverride() {
        return props[12];
    }

    /**
     * Counts the step timer down; busy while it runs.
     */
    public final boolean isBusy() {
        if (timers[1] > 0) {
            timers[1]--;
            return true;
        }
        return false;
    }

    public final void setDirection(short direction) {
        props[15] = direction;
    }

    public final short animForDirection(short direction) {
        return direction;
    }

    public final void refreshAnimation() {
        props[15] = animId;
        setAction(animId);
    }

    /**
     * One step at the actor's speed in direction, plus (dx, dy); false, without moving, where the
     * step would leave the level.
     */
    public final boolean tryMove(int direction, int dx, int dy) {
        int speed = getSpeed();
        int x = props[8] + dx + (direction == 0 ? -speed : direction == 1 ? speed : 0);
        int y = props[9] + dy + (direction == 2 ? -speed : direction == 3 ? speed : 0);
        if (x < 0 || x > Game.LEVEL_WIDTH || y < Game.LEVEL_TOP || y > Game.LEVEL_BOTTOM) {
            return false;
        }
        props[8] = (short) x;
        props[9] = (short) y;
        return true;
    }

    /**
     * Draws the actor at a screen point, facing faceDir.
     */
    public void render(Graphics g, int x, int y) {
        getSprite().drawFrame(g, props[7], animSlot[0], x, y, faceDir == 0);
        drawBubble(g, x, y - 50);
    }
}
