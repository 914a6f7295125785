import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation set of animation.bin: actions, each a list of frames. A frame is {entry, ticks, dx,
 * dy, hitType, value, hit} and its boxes are {kind, left, top, right, bottom}, all relative to the
 * actor's point. Images come from DisplayCanvas.roleResources.
 */
public final class Sprite {
    private short[][][] frames;
    private short[][][][] boxes;

    /**
     * Layout: byte action count; per action a byte frame count; per frame short entry, byte ticks,
     * short dx, short dy, byte hitType, byte value, byte hit, byte box count, and per box byte kind
     * and four shorts.
     */
    public static final Sprite read(DataInputStream in) throws IOException {
        Sprite sprite = new Sprite();
        int actions = in.readByte();
        sprite.frames = new short[actions][][];
        sprite.boxes = new short[actions][][][];
        for (int a = 0; a < actions; a++) {
            int count = in.readByte();
            sprite.frames[a] = new short[count][];
            sprite.boxes[a] = new short[count][][];
            for (int f = 0; f < count; f++) {
                sprite.frames[a][f] = new short[] {in.readShort(), in.readByte(), in.readShort(), in.readShort(),
                    in.readByte(), in.readByte(), in.readByte()};
                short[][] frameBoxes = new short[in.readByte()][];
                for (int b = 0; b < frameBoxes.length; b++) {
                    frameBoxes[b] = new short[] {in.readByte(), in.readShort(), in.readShort(), in.readShort(), in.readShort()};
                }
                sprite.boxes[a][f] = frameBoxes;
            }
        }
        return sprite;
    }

    /**
     * Sets bit i of word i/64 for every image entry the frames use.
     */
    public final void markUsed(long[] bits) {
        for (int a = 0; a < frames.length; a++) {
            for (int f = 0; f < frames[a].length; f++) {
                int entry = frames[a][f][0];
                bits[entry / 64] |= 1L << (entry % 64);
            }
        }
    }

    /**
     * slot is {frame, tick}; after the last tick of the last frame it wraps to {0, 0}.
     */
    public final void nextFrame(short action, short[] slot) {
        slot[1]++;
        if (slot[1] >= frames[action][slot[0]][1]) {
            slot[1] = 0;
            slot[0]++;
            if (slot[0] >= frames[action].length) {
                slot[0] = 0;
            }
        }
    }

    /**
     * A new box of that kind, or {0, 0, 0, 0} when the frame has none.
     */
    public final short[] getFrameRect(int kind, int action, int frame) {
        short[][] frameBoxes = boxes[action][frame];
        for (int b = 0; b < frameBoxes.length; b++) {
            if (frameBoxes[b][0] == kind) {
                return new short[] {frameBoxes[b][1], frameBoxes[b][2], frameBoxes[b][3], frameBoxes[b][4]};
            }
        }
        return new short[4];
    }

    public final int getHitType(int action, int frame) {
        return frames[action][frame][4];
    }

    public final int getFrameValue(int action, int frame) {
        return frames[action][frame][5];
    }

    public final boolean isHitFrame(int action, int frame) {
        return frames[action][frame][6] != 0;
    }

    /**
     * Draws one frame at the actor's point, mirrored around it when flip is set.
     */
    public final void drawFrame(Graphics g, int action, int frame, int x, int y, boolean flip) {
        short[] f = frames[action][frame];
        Image image = DisplayCanvas.roleResources[f[0]].image;
        if (flip) {
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                x - f[2] - image.getWidth(), y + f[3], Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(image, x + f[2], y + f[3], Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void drawFrame(Graphics g, int action, short[] slot, int x, int y, boolean flip) {
        drawFrame(g, action, slot[0], x, y, flip);
    }
}
