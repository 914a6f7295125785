/**
 * A thing that lies in the level. props slots: 0 flags, 4 and 5 the width and height of its box,
 * 6 its sprite (a Game.animSets index), 7 its action, 8 and 9 its point (the bottom centre).
 * Flags: 1 starts flipped, 8 drawn, 16 active, 2048 a walker a script waits for, 8192 removed.
 */
public class GameObject {
    public short[] props;
    /**
     * What a dropped object gives when it is picked up.
     */
    public Equipment item;

    public final boolean hasFlag(int flag) {
        return (props[0] & flag) != 0;
    }

    public final void setFlag(int flag) {
        props[0] |= flag;
    }

    public final void clearFlag(int flag) {
        props[0] &= ~flag;
    }

    /**
     * {left, top, right, bottom} in the level.
     */
    public final short[] getBounds() {
        return new short[] {(short) (props[8] - props[4] / 2), (short) (props[9] - props[5]),
            (short) (props[8] + props[4] / 2), props[9]};
    }

    public final boolean collidesWith(GameObject other) {
        return ImageUtil.intersects(getBounds(), other.getBounds());
    }

    /**
     * The item goes to the player's inventory and the object is removed.
     */
    public final void collect(Player player) {
        player.addItem(item, true);
        setFlag(8192);
    }
}
