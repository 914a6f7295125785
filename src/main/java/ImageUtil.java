/*
 * Static helpers shared by the screens: wrapping a text resource into lines, loading PNGs once,
 * translucent fills, a shared random source, an integer square root, an approximate angle with its
 * x and y projections, and tests on {left, top, right, bottom} boxes. The one Random is the only
 * state, so the methods can be called in any order.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image, text and maths helpers. Angles are in degrees, 0 pointing right and 90 down.
 */
public final class ImageUtil {
    /**
     * One generator shared by random, randomInt and chance.
     */
    private static final Random rnd = new Random();

    /**
     * rect is a layout row {-1, x, y, width, height}; the first line is drawn at y = top.
     */
    public static final int drawWrappedText(Graphics g, String text, int top, short[] rect, int anchor, int color) {
        // TextRenderer gets top minus the row's y, so top 60 on a row at y 40 becomes 20, an
        // offset inside the row's box.
        return TextRenderer.drawWrappedText(g, text, top - rect[2], rect[1], rect[2], rect[3], rect[4], anchor, color, -1);
    }

    /**
     * The UTF-8 text resource at path, split at its line ends and wrapped to width.
     */
    public static final String[] wrapText(String path, Font font, int width) {
        Vector lines = new Vector();
        try {
            // substring(1) drops the path's first character before DisplayCanvas opens it.
            DataInputStream in = DisplayCanvas.openStream(path.substring(1));
            // available() sizes one buffer so the whole resource is read in a single readFully.
            byte[] data = new byte[in.available()];
            in.readFully(data);
            StringBuffer sb = new StringBuffer();
            String text = new String(data, "UTF-8");
            // The loop runs one step past the end and feeds a made-up '\n' there, so the last
            // unfinished line is flushed.
            for (int i = 0; i <= text.length(); i++) {
                char c = i < text.length() ? text.charAt(i) : '\n';
                // Skipping '\r' makes a "\r\n" end count as a single break.
                if (c == '\r') {
                    continue;
                }
                if (c == '\n') {
                    // At the made-up end an empty buffer adds nothing, so a file ending in a
                    // newline gains no extra empty line, while blank lines inside the text stay as
                    // empty strings.
                    if (sb.length() > 0 || i < text.length()) {
                        lines.addElement(sb.toString());
                    }
                    sb.setLength(0);
                } else if (font.stringWidth(sb.toString() + c) > width) {
                    lines.addElement(sb.toString());
                    sb.setLength(0);
                    sb.append(c);
                } else {
                    sb.append(c);
                }
            }
        } catch (Exception e) {
            // On any failure the lines gathered so far are still returned, possibly none.
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Returns current when it is set, else loads the PNG /name.png.
     */
    public static final Image loadImage(String name, Image current) {
        // Returning current unchanged lets callers keep one loaded image; a null result after a
        // failure makes the next call try again.
        if (current != null) {
            return current;
        }
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
        // Non-positive sizes return early, which also keeps new int[w * h] away from a negative
        // size.
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        // With alpha processing on, the top byte of argb sets how much of the background shows
        // through.
        g.drawRGB(pixels, 0, w, x, y, w, h, true);
    }

    public static final int random(int n) {
        // Gives 0..n-1; Random.nextInt throws for n of zero or less.
        return rnd.nextInt(n);
    }

    public static final int randomInt(int n) {
        return random(n);
    }

    public static final boolean chance(int percent) {
        // chance(25) is true for draws 0..24, 25 of the 100 outcomes.
        return random(100) < percent;
    }

    public static final int sqrt(int n) {
        // Counts up to the largest r with r*r <= n: n = 10 gives 3; zero and negative n give 0.
        int r = 0;
        while ((r + 1) * (r + 1) <= n) {
            r++;
        }
        return r;
    }

    /**
     * The direction of (dx, dy) in degrees 0..359.
     */
    public static final int angle(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if (ax == 0 && ay == 0) {
            return 0;
        }
        // atan(t) for t in 0..1, in degrees, within half a degree
        double t = ax >= ay ? (double) ay / ax : (double) ax / ay;
        // t = 1 gives 45; t = 0.5 gives 0.5 * 52.8 = 26.4, rounded to 26.
        int a = (int) (t * (45 + 15.6 * (1 - t)) + 0.5);
        if (ax < ay) {
            // When y is the longer side, t was ax/ay, so the angle is measured from 90.
            a = 90 - a;
        }
        if (dx < 0) {
            a = 180 - a;
        }
        // Upward vectors use 360 - a, and % 360 turns 360 into 0: (1, -1) gives 315, (-1, 0) gives
        // 180.
        return dy < 0 ? (360 - a) % 360 : a;
    }

    public static final int projectX(int speed, int angle) {
        // floor(x + 0.5) rounds halves up; projectY(10, 90) is 10, down the screen since y grows
        // downward.
        return (int) Math.floor(speed * Math.cos(Math.toRadians(angle)) + 0.5);
    }

    public static final int projectY(int speed, int angle) {
        return (int) Math.floor(speed * Math.sin(Math.toRadians(angle)) + 0.5);
    }

    /**
     * Boxes are {left, top, right, bottom}.
     */
    public static final boolean intersects(short[] a, short[] b) {
        // Strict comparisons: boxes that only share an edge, one right at 10 and the other left at
        // 10, do not intersect.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    public static final void offsetRect(short[] box, int dx, int dy) {
        // The box is changed in place.
        box[0] += dx;
        box[1] += dy;
        box[2] += dx;
        box[3] += dy;
    }
}
