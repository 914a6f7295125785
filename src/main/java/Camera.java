/**
 * The view into the level: x and y are the level point shown at the screen's top-left.
 */
public final class Camera {
    public static int x;
    public static int y;

    /**
     * The level rectangle {x, y, width, height} under a screen point.
     */
    public static final short[] getRect(int sx, int sy) {
        return new short[] {(short) (x + sx), (short) (y + sy), 0, 0};
    }

}
