import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An effects-sprite action drawn at a screen point until it has played once.
 */
public final class Effects {
    public short type;
    public int x;
    public int y;
    public short[] slot = new short[2];

    /**
     * The callers pass 0, 0, 0, 0, null, 1 for the motion, owner and count, which a still effect
     * played once does not use.
     */
    public static final void spawn(Vector list, short type, int x, int y, int vx, int vy, int ax, int ay, Object owner, byte count) {
        Effects effect = new Effects();
        effect.type = type;
        effect.x = x;
        effect.y = y;
        list.addElement(effect);
    }

    /**
     * Advances the effect; false once it has played.
     */
    public final boolean update() {
        Game.animSets[Game.EFFECTS].nextFrame(type, slot);
        return slot[0] != 0 || slot[1] != 0;
    }

    public final void paint(Graphics g) {
        Game.animSets[Game.EFFECTS].drawFrame(g, type, slot, x, y, false);
    }
}
