import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {

    /**
     * The one and only MIDlet instance.
     */
    public static CMIDlet instance;
    
    /**
     * The one and only game canvas.
     */
    public static DisplayCanvas canvas;
    
    /**
     * Creates a new MIDlet instance.
     */
    public CMIDlet() {
        // Stored here so startApp and any other code can reach the MIDlet statically before a
        // Display exists.
        CMIDlet.instance = this;
        return;
    }
    
    /**
     * Called by the runtime to start this application.
     */
    public final void startApp() {
        // The canvas is created only once, so a restart after pauseApp shows the same canvas and
        // its state.
        if (CMIDlet.canvas == null) {
            CMIDlet.canvas = new DisplayCanvas();
        }
        Display.getDisplay(CMIDlet.instance).setCurrent(CMIDlet.canvas);
        return;
    }
    
    /**
     * Called by the runtime to pause this application.
     */
    public final void pauseApp() {
        CMIDlet.canvas.hideNotify();
        return;
    }
    
    /**
     * Called by the runtime to destroy this application.
     *
     * @param unconditional Set to true if MIDlet is required to destroy here.
     */ 
    public final void destroyApp(boolean unconditional) {
        // Uses instance before the statics are cleared below.
        CMIDlet.instance.notifyDestroyed();
        CMIDlet.instance = null;
        CMIDlet.canvas = null;
        return;
    }
    
}
