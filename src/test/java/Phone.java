import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boots MicroEmulator headless once with the real CMIDlet, stops the canvas loop thread and lets
 * the tests step frames themselves, so that nothing races.
 */
final class Phone {
    static DisplayCanvas canvas;
    static Image screen;
    static Graphics g;

    static synchronized void boot() throws Exception {
        if (canvas != null) {
            return;
        }
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--device",
            "org/microemu/device/large/device.xml", "CMIDlet"});
        while (CMIDlet.canvas == null) {
            Thread.sleep(10);
        }
        canvas = CMIDlet.canvas;
        CMIDlet midlet = CMIDlet.instance;
        DisplayCanvas.running = false;
        while (CMIDlet.canvas != null) {
            Thread.sleep(10);
        }
        CMIDlet.instance = midlet;
        CMIDlet.canvas = canvas;
        DisplayCanvas.running = true;
        screen = Image.createImage(240, 320);
        g = screen.getGraphics();
    }

    /**
     * One frame as the loop runs it: input, the routine's update, then paint.
     */
    static void frame() {
        DisplayCanvas.update();
        canvas.paint(g);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /**
     * Presses a phone key for one frame and releases it in the next.
     */
    static void tap(int keyCode) {
        canvas.keyPressed(keyCode);
        frame();
        canvas.keyReleased(keyCode);
        frame();
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
